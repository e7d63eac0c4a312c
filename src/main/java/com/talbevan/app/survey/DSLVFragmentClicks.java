/*
 * Builds the survey editor from a SurveyItem and an add flag passed as fragment arguments.
 * onCreate loads the stored questions and records the id of every stored question and answer.
 * onCreateView fills the fields and wires the drag-sort list, and dialogQuestion edits one
 * question at a time in a modal dialog. Save_Survey reads the edit fields, so it needs
 * onCreateView to have run. It writes the survey, then each question and answer in list order,
 * then deletes every recorded id that was not matched, and finishes the host activity.
 */
package com.talbevan.app.survey;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.mobeta.android.dslv.DragSortListView;
import com.talbevan.app.survey.adapter.AnswerAdapter;
import com.talbevan.app.survey.adapter.AnswerItem;
import com.talbevan.app.survey.adapter.AnswerSetsAdapter;
import com.talbevan.app.survey.adapter.AnswerSetsItem;
import com.talbevan.app.survey.adapter.QuestionAdapter;
import com.talbevan.app.survey.adapter.QuestionItem;
import com.talbevan.app.survey.adapter.SurveyItem;
import com.talbevan.app.survey.utils.Utils;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Edits a survey: its fields and its questions, which are dragged to reorder. Nothing but the
 * sort order is written before Save_Survey.
 */
public class DSLVFragmentClicks extends Fragment {

    /**
     * Null when the fragment was made through newInstance(boolean); it is read only on the edit
     * path, where it supplies the id and the starting field values.
     */
    private SurveyItem mSurvey;
    private boolean mAddSurvey;
    /**
     * Questions in display order, handed to QuestionAdapter as its data; Save_Survey uses each
     * index as that question's sort order.
     */
    private Vector<QuestionItem> list_question;
    private QuestionAdapter adapter;

    private EditText edt_name;
    private EditText edt_description;
    private CheckBox cb_require_email;

    // Ids read from the database; what is left in them at save was removed by the user
    private ArrayList<Integer> list_question_id_deleted = new ArrayList<Integer>();
    private ArrayList<Integer> list_answer_id_deleted = new ArrayList<Integer>();

    /**
     * Starts an editor with no SurveyItem, so pass true here, since the edit path needs a survey
     * to read.
     */
    public static DSLVFragmentClicks newInstance(boolean add_survey) {
        return newInstance(null, add_survey);
    }

