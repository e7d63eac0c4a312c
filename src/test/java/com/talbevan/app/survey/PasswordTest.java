/*
 * Robolectric tests that drive the admin password screens through their fields, menu and buttons,
 * then check both the stored settings rows and the static fields in Utils. setPassword seeds a
 * hashed password with its question and answer straight through the database helper, so a
 * set-password screen built afterwards opens in change mode, with the old-password field shown and
 * the question filled in. save fills whichever of the five fields it is given, clicks the save
 * item and returns the toast this produced. Each test builds its activity only after any seeding,
 * because the screen's mode depends on what is stored when it is created.
 */
package com.talbevan.app.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talbevan.app.survey.security.ForgotPasswordActivity;
import com.talbevan.app.survey.security.SetPasswordActivity;
import com.talbevan.app.survey.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    /**
     * Rows with id above 1 hold, in id order, the password hash, the question and the answer; the
     * tests expect three empty strings while no password is set, and for example [hash("abc"),
     * "Pet?", "Rex"] after "abc" is saved with that question and answer.
     */
    private static final String SETTINGS = "SELECT value FROM tblSetting WHERE id > 1 ORDER BY id";

    private SetPasswordActivity activity;

    private static void setPassword(String password) {
        // The settings are read back right after the write, as the app's start does, so screens
        // built later in the test see the stored password.
        SurveyApplication.dbHelper.insert_password(Utils.hash(password), "Pet?", "Rex");
        SurveyApplication.dbHelper.getSettings();
    }

    /** Fills the form (null leaves a field as it is), saves, and returns the message shown. */
    private String save(String old, String password, String again, String question, String answer) {
        // texts and ids are parallel arrays: index 0 is the old password, 1 the new one, 2 its
        // repeat, 3 the question and 4 the answer.
        String[] texts = {old, password, again, question, answer};
        int[] ids = {R.id.layout_setpa_edt_confirmold, R.id.layout_setpa_edt_enterpa, R.id.layout_setpa_edt_repa,
                R.id.layout_setpa_edt_securityquestion, R.id.layout_setpa_edt_securityanswer};
        for (int i = 0; i < ids.length; i++) {
            // A null skips the field, which keeps the question the change-mode screen filled in
            // from storage.
            if (texts[i] != null) {
                ((EditText) activity.findViewById(ids[i])).setText(texts[i]);
            }
        }
        // Clearing earlier toasts makes the returned text belong to this save only.
        ShadowToast.reset();
        shadowOf(activity).clickMenuItem(R.id.action_save);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Expected messages are resolved from the app's string resources, so a reworded string does
     * not break the comparisons.
     */
    private String message(int id) {
        return activity.getString(id);
    }

    @Test
    public void settingThePasswordRefusesEachFaultThenStoresItsHash() {
        activity = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.layout_setpa_edt_confirmold).getVisibility());

        // The checks run in the order the screen validates: all fields empty reports the empty
        // password before anything else is looked at.
        assertEquals(message(R.string.message_empty_admin_password), save(null, "", "", "", ""));
        // A repeat of "" against "ab" is reported as a mismatch before the empty question is
        // reached.
        assertEquals(message(R.string.message_password_do_not_match), save(null, "ab", "", "", ""));
        assertEquals(message(R.string.message_empty_security_question), save(null, "ab", "ab", "", ""));
        assertEquals(message(R.string.message_empty_security_answer), save(null, "ab", "ab", "Pet?", ""));
        // A mismatch between "ab" and "ac" is reported before the length check, which the next
        // line shows refuses two characters once everything else is valid.
        assertEquals(message(R.string.message_password_do_not_match), save(null, "ab", "ac", "Pet?", "Rex"));
        assertEquals(message(R.string.message_short_admin_password_), save(null, "ab", "ab", "Pet?", "Rex"));
        // None of the refused saves wrote anything, and the screen stays open for another try.
        assertEquals(Arrays.asList("", "", ""), TestData.rows(SETTINGS));
        assertFalse(activity.isFinishing());

        // Three characters is the first length accepted; the hash, not the text, is stored and
        // also placed in Utils.ADMIN_PASSWORD without a settings reload.
        assertEquals(message(R.string.your_password_has_been_successfully_set), save(null, "abc", "abc", "Pet?", "Rex"));
        assertEquals(Arrays.asList(Utils.hash("abc"), "Pet?", "Rex"), TestData.rows(SETTINGS));
        assertEquals(Utils.hash("abc"), Utils.ADMIN_PASSWORD);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void changingThePasswordNeedsTheCurrentOne() {
        setPassword("abc");
        activity = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_setpa_edt_confirmold).getVisibility());
        // In change mode the password label reads as the new password, and the stored question is
        // shown for editing.
        assertEquals(message(R.string.new_password), ((TextView) activity.findViewById(R.id.layout_setpa_tv_enterpa)).getText().toString());
        assertEquals("Pet?", ((EditText) activity.findViewById(R.id.layout_setpa_edt_securityquestion)).getText().toString());
        // the answer resets the password, so it is not shown before the current password is given
        assertEquals("", ((EditText) activity.findViewById(R.id.layout_setpa_edt_securityanswer)).getText().toString());

        // An empty current password is refused first even though the new password and its repeat
        // are fine.
        assertEquals(message(R.string.message_enter_old_password), save("", "defg", "defg", null, "Rex"));
        assertEquals(message(R.string.message_empty_new_admin_password), save("abc", "", "", null, null));
        assertEquals(message(R.string.message_new_password_do_not_match), save("abc", "defg", "degf", null, null));
        // A current password that is long enough but does not hash to the stored one is refused.
        assertEquals(message(R.string.message_incorrect_current_administrator_password), save("xyz", "defg", "defg", null, null));
        // The minimum length also holds in change mode: "de" is refused with the same message as
        // on first setting.
        assertEquals(message(R.string.message_short_admin_password_), save("abc", "de", "de", null, null));
        // After all five refusals the original hash, question and answer are still stored.
        assertEquals(Arrays.asList(Utils.hash("abc"), "Pet?", "Rex"), TestData.rows(SETTINGS));

        // A successful change stores the new hash together with the new question and answer and
        // closes the screen.
        save("abc", "defg", "defg", "Town?", "Oslo");
        assertEquals(Arrays.asList(Utils.hash("defg"), "Town?", "Oslo"), TestData.rows(SETTINGS));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theRightSecurityAnswerRemovesThePassword() {
        setPassword("abc");
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        // The forgot screen shows the stored question in its text view so the user knows what to
        // answer.
        assertEquals("Pet?", ((TextView) forgot.findViewById(R.id.layout_forgotpa_tv_answer)).getText().toString());
        EditText answer = (EditText) forgot.findViewById(R.id.layout_forgotpa_edt_answer);
        View proceed = forgot.findViewById(R.id.layout_forgotpa_btn_proceed);

        // A wrong answer only shows a message; the stored hash is left as it was.
        answer.setText("Max");
        proceed.performClick();
        assertEquals(forgot.getString(R.string.message_incorrect_security_answer), ShadowToast.getTextOfLatestToast());
        assertEquals(Utils.hash("abc"), TestData.rows(SETTINGS).get(0));

        // The stored answer clears the password, question and answer both in the table and in
        // Utils, and the screen finishes with RESULT_OK.
        answer.setText("Rex");
        proceed.performClick();
        assertEquals(forgot.getString(R.string.message_password_removed), ShadowToast.getTextOfLatestToast());
        List<String> empty = Arrays.asList("", "", "");
        assertEquals(empty, TestData.rows(SETTINGS));
        assertEquals(empty, Arrays.asList(Utils.ADMIN_PASSWORD, Utils.SECURITY_QUESTION, Utils.SECURITY_ANSWER));
        assertEquals(Activity.RESULT_OK, shadowOf(forgot).getResultCode());
    }
}
