/*
 * Lets the administrator set a first password or change an existing one, along with a security
 * question and answer. onCreate picks the mode from Utils.ADMIN_PASSWORD: when it is empty the
 * old-password row is hidden, otherwise the prompts are relabelled as new-password prompts and the
 * current question is prefilled. The save menu item routes by the same test to save_admin_password
 * or change_admin_password. Both check the trimmed fields in a fixed order and toast the first
 * failure. On success each one hashes the password with Utils.hash, writes it through the database
 * helper, copies the values into the Utils static fields and finishes with RESULT_OK.
 */
package com.talbevan.app.survey.security;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talbevan.app.survey.R;
import com.talbevan.app.survey.SurveyApplication;
import com.talbevan.app.survey.utils.Utils;

public class SetPasswordActivity extends ActionBarActivity{

    /**
     * Views are held as fields because the save and change methods read them long after onCreate
     * has run.
     */
    private EditText edt_admin_password,edt_admin_repassword,edt_securityquestion,edt_securityanswer,edt_confirm_pass_old;
    private TextView tv_enterpass,tv_reenterpass,tv_confirm_pass_old;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setpassword);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.title_set_administrator_password));

        edt_admin_password = (EditText) findViewById(R.id.layout_setpa_edt_enterpa);
        edt_admin_repassword = (EditText) findViewById(R.id.layout_setpa_edt_repa);
        edt_securityquestion = (EditText) findViewById(R.id.layout_setpa_edt_securityquestion);
        edt_securityanswer = (EditText) findViewById(R.id.layout_setpa_edt_securityanswer);
        edt_confirm_pass_old = (EditText) findViewById(R.id.layout_setpa_edt_confirmold);
        tv_confirm_pass_old = (TextView) findViewById(R.id.layout_setpa_tv_confirmold);
        tv_enterpass = (TextView) findViewById(R.id.layout_setpa_tv_enterpa);
        tv_reenterpass = (TextView) findViewById(R.id.layout_setpa_tv_reenterpa);

        // This mode test must agree with the one in onOptionsItemSelected, since the hidden
        // old-password field is only read by change_admin_password.
        if(Utils.ADMIN_PASSWORD.equals("")){
            tv_confirm_pass_old.setVisibility(View.GONE);
            edt_confirm_pass_old.setVisibility(View.GONE);
        }else{

            tv_enterpass.setText(getString(R.string.new_password));
            tv_reenterpass.setText(getString(R.string.re_type_new_password));

            // Only the question is prefilled; the answer field stays blank and must be typed
            // again, because both save paths reject an empty answer.
            edt_securityquestion.setText(Utils.SECURITY_QUESTION);
        }
    }

    //Set password of administrator
    private void save_admin_password()
    {
        // Checks run in order: password, retype, question and answer must each be non-empty, the
        // two passwords must match, and the password must be at least 3 characters after trimming.
        // An empty retype gets the mismatch message rather than an empty-field one. For example,
        // "ab" typed twice passes the match check but fails the length check, since 2 < 3, while "
        // abc " trims to 3 and is accepted.
        String admin_password = edt_admin_password.getText().toString().trim();
        String admin_repassword = edt_admin_repassword.getText().toString().trim();
        String security_question = edt_securityquestion.getText().toString().trim();
        String security_answer = edt_securityanswer.getText().toString().trim();

        if(!admin_password.equals("")){
            if(!admin_repassword.equals("")){
                if(!security_question.equals("")){
                    if(!security_answer.equals("")){
                        if (admin_password.equals(admin_repassword)) //check if both passwor is matching
                        {
                            if (admin_password.length()>= 3){
                                String password = Utils.hash(admin_password); // hash value is stored, not the plain password

                                // The question and answer are stored as typed (trimmed), while
                                // only the password is hashed; ForgotPasswordActivity compares the
                                // answer directly.
                                SurveyApplication.dbHelper.insert_password(password,security_question,security_answer);

                                // Utils keeps the hash, not the plain text, which is why
                                // change_admin_password hashes the typed old password before
                                // comparing.
                                Utils.ADMIN_PASSWORD = password;
                                Utils.SECURITY_ANSWER = security_answer;
                                Utils.SECURITY_QUESTION = security_question;

                                // finish() only schedules closing, so the toast raised after it
                                // still appears.
                                setResult(RESULT_OK);
                                finish();
                                Toast.makeText(this,getString(R.string.your_password_has_been_successfully_set), Toast.LENGTH_LONG).show();
                            }
                            else {
                                Toast.makeText(SetPasswordActivity.this, getString(R.string.message_short_admin_password_),
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(SetPasswordActivity.this, getString(R.string.message_password_do_not_match), Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(SetPasswordActivity.this, getString(R.string.message_empty_security_answer), Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(SetPasswordActivity.this, getString(R.string.message_empty_security_question), Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(SetPasswordActivity.this, getString(R.string.message_password_do_not_match), Toast.LENGTH_SHORT).show();
            }
        }else {
            Toast.makeText(SetPasswordActivity.this, getString(R.string.message_empty_admin_password), Toast.LENGTH_SHORT).show();
        }
    }

    //Set change password of administrator
    private void change_admin_password()
    {
        // Uses the same checks as save_admin_password, plus a non-empty old password checked
        // first. The typed old password is compared with the stored hash only after the new
        // passwords match, and before the length rule. For example, a wrong old password with new
        // password "xy" yields the incorrect-current-password toast, while a correct old password
        // with "xy" yields the too-short toast.
        String admin_password = edt_admin_password.getText().toString().trim();
        String admin_repassword = edt_admin_repassword.getText().toString().trim();
        String security_question = edt_securityquestion.getText().toString().trim();
        String security_answer = edt_securityanswer.getText().toString().trim();
        String old_password = edt_confirm_pass_old.getText().toString().trim();

        if(!old_password.equals("")){
            if(!admin_password.equals("")){
                if(!admin_repassword.equals("")){
                    if(!security_question.equals("")){
                        if(!security_answer.equals("")){
                            if (admin_password.equals(admin_repassword)) //check if both passwor is matching
                            {
                                // The typed old password goes through the same Utils.hash used
                                // when saving, so it can be compared with the hash held in
                                // Utils.ADMIN_PASSWORD; a different hash would make every old
                                // password look wrong.
                                old_password = Utils.hash(old_password);
                                if(old_password.equals(Utils.ADMIN_PASSWORD))
                                {
                                    if (admin_password.length()>= 3)
                                    {
                                        String password = Utils.hash(admin_password); // insert hash value in database

                                        // This replaces the question and answer as well as the
                                        // password, so a reset through ForgotPasswordActivity
                                        // afterwards needs the new answer.
                                        SurveyApplication.dbHelper.insert_password(password,security_question,security_answer);
                                        Utils.ADMIN_PASSWORD = password;
                                        Utils.SECURITY_ANSWER = security_answer;
                                        Utils.SECURITY_QUESTION = security_question;

                                        setResult(RESULT_OK);
                                        finish();

                                    }
                                    else {
                                        Toast.makeText(SetPasswordActivity.this, getString(R.string.message_short_admin_password_),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                                else
                                {
                                    Toast.makeText(SetPasswordActivity.this,getString(R.string.message_incorrect_current_administrator_password),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                            else
                            {
                                Toast.makeText(SetPasswordActivity.this, getString(R.string.message_new_password_do_not_match), Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(SetPasswordActivity.this, getString(R.string.message_empty_security_answer), Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(SetPasswordActivity.this, getString(R.string.message_empty_security_question), Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(SetPasswordActivity.this, getString(R.string.message_new_password_do_not_match), Toast.LENGTH_SHORT).show();
                }
            }else {
                Toast.makeText(SetPasswordActivity.this, getString(R.string.message_empty_new_admin_password), Toast.LENGTH_SHORT).show();
            }
        }else {
            Toast.makeText(SetPasswordActivity.this, getString(R.string.message_enter_old_password), Toast.LENGTH_SHORT).show();
        }

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // menu_save supplies the action_save item that onOptionsItemSelected dispatches on.
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as true, so home and save both report the event as consumed; only unknown items
        // take the superclass's answer.
        boolean ret_val = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_save:
                // The mode is read again at tap time rather than remembered from onCreate, so it
                // follows the current Utils.ADMIN_PASSWORD.
                if(Utils.ADMIN_PASSWORD.equals("")){
                    save_admin_password();
                }else{
                    change_admin_password();
                }
                break;
            default:
                ret_val = super.onOptionsItemSelected(item);
        }
        return ret_val;
    }
}