    /**
     * Both values go into the arguments bundle so onCreate can read them back, including after the
     * system recreates the fragment.
     */
    public static DSLVFragmentClicks newInstance(SurveyItem surveyitem, boolean add_survey) {
        DSLVFragmentClicks f = new DSLVFragmentClicks();
        Bundle args = new Bundle();
        args.putSerializable("surveyItem", surveyitem);
        args.putBoolean("add_survey", add_survey);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSurvey = (SurveyItem) getArguments().getSerializable("surveyItem");
        mAddSurvey = getArguments().getBoolean("add_survey");

        // A new survey starts with no questions and both delete lists stay empty, so Save_Survey
        // deletes nothing.
        if (mAddSurvey) {
            list_question = new Vector<QuestionItem>();
        } else {
            list_question = SurveyApplication.dbHelper.getQuestionList(mSurvey.getId());
            for (QuestionItem question : list_question) {
                // A loaded question may have no answer list; an empty one lets dialogQuestion and
                // Save_Survey loop over answers without a null check.
                if (question.getListAnswer() == null) {
                    question.setListAnswer(new ArrayList<AnswerItem>());
                }
                // Every stored id starts out marked for deletion. Save_Survey strikes out each one
                // it still finds in the list, so only removed rows are deleted.
                list_question_id_deleted.add(question.getQuestionId());
                for (AnswerItem answer : question.getListAnswer()) {
                    list_answer_id_deleted.add(answer.getId());
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_editsurvey, container, false);

        edt_name = (EditText) v.findViewById(R.id.editsurvey_edt_name);
        edt_description = (EditText) v.findViewById(R.id.editsurvey_edt_description);
        cb_require_email = (CheckBox) v.findViewById(R.id.editsurvey_cb_requireemail);
        Button btn_add_question = (Button) v.findViewById(R.id.editsurvey_btn_addquestion);
        DragSortListView listview = (DragSortListView) v.findViewById(R.id.editsurvey_dslv);

        // Fields stay blank for a new survey; the checkbox shows checked only for require-email
        // value 1.
        if (!mAddSurvey) {
            edt_name.setText(mSurvey.getSurveyName());
            edt_description.setText(mSurvey.getDescription());
            cb_require_email.setChecked(mSurvey.getRequireEmail() == 1);
        }

        adapter = new QuestionAdapter(getActivity(), list_question);
        listview.setAdapter(adapter);

        listview.setDropListener(new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                // The database reads the order before the move, so it goes first
                SurveyApplication.dbHelper.UpdateSortOrderQuestion(adapter, from, to);
                // Removing and then inserting moves the row: with Q1, Q2, Q3, drop(0, 2) removes
                // Q1 leaving Q2, Q3, then inserts it at 2, giving Q2, Q3, Q1.
                QuestionItem item = adapter.getItem(from);
                adapter.remove(item);
                adapter.insert(item, to);
            }
        });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position -1 is reserved for adding, so a list position, which is 0 or more,
                // always means edit.
                dialogQuestion(position);
            }
        });

        btn_add_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogQuestion(-1);
            }
        });

        return v;
    }

    /**
     * Adds a question (position -1) or edits the one at position. The dialog works on copies of
     * the answers, so closing it without OK changes nothing.
     */
    private void dialogQuestion(final int position) {
        final Dialog dialog = new Dialog(getActivity(), R.style.ActivityDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_question);

        final EditText edt_question = (EditText) dialog.findViewById(R.id.dialog_question_edt);
        ListView lv_answer = (ListView) dialog.findViewById(R.id.dialog_question_lv);
        Button btn_add_answer = (Button) dialog.findViewById(R.id.dialog_question_btn_addanswer);
        Button btn_answer_sets = (Button) dialog.findViewById(R.id.dialog_question_btn_answersets);
        Button btn_ok = (Button) dialog.findViewById(R.id.dialog_question_btn_ok);

        // These are working copies: OK builds a new question from them, and closing the dialog any
        // other way leaves the adapter's question untouched.
        final ArrayList<AnswerItem> list_answer = new ArrayList<AnswerItem>();
        if (position >= 0) {
            QuestionItem question = adapter.getItem(position);
            edt_question.setText(question.getQuestion());
            for (AnswerItem answer : question.getListAnswer()) {
                // Titles are renumbered from each copy's position, and the stored id is carried
                // over so Save_Survey updates that answer row instead of inserting a new one.
                AnswerItem copy = newAnswer(answer.getAnswer(), list_answer.size());
                copy.setId(answer.getId());
                list_answer.add(copy);
            }
        }
        final AnswerAdapter answerAdapter = new AnswerAdapter(getActivity(), list_answer, true);
        lv_answer.setAdapter(answerAdapter);

        btn_add_answer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores any text still in a focused answer field before the insert refreshes the
                // list, which would otherwise show the old value.
                keepTypedAnswer(dialog);
                answerAdapter.insert(newAnswer("", list_answer.size()), list_answer.size());
            }
        });

        btn_answer_sets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each string in the answer_sets array becomes one choice, titled by its 1-based
                // position; for example, the third string shows as "Answer set 3".
                String[] sets = getResources().getStringArray(R.array.answer_sets);
                Vector<AnswerSetsItem> list_sets = new Vector<AnswerSetsItem>();
                for (int i = 0; i < sets.length; i++) {
                    AnswerSetsItem set = new AnswerSetsItem();
                    set.setTitleAnswer("Answer set " + (i + 1));
                    set.setAnswer(sets[i]);
                    list_sets.add(set);
                }
                final AnswerSetsAdapter setsAdapter = new AnswerSetsAdapter(getActivity(), list_sets);
                new AlertDialog.Builder(getActivity()).setAdapter(setsAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface setsDialog, int which) {
                        // Choosing a set replaces every answer. newAnswer sets no id, so
                        // Save_Survey inserts answers whose id reads 0, and the ids of the
                        // replaced stored answers stay in the delete list.
                        list_answer.clear();
                        for (String answer : setsAdapter.getItem(which).getArrayAnswerReturn()) {
                            list_answer.add(newAnswer(answer, list_answer.size()));
                        }
                        answerAdapter.notifyDataSetChanged();
                    }
                }).show();
            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Focus is cleared first so that the answer still being typed is counted in the
                // checks below.
                keepTypedAnswer(dialog);
                String text = edt_question.getText().toString().trim();
                ArrayList<AnswerItem> answers = new ArrayList<AnswerItem>();
                // Blank and whitespace-only answers are dropped; for example, entries "Yes", "  ",
                // "No" leave two answers.
                for (AnswerItem answer : list_answer) {
                    if (!answer.getAnswer().trim().equals("")) {
                        answers.add(answer);
                    }
                }

                // On either error the dialog stays open so the user can correct the entry.
                if (text.equals("")) {
                    Toast.makeText(getActivity(), "Please enter the question", Toast.LENGTH_SHORT).show();
                } else if (answers.isEmpty()) {
                    Toast.makeText(getActivity(), "Please enter at least one answer", Toast.LENGTH_SHORT).show();
                } else {
                    QuestionItem question = new QuestionItem();
                    question.setQuestion(text);
                    question.setListAnswer(answers);
                    // An edited question takes the id of the question at that position, so
                    // Save_Survey updates that row; a new question gets no id here and is inserted
                    // on save when its id reads 0.
                    if (position >= 0) {
                        question.setQuestionId(adapter.getItem(position).getQuestionId());
                        adapter.addItem(question, position);
                    } else {
                        adapter.addItem(question);
                    }
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
    }

    // AnswerAdapter keeps typed text only when its field loses focus, and a refresh of the list
    // would put the kept text back
    private void keepTypedAnswer(Dialog dialog) {
        View focus = dialog.getCurrentFocus();
        if (focus != null) {
            focus.clearFocus();
        }
    }

    /**
     * Labels each answer by position through KeyAlphabet, so index 0 gives "Answer A" and index 2
     * gives "Answer C"; the index must stay below 26, the table's length.
     */
    private AnswerItem newAnswer(String text, int index) {
        AnswerItem answer = new AnswerItem();
        answer.setAnswer(text);
        answer.setAnswerTitle("Answer " + Utils.KeyAlphabet[index]);
        return answer;
    }

    /**
     * Writes all pending edits in one pass and then closes the host activity.
     */
    public void Save_Survey() {
        String name = edt_name.getText().toString().trim();
        // A blank name stops the save before anything is written and leaves the screen open.
        if (name.equals("")) {
            Toast.makeText(getActivity(), "Please enter the survey name", Toast.LENGTH_SHORT).show();
            return;
        }
        String description = edt_description.getText().toString().trim();
        int require = cb_require_email.isChecked() ? 1 : 0;

        int surveyId;
        if (mAddSurvey) {
            // The new survey's id is read back as the last one inserted, so the questions below
            // are linked to it.
            SurveyApplication.dbHelper.insertSurvey(name, System.currentTimeMillis(), require, description);
            surveyId = SurveyApplication.dbHelper.getSurveyIdLast();
        } else {
            surveyId = mSurvey.getId();
            SurveyApplication.dbHelper.updateSurvey(surveyId, name, require, description);
        }

        // Index i becomes the question's stored sort order, so the saved order matches the list as
        // shown.
        for (int i = 0; i < list_question.size(); i++) {
            QuestionItem question = list_question.get(i);
            int questionId = question.getQuestionId();
            if (questionId == 0) {
                SurveyApplication.dbHelper.insert_question(surveyId, i, question.getQuestion());
                // Reads back the id that was just inserted so this question's answers are linked
                // to it.
                questionId = SurveyApplication.dbHelper.getQuestionIdLastInSurvey(surveyId);
            } else {
                SurveyApplication.dbHelper.update_question(question.getQuestion(), questionId, i);
                // Integer.valueOf makes this remove(Object), which takes out the id itself; a
                // plain int would call remove(int) and drop whatever sits at that index.
                list_question_id_deleted.remove(Integer.valueOf(questionId));
            }

            ArrayList<AnswerItem> answers = question.getListAnswer();
            // Answer order j restarts at 0 for each question.
            for (int j = 0; j < answers.size(); j++) {
                AnswerItem answer = answers.get(j);
                if (answer.getId() == 0) {
                    SurveyApplication.dbHelper.insert_answer(answer.getAnswer(), questionId, j);
                } else {
                    SurveyApplication.dbHelper.Update_Answer(answer.getId(), answer.getAnswer(), j);
                    list_answer_id_deleted.remove(Integer.valueOf(answer.getId()));
                }
            }
        }

        // Deletes run after all inserts and updates, and only for ids that no kept question or
        // answer claimed; for example, if questions 4 and 7 were loaded and only 7 is saved,
        // question 4 is deleted.
        for (int id : list_question_id_deleted) {
            SurveyApplication.dbHelper.Delete_Question(id);
        }
        for (int id : list_answer_id_deleted) {
            SurveyApplication.dbHelper.Delete_Answer(id);
        }

        // Leaves the editor once everything is written; nothing here reloads it.
        getActivity().finish();
    }
}
