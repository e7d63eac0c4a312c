/*
 * Shows the stored security question and lets the user clear the admin password by typing the
 * matching answer. On a match, the click handler blanks the password, question and answer in both
 * the shared Utils fields and the database helper. It then finishes with RESULT_OK so the caller
 * can tell a reset happened. On a mismatch it only shows a toast and stays open. The action bar's
 * up button closes the screen without setting a result, so the caller gets the default cancelled
 * result.
 */
package com.talbevan.app.survey.security;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talbevan.app.survey.R;
import com.talbevan.app.survey.SurveyApplication;
import com.talbevan.app.survey.utils.Utils;

public class ForgotPasswordActivity extends ActionBarActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_forgot_password);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Reset admin password");

        final TextView tv_answer = (TextView) findViewById(R.id.layout_forgotpa_tv_answer);
        final EditText edt_answer = (EditText) findViewById(R.id.layout_forgotpa_edt_answer);

        Button btn_proceed = (Button) findViewById(R.id.layout_forgotpa_btn_proceed);

        //show security question
        tv_answer.setText(Utils.SECURITY_QUESTION);

        btn_proceed.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The typed answer is trimmed before an exact, case-sensitive comparison, matching
                // the trimmed form that SetPasswordActivity saves into Utils.SECURITY_ANSWER.
                String answer = edt_answer.getText().toString().trim();
                if(answer.equals(Utils.SECURITY_ANSWER)){

                    // Both the in-memory Utils fields and the stored row are blanked. Because of
                    // this, SetPasswordActivity, which tests Utils.ADMIN_PASSWORD against the
                    // empty string, next opens in first-time mode without re-reading the database.
                    Utils.ADMIN_PASSWORD = "";
                    Utils.SECURITY_ANSWER = "";
                    Utils.SECURITY_QUESTION = "";
                    SurveyApplication.dbHelper.insert_password("", "","");


                    Toast.makeText(ForgotPasswordActivity.this
                            ,ForgotPasswordActivity.this.getString(R.string.message_password_removed)
                            ,Toast.LENGTH_LONG).show();

                    // RESULT_OK lets the launching activity know the password was removed; leaving
                    // through the home button finishes without it.
                    setResult(RESULT_OK);
                    finish();
                }else{
                    Toast.makeText(ForgotPasswordActivity.this
                            ,ForgotPasswordActivity.this.getString(R.string.message_incorrect_security_answer)
                            ,Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret_val;
        switch (item.getItemId()) {
            // Treats the up arrow as a plain close and reports the item as handled; every other
            // item goes to the superclass.
            case android.R.id.home:
                finish();
                ret_val = true;
                break;
            default:
                ret_val = super.onOptionsItemSelected(item);
        }
        return ret_val;
    }
}
