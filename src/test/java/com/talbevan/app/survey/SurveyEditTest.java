/*
 * Robolectric tests for the survey editor, opened as the main screen opens it, either from its add
 * menu item or from the edit choice on the survey row. Questions are added or changed through the
 * question dialog, which fillQuestion types into row by row before pressing OK; the list of
 * questions can be reordered by dragging. After a save, the tests read the surveys, questions and
 * answers back from the database. The one-second idles give dialog lists time to lay out their
 * rows before those rows are reached by index.
 */
package com.talbevan.app.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.mobeta.android.dslv.DragSortListView;
import com.talbevan.app.survey.adapter.QuestionItem;
import com.talbevan.app.survey.adapter.SurveyItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SurveyEditTest {

    /**
     * One row per question as "sortOrder|question|answers", the answers comma-joined; the inner
     * ORDER BY is what the answer order in the join relies on, and a question with no answers
     * yields no row.
     */
    private static final String QUESTIONS_AND_ANSWERS = "SELECT q.sortOrder, q.question, group_concat(a.answer, ',')"
            + " FROM tblQuestion q JOIN (SELECT * FROM tblAnswer ORDER BY sortOrder) a ON a.questionId = q.id"
            + " GROUP BY q.id ORDER BY q.sortOrder";

    /**
     * The main screen's controller is kept so a test can pause and resume it after the editor
     * saves.
     */
    private ActivityController<MainActivity> main;
    private ActivityController<SurveyActivity> editor;
    private SurveyActivity activity;
    private DragSortListView questions;

    /** As the main screen starts it: add a survey (id 0), or edit the only one. */
    private void open(int surveyId) {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent intent;
        // For editing, the choice is always made on row 0, so only whether surveyId is zero
        // matters.
        if (surveyId == 0) {
            shadowOf(main.get()).clickMenuItem(R.id.menu_main_add);
            intent = shadowOf(main.get()).getNextStartedActivity();
        } else {
            intent = TestData.chooseOnRow(main.get(), 0, 0);
        }
        editor = Robolectric.buildActivity(SurveyActivity.class, intent).setup();
        activity = editor.get();
        questions = (DragSortListView) activity.findViewById(R.id.editsurvey_dslv);
    }

    private void setText(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The answer fields are typed in as a person would: focus, text, then the next button. */
    private static void fillQuestion(Dialog dialog, String question, String... answers) {
        // The dialog's answer list must have laid out its rows before they are reached by index.
        idle();
        ((EditText) dialog.findViewById(R.id.dialog_question_edt)).setText(question);
        ListView list = (ListView) dialog.findViewById(R.id.dialog_question_lv);
        for (int i = 0; i < answers.length; i++) {
            // When there are more answers than rows, the add-answer button makes a new row, and
            // idling lays it out.
            if (i >= list.getAdapter().getCount()) {
                dialog.findViewById(R.id.dialog_question_btn_addanswer).performClick();
                idle();
            }
            // The answer's EditText is the second child of each answer row.
            EditText field = (EditText) ((ViewGroup) list.getChildAt(i)).getChildAt(1);
            field.requestFocus();
            field.setText(answers[i]);
        }
        dialog.findViewById(R.id.dialog_question_btn_ok).performClick();
        idle();
    }

    private void addQuestion(String question, String... answers) {
        activity.findViewById(R.id.editsurvey_btn_addquestion).performClick();
        fillQuestion(ShadowDialog.getLatestDialog(), question, answers);
    }

    @Test
    public void addStoresTheSurveyWithItsQuestionsInOrder() {
        open(0);
        setText(R.id.editsurvey_edt_name, "Tea");
        setText(R.id.editsurvey_edt_description, "Tea habits");
        // Clicking the checkbox turns requireEmail from 0 to 1, as stored below.
        activity.findViewById(R.id.editsurvey_cb_requireemail).performClick();
        addQuestion("Hot?", "Yes", "No");
        addQuestion("Sugar?", "One", "Two");
        assertEquals(2, questions.getAdapter().getCount());

        shadowOf(activity).clickMenuItem(R.id.action_save);

        assertTrue(activity.isFinishing());
        // Pausing and resuming the main screen refreshes its list, which then shows the new
        // survey.
        main.pause().resume();
        ListView surveys = (ListView) main.get().findViewById(R.id.main_lv);
        assertEquals("Tea", ((SurveyItem) surveys.getAdapter().getItem(0)).getSurveyName());
        assertEquals(Collections.singletonList("Tea|1|Tea habits"), TestData.rows("SELECT name, requireEmail, description FROM tblSurvey"));
        // Questions get sortOrder 0 and 1 in the order they were added.
        assertEquals(Arrays.asList("0|Hot?|Yes,No", "1|Sugar?|One,Two"), TestData.rows(QUESTIONS_AND_ANSWERS));
    }

    @Test
    public void editStoresExactlyWhatWasChanged() {
        int id = TestData.addSurvey("Tea", 0, new String[]{"Hot?", "Yes", "No"}, new String[]{"Sugar?", "One", "Two"});
        open(id);
        assertEquals(2, questions.getAdapter().getCount());
        setText(R.id.editsurvey_edt_name, "Tea time");

        // Clicking question 0 opens the dialog filled with its stored text and answers.
        questions.performItemClick(null, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Hot?", ((EditText) dialog.findViewById(R.id.dialog_question_edt)).getText().toString());
        // The second answer is overwritten, so "No" becomes "Lukewarm".
        fillQuestion(dialog, "Hot tea?", "Yes", "Lukewarm");

        // Deleting a question asks first; only the yes button removes it.
        questions.getChildAt(1).findViewById(R.id.row_itemquestion_btn_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_yes).performClick();
        idle();
        // The new question takes sortOrder 1 after Sugar? was deleted, and the answer count below,
        // 2 plus 2, shows Sugar?'s answers went with it.
        addQuestion("Milk?", "Yes", "No");

        shadowOf(activity).clickMenuItem(R.id.action_save);

        assertEquals(Collections.singletonList("Tea time"), TestData.rows("SELECT name FROM tblSurvey"));
        assertEquals(Arrays.asList("0|Hot tea?|Yes,Lukewarm", "1|Milk?|Yes,No"), TestData.rows(QUESTIONS_AND_ANSWERS));
        assertEquals(Collections.singletonList("4"), TestData.rows("SELECT COUNT(*) FROM tblAnswer"));
    }

    @Test
    public void anEditorRecreatedFromSavedStateStillSaves() {
        TestData.addSurvey("Tea", 0, new String[]{"Hot?", "Yes"});
        open(1);
        // recreate builds a new instance from saved state, so the field is rebound and the save is
        // made on that instance.
        activity = editor.recreate().get();
        setText(R.id.editsurvey_edt_name, "Tea time");

        shadowOf(activity).clickMenuItem(R.id.action_save);

        assertEquals(Collections.singletonList("Tea time"), TestData.rows("SELECT name FROM tblSurvey"));
    }

    @Test
    public void deletingAChosenAnswerAsksFirstAndTakesItsChoicesAlong() {
        int id = TestData.addSurvey("Tea", 0, new String[]{"Hot?", "Yes", "No", "Maybe"});
        String[] chosen = TestData.rows("SELECT questionId, id FROM tblAnswer WHERE answer = 'No'").get(0).split("\\|");
        // Ann chose "No", so that answer has a stored choice while "Maybe" has none.
        SurveyApplication.dbHelper.insertUser("Ann", "");
        SurveyApplication.dbHelper.insertUserChoise(SurveyApplication.dbHelper.LastUserId(), id,
                Integer.parseInt(chosen[0]), Integer.parseInt(chosen[1]));
        open(id);
        questions.performItemClick(null, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        idle();
        ListView answers = (ListView) dialog.findViewById(R.id.dialog_question_lv);

        // nobody chose "Maybe": it goes at once
        answers.getChildAt(2).findViewById(R.id.row_item_answer_del).performClick();
        idle();
        // No confirm dialog opened for "Maybe": the question dialog is still the latest.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(2, answers.getAdapter().getCount());
        // With "Maybe" gone, position 1 is "No", which was chosen, so a confirm dialog opens
        // first.
        answers.getChildAt(1).findViewById(R.id.row_item_answer_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_yes).performClick();
        idle();
        assertEquals(1, answers.getAdapter().getCount());
        dialog.findViewById(R.id.dialog_question_btn_ok).performClick();
        shadowOf(activity).clickMenuItem(R.id.action_save);

        assertEquals(Collections.singletonList("0|Hot?|Yes"), TestData.rows(QUESTIONS_AND_ANSWERS));
        // Saving removed Ann's choice together with the answer it pointed to.
        assertEquals(Collections.singletonList("0"), TestData.rows("SELECT COUNT(*) FROM tblUserChoice"));
    }

    @Test
    public void dragFromTwoToZeroStoresTheNewOrder() {
        int id = TestData.addSurvey("Tea", 0, new String[]{"Q1", "a"}, new String[]{"Q2", "b"}, new String[]{"Q3", "c"});
        open(id);

        // Moving the item from position 2 to 0 gives Q3, Q1, Q2 with sortOrder 0 to 2, stored at
        // once, before any save.
        questions.moveItem(2, 0);

        assertEquals(Arrays.asList("0|Q3|c", "1|Q1|a", "2|Q2|b"), TestData.rows(QUESTIONS_AND_ANSWERS));
        shadowOf(activity).clickMenuItem(R.id.action_save);
        assertEquals(Arrays.asList("0|Q3|c", "1|Q1|a", "2|Q2|b"), TestData.rows(QUESTIONS_AND_ANSWERS));
    }

    @Test
    public void anAnswerSetFillsTheAnswers() {
        open(0);
        activity.findViewById(R.id.editsurvey_btn_addquestion).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_question_btn_answersets).performClick();
        // The answer-set dialog's item 1 fills the question's answers, so fillQuestion is then
        // given no answers of its own.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        fillQuestion(dialog, "Tea?");

        assertEquals("A. Yes\nB. No\nC. Not sure", ((QuestionItem) questions.getAdapter().getItem(0)).getAnswerToString());
    }

    @Test
    public void aQuestionNeedsTextAndAnAnswerAndASurveyANameOrNothingIsStored() {
        open(0);
        activity.findViewById(R.id.editsurvey_btn_addquestion).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An empty only answer is refused with a toast and the dialog stays open, so the same
        // dialog is filled again.
        fillQuestion(dialog, "Tea?", "");
        assertEquals("Please enter at least one answer", ShadowToast.getTextOfLatestToast());
        // Likewise an empty question with an answer is refused and nothing is added to the list.
        fillQuestion(dialog, "", "Yes");
        assertEquals("Please enter the question", ShadowToast.getTextOfLatestToast());
        assertEquals(0, questions.getAdapter().getCount());
        fillQuestion(dialog, "Tea?", "Yes");
        assertEquals(1, questions.getAdapter().getCount());

        shadowOf(activity).clickMenuItem(R.id.action_save);

        // With no survey name the save is refused and the editor stays open, storing neither the
        // survey nor its question.
        assertEquals("Please enter the survey name", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(Collections.singletonList("0|0"), TestData.rows(
                "SELECT (SELECT COUNT(*) FROM tblSurvey), (SELECT COUNT(*) FROM tblQuestion)"));
    }
}
