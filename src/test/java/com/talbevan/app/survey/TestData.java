package com.talbevan.app.survey;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Surveys written and rows read back through the app's own database; screens as the main one starts them. */
class TestData {

    /** What the main screen starts for a survey row's choice: 0 edit, 1 result. */
    static Intent chooseOnRow(MainActivity main, int position, int choice) {
        ((ListView) main.findViewById(R.id.main_lv)).performItemClick(null, position, position);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
        return shadowOf(main).getNextStartedActivity();
    }

    /** What the main screen starts for a person who takes this survey, made the active one. */
    static Intent startSurvey(MainActivity main, int surveyId, String name) {
        activate(surveyId);
        shadowOf(main).clickMenuItem(R.id.menu_main_start);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_start_edt_name)).setText(name);
        dialog.findViewById(R.id.dialog_start_btn_start).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Stores the active survey and reads the settings back, as the app's start does. */
    static void activate(int surveyId) {
        SurveyApplication.dbHelper.updateActiveSurvey(surveyId);
        SurveyApplication.dbHelper.getSettings();
    }

    /** Each question is {text, answer, answer...}; returns the new survey's id. */
    static int addSurvey(String name, int requireEmail, String[]... questions) {
        SurveyApplication.dbHelper.insertSurvey(name, 0, requireEmail, "About " + name);
        int surveyId = SurveyApplication.dbHelper.getSurveyIdLast();
        for (int i = 0; i < questions.length; i++) {
            SurveyApplication.dbHelper.insert_question(surveyId, i, questions[i][0]);
            int questionId = SurveyApplication.dbHelper.getQuestionIdLastInSurvey(surveyId);
            for (int j = 1; j < questions[i].length; j++) {
                SurveyApplication.dbHelper.insert_answer(questions[i][j], questionId, j - 1);
            }
        }
        return surveyId;
    }

    /** Each row's columns joined by '|'. */
    static List<String> rows(String sql, String... args) {
        String path = RuntimeEnvironment.getApplication().getDatabasePath("survey.db").getPath();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery(sql, args);
        List<String> rows = new ArrayList<String>();
        while (cursor.moveToNext()) {
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                row.append(i == 0 ? "" : "|").append(cursor.getString(i));
            }
            rows.add(row.toString());
        }
        cursor.close();
        db.close();
        return rows;
    }
}
