/*
 * Drives MainActivity under Robolectric with surveys built through TestData, and checks both the
 * screen and the database. Each test adds its own data, launches the activity through launch, then
 * clicks menu items, rows and dialog buttons as a user would. row reads the adapter's SurveyItem,
 * and startedActivity gives the class name of the next started intent, or null when none was
 * started. The cases cover moving the active mark, deleting the active survey, the start dialog's
 * checks and the admin password prompt.
 */
package com.talbevan.app.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.talbevan.app.survey.adapter.SurveyItem;
import com.talbevan.app.survey.security.ForgotPasswordActivity;
import com.talbevan.app.survey.security.SetPasswordActivity;
import com.talbevan.app.survey.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Given to each survey as its one question; after the delete test, B's copy accounts for the
     * one question and two answers it counts.
     */
    private static final String[] QUESTION = {"Hot?", "Yes", "No"};

    private MainActivity activity;
    private ListView listview;

    private void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        listview = (ListView) activity.findViewById(R.id.main_lv);
    }

    private SurveyItem row(int position) {
        return (SurveyItem) listview.getAdapter().getItem(position);
    }

    /**
     * getNextStartedActivity takes the intent off the queue, so each call sees a later start.
     */
    private String startedActivity() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void setAsActiveMovesTheMarkAndTheSetting() {
        int a = TestData.addSurvey("A", 0, QUESTION);
        int b = TestData.addSurvey("B", 0, QUESTION);
        TestData.activate(a);
        launch();

        // This test stores no password, so the tap on survey B opens the options dialog directly,
        // and item 2 is "Set as active".
        listview.performItemClick(null, 1, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);

        assertEquals(b, Utils.CURRENT_ACTIVE_SURVEY);
        // tblSetting row 1 holds the active survey id as text.
        assertEquals(Collections.singletonList(String.valueOf(b)), TestData.rows("SELECT value FROM tblSetting WHERE id = 1"));
        assertFalse(row(0).getActive());
        assertTrue(row(1).getActive());
    }

    @Test
    public void deletingTheActiveSurveyRemovesItAllAndMarksTheFirstLeft() {
        int a = TestData.addSurvey("A", 0, QUESTION);
        int b = TestData.addSurvey("B", 0, QUESTION);
        TestData.activate(a);
        launch();

        shadowOf(activity).clickMenuItem(R.id.menu_main_delete);
        // Lets the list lay out its rows so that getChildAt(0) finds survey A's row.
        shadowOf(Looper.getMainLooper()).idle();
        View delete = listview.getChildAt(0).findViewById(R.id.row_itemsurvey_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_yes).performClick();
        // Advances the main looper's clock so that work posted after the confirmation, including
        // delayed work, runs before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(1, listview.getAdapter().getCount());
        assertTrue(row(0).getActive());
        assertEquals(b, Utils.CURRENT_ACTIVE_SURVEY);
        // B is the only survey left, and the table now records it as the active one as well.
        assertEquals(Collections.singletonList(b + "|" + b), TestData.rows(
                "SELECT (SELECT group_concat(id) FROM tblSurvey), value FROM tblSetting WHERE id = 1"));
        assertEquals(Collections.singletonList("1|2"), TestData.rows(
                "SELECT (SELECT COUNT(*) FROM tblQuestion), (SELECT COUNT(*) FROM tblAnswer)"));
    }

    @Test
    public void startChecksNameAndEmailThenStartsTheActiveSurvey() {
        // Second argument 1 makes the e-mail required, and Ann's stored choice below makes her
        // e-mail a repeat.
        int id = TestData.addSurvey("A", 1, QUESTION);
        SurveyApplication.dbHelper.insertUser("Ann", "ann@example.org");
        SurveyApplication.dbHelper.insertUserChoise(SurveyApplication.dbHelper.LastUserId(), id, 1, 1);
        // With the active id set to 0, the first start attempt is expected to stop at the toast.
        TestData.activate(0);
        launch();

        shadowOf(activity).clickMenuItem(R.id.menu_main_start);
        assertEquals("There is no active survey with questions", ShadowToast.getTextOfLatestToast());

        TestData.activate(id);
        shadowOf(activity).clickMenuItem(R.id.menu_main_start);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = (EditText) dialog.findViewById(R.id.dialog_start_edt_name);
        EditText email = (EditText) dialog.findViewById(R.id.dialog_start_edt_email);
        View start = dialog.findViewById(R.id.dialog_start_btn_start);

        start.performClick();
        assertEquals("Please enter your name", ShadowToast.getTextOfLatestToast());
        name.setText("Bob");
        start.performClick();
        assertEquals("Please enter your e-mail", ShadowToast.getTextOfLatestToast());
        email.setText("ann@example.org");
        start.performClick();
        assertEquals("This e-mail has already answered this survey", ShadowToast.getTextOfLatestToast());
        // No failed check may start the survey screen.
        assertNull(startedActivity());

        email.setText("bob@example.org");
        start.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartSurveyActivity.class.getName(), intent.getComponent().getClassName());
        // The survey screen receives the trimmed name, the e-mail and the survey's id.
        assertEquals(Arrays.asList("Bob", "bob@example.org", String.valueOf(id)), Arrays.asList(
                intent.getStringExtra("name"), intent.getStringExtra("email"), String.valueOf(intent.getIntExtra("survey_id", 0))));
    }

    @Test
    public void adminActionsAskForThePasswordWhileOneIsSet() {
        SurveyApplication.dbHelper.insert_password(Utils.hash("secret"), "Pet?", "Rex");
        // Loads the stored hash into Utils, as the application does on start.
        SurveyApplication.dbHelper.getSettings();
        launch();

        shadowOf(activity).clickMenuItem(R.id.menu_main_add);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_password_edt)).setText("wrong");
        dialog.findViewById(R.id.dialog_password_btn_ok).performClick();
        assertEquals("Incorrect password", ShadowToast.getTextOfLatestToast());
        assertNull(startedActivity());
        // The reset button opens the reset screen without running the add action.
        dialog.findViewById(R.id.dialog_password_btn_forgot).performClick();
        assertEquals(ForgotPasswordActivity.class.getName(), startedActivity());

        shadowOf(activity).clickMenuItem(R.id.menu_main_add);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_password_edt)).setText("secret");
        dialog.findViewById(R.id.dialog_password_btn_ok).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SurveyActivity.class.getName(), intent.getComponent().getClassName());
        // The right password runs the pending add action, which opens the editor in add mode.
        assertTrue(intent.getBooleanExtra("ADDSURVEY", false));

        // once given, the password is not asked again
        shadowOf(activity).clickMenuItem(R.id.menu_main_password);
        assertEquals(SetPasswordActivity.class.getName(), startedActivity());
    }
}
