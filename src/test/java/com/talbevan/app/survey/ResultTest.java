/*
 * Robolectric tests for the result screen: launch seeds a survey named Tea with two questions,
 * records two respondents' answers through the database helper and opens the result screen with
 * the intent the main screen starts for row 0's second choice. answer looks up each question and
 * answer id by their texts before storing a choice. The tests read the per-answer rows the screen
 * builds, with their percentage, colour and progress, and the text that each entry of the email
 * popup hands to a send chooser.
 */
package com.talbevan.app.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talbevan.app.survey.result.ResultSurveyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResultTest {

    private ResultSurveyActivity activity;

    /** Ann and Bob answer; Ann "Yes, Yes", Bob "No, Yes". */
    @Before
    public void launch() {
        // Hot? has three answers and Sugar? two, so the screen lays out five answer rows in all;
        // requireEmail is 0.
        int id = TestData.addSurvey("Tea", 0, new String[]{"Hot?", "Yes", "No", "Maybe"}, new String[]{"Sugar?", "Yes", "No"});
        answer(id, "Ann", "ann@example.org", "Hot?", "Yes", "Sugar?", "Yes");
        answer(id, "Bob", "", "Hot?", "No", "Sugar?", "Yes");
        // Choice 1 on a survey row is the result screen; its intent is then used to build that
        // screen directly.
        Intent intent = TestData.chooseOnRow(Robolectric.buildActivity(MainActivity.class).setup().get(), 0, 1);
        activity = Robolectric.buildActivity(ResultSurveyActivity.class, intent).setup().get();
    }

    /**
     * questionsAndAnswers alternates question text and answer text, so the loop steps by two and
     * stores one choice per pair.
     */
    private static void answer(int surveyId, String name, String email, String... questionsAndAnswers) {
        SurveyApplication.dbHelper.insertUser(name, email);
        // The id is read right after the insert so it names the user just added.
        int user = SurveyApplication.dbHelper.LastUserId();
        for (int i = 0; i < questionsAndAnswers.length; i += 2) {
            // Matching on both texts is needed because "Yes" is an answer under both questions;
            // rows() joins the two ids with '|', which split needs escaped since it takes a
            // regular expression.
            String[] ids = TestData.rows("SELECT q.id, a.id FROM tblQuestion q JOIN tblAnswer a ON a.questionId = q.id"
                    + " WHERE q.question = ? AND a.answer = ?", questionsAndAnswers[i], questionsAndAnswers[i + 1]).get(0).split("\\|");
            SurveyApplication.dbHelper.insertUserChoise(user, surveyId, Integer.parseInt(ids[0]), Integer.parseInt(ids[1]));
        }
    }

    @Test
    public void eachAnswerShowsItsShareOfTheUsers() {
        // The result rows are direct children of this container, mixed with the title and question
        // views.
        ViewGroup main = (ViewGroup) activity.findViewById(R.id.llayout_main_result);
        assertEquals("Result for Tea", ((TextView) main.findViewById(R.id.layout_titleresult_name)).getText().toString());
        assertEquals("Total number of User has completed this Survey : 2 users",
                ((TextView) main.findViewById(R.id.layout_titleresult_totaluser)).getText().toString());

        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < main.getChildCount(); i++) {
            View row = main.getChildAt(i);
            // Only children that hold an answer text view are result rows; the others are skipped.
            if (row.findViewById(R.id.row_item_result_tv_answer) != null) {
                TextView percent = (TextView) row.findViewById(R.id.row_item_result_tv_percent);
                rows.add(((TextView) row.findViewById(R.id.row_item_result_tv_answer)).getText() + " " + percent.getText()
                        + " " + ((ProgressBar) row.findViewById(R.id.row_item_result_progressbar)).getProgress());
                // A full share is shown in green_app and a half share in orange_yellow; 0.00% rows
                // are not checked for colour.
                if (percent.getText().toString().equals("100.00%")) {
                    assertEquals(activity.getResources().getColor(R.color.green_app), percent.getCurrentTextColor());
                } else if (percent.getText().toString().equals("50.00%")) {
                    assertEquals(activity.getResources().getColor(R.color.orange_yellow), percent.getCurrentTextColor());
                }
            }
        }
        // Hot? was answered Yes by Ann and No by Bob, so each is 1 of 2 users, 50.00% with
        // progress 50, and Maybe is 0; both chose Yes for Sugar?, giving 100.00% and 0.00%.
        // Letters follow the answers' stored order.
        assertEquals(Arrays.asList("A. Yes 50.00% 50", "B. No 50.00% 50", "C. Maybe 0.00% 0",
                "A. Yes 100.00% 100", "B. No 0.00% 0"), rows);
    }

    /**
     * Opens the email menu item's popup, clicks the given entry and returns the text of the send
     * intent wrapped in the chooser it starts.
     */
    private String email(int popupItem) {
        shadowOf(activity).clickMenuItem(R.id.menu_result_email);
        // the support popup, anchored to the item's view on the action bar
        ListView popup = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.performItemClick(null, popupItem, popupItem);
        // Anything the click left queued on the main looper runs before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
    }

    @Test
    public void theEmailItemSendsTheSummaryOrTheBareSurvey() {
        // Entry 0 is the summary: each answer with its share, written as "50.00 %" rather than the
        // screen's "50.00%", then the numbered respondents, with Bob's empty email written as N/a.
        String summary = email(0);
        assertTrue(summary, summary.contains("A (50.00 %): Yes"));
        assertTrue(summary, summary.contains("C (0.00 %): Maybe"));
        assertTrue(summary, summary.contains("1. Name: Ann / Email: ann@example.org"));
        assertTrue(summary, summary.contains("2. Name: Bob / Email: N/a"));

        // Entry 1 is the bare survey: questions and lettered answers, with no shares and no
        // respondents.
        String survey = email(1);
        assertTrue(survey, survey.contains("Question 2. Sugar?"));
        assertTrue(survey, survey.contains("B. No"));
        assertFalse(survey, survey.contains("%"));
        assertFalse(survey, survey.contains("Ann"));
    }
}
