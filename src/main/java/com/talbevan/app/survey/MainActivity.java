/*
 * Shows every survey from the database, sorted by name, and rebuilds the list on each resume so
 * changes made in other screens appear. A row tap and the add, delete-mode and password menu items
 * all pass through runAsAdmin, which runs them at once or after checking the admin password; the
 * start item skips that check. Starting opens a dialog for the taker's name and e-mail and checks
 * them against the active survey. It then launches the survey screen for a result and thanks the
 * taker when it returns OK.
 */
package com.talbevan.app.survey;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.talbevan.app.survey.adapter.SurveyApdater;
import com.talbevan.app.survey.adapter.SurveyItem;
import com.talbevan.app.survey.result.ResultSurveyActivity;
import com.talbevan.app.survey.security.ForgotPasswordActivity;
import com.talbevan.app.survey.security.SetPasswordActivity;
import com.talbevan.app.survey.utils.Utils;

/**
 * Lists the surveys and leads to every screen. All but starting the active survey is for the
 * admin, who gives the password first while one is set.
 */
public class MainActivity extends ActionBarActivity {

    /**
     * Request code for the survey screen; onActivityResult reacts only to results that carry it.
     */
    private static final int REQUEST_START_SURVEY = 1;

    private ListView listview;
    private SurveyApdater adapter;
    /**
     * Delete mode outlives each reload because loadSurveys applies it to every new adapter.
     */
    private boolean isShowDelete = false;
    // Once the admin password was given, admin actions stay open while this screen lives
    private boolean isAdmin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        listview = (ListView) findViewById(R.id.main_lv);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is read now, at tap time, so the action runs on the tapped survey even
                // when a password prompt comes first.
                final SurveyItem item = adapter.getItem(position);
                runAsAdmin(new Runnable() {
                    @Override
                    public void run() {
                        dialogSurvey(item);
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here shows surveys added, edited or deleted in other screens, and the current
        // active mark.
        loadSurveys();
    }

    private void loadSurveys() {
        // A fresh adapter replaces the old one each time, which is why delete mode is applied
        // again right after.
        adapter = new SurveyApdater(this, SurveyApplication.dbHelper.getSurveyList("name", "ASC"));
        adapter.setDelete(isShowDelete);
        listview.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // Starting the active survey is open to anyone, with no password prompt.
            case R.id.menu_main_start:
                startSurvey();
                return true;
            case R.id.menu_main_add:
            case R.id.menu_main_delete:
            case R.id.menu_main_password:
                // The three admin items share one prompt and are told apart again in adminAction.
                runAsAdmin(new Runnable() {
                    @Override
                    public void run() {
                        adminAction(item.getItemId());
                    }
                });
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void adminAction(int itemId) {
        switch (itemId) {
            case R.id.menu_main_add:
                startActivity(new Intent(this, SurveyActivity.class).putExtra("ADDSURVEY", true));
                break;
            case R.id.menu_main_delete:
                // Only flips the rows' delete controls in place; the list is not reloaded from the
                // database.
                isShowDelete = !isShowDelete;
                adapter.setDelete(isShowDelete);
                adapter.notifyDataSetChanged();
                break;
            case R.id.menu_main_password:
                startActivity(new Intent(this, SetPasswordActivity.class));
                break;
        }
    }

    private void dialogSurvey(final SurveyItem item) {
        new AlertDialog.Builder(this).setTitle(item.getSurveyName())
                .setItems(new String[]{"Edit", "Result", "Set as active"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which follows the item array: 0 is Edit, 1 is Result, 2 is Set as
                        // active.
                        switch (which) {
                            case 0:
                                // Opens the editor screen in edit mode and passes along the chosen
                                // survey.
                                startActivity(new Intent(MainActivity.this, SurveyActivity.class)
                                        .putExtra("ADDSURVEY", false).putExtra("surveyItem", item));
                                break;
                            case 1:
                                startActivity(new Intent(MainActivity.this, ResultSurveyActivity.class)
                                        .putExtra("SurveyId", item.getId())
                                        .putExtra("SurveyName", item.getSurveyName())
                                        .putExtra("DateCreated", item.getStringDateCreated())
                                        .putExtra("Description", item.getDescription()));
                                break;
                            case 2:
                                // The setting changes both in memory and in the database, and the
                                // reload moves the active mark to this row.
                                Utils.CURRENT_ACTIVE_SURVEY = item.getId();
                                SurveyApplication.dbHelper.updateActiveSurvey(item.getId());
                                loadSurveys();
                                break;
                        }
                    }
                }).show();
    }

    /**
     * Runs the action at once while no admin password is set or it was given already; else asks
     * for it, and offers the way to reset it.
     */
    private void runAsAdmin(final Runnable action) {
        // An admin who already got through once in this activity skips the prompt.
        if (isAdmin || Utils.ADMIN_PASSWORD.equals("")) {
            action.run();
            return;
        }

        final Dialog dialog = new Dialog(this, R.style.ActivityDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_password);

        final EditText edt_password = (EditText) dialog.findViewById(R.id.dialog_password_edt);
        Button btn_ok = (Button) dialog.findViewById(R.id.dialog_password_btn_ok);
        Button btn_forgot = (Button) dialog.findViewById(R.id.dialog_password_btn_forgot);

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only hashes are compared: the trimmed entry goes through Utils.hash and is
                // matched against the stored hash.
                if (Utils.hash(edt_password.getText().toString().trim()).equals(Utils.ADMIN_PASSWORD)) {
                    // isAdmin is set before the action runs, so later admin actions on this screen
                    // skip the prompt.
                    isAdmin = true;
                    dialog.dismiss();
                    action.run();
                } else {
                    // A wrong entry keeps the dialog open for another try.
                    Toast.makeText(MainActivity.this, "Incorrect password", Toast.LENGTH_SHORT).show();
                }
            }
        });
        btn_forgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing to reset closes the prompt without running the action.
                dialog.dismiss();
                startActivity(new Intent(MainActivity.this, ForgotPasswordActivity.class));
            }
        });
        dialog.show();
    }

    private void startSurvey() {
        // Looks up the survey whose id Utils.CURRENT_ACTIVE_SURVEY holds; a survey with no
        // questions cannot be started.
        final SurveyItem survey = SurveyApplication.dbHelper.getSurveyItemWithId(Utils.CURRENT_ACTIVE_SURVEY);
        if (survey.getTotalQuestion() == 0) {
            Toast.makeText(this, "There is no active survey with questions", Toast.LENGTH_SHORT).show();
            return;
        }

        final Dialog dialog = new Dialog(this, R.style.ActivityDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_start);

        final EditText edt_name = (EditText) dialog.findViewById(R.id.dialog_start_edt_name);
        final EditText edt_email = (EditText) dialog.findViewById(R.id.dialog_start_edt_email);
        Button btn_start = (Button) dialog.findViewById(R.id.dialog_start_btn_start);

        btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = edt_name.getText().toString().trim();
                String email = edt_email.getText().toString().trim();
                // Checks run in order: the name, then the e-mail only when the survey requires it,
                // then a repeat check only when an e-mail was given. For example, with
                // require-email 0 and a blank e-mail, both e-mail checks pass.
                if (name.equals("")) {
                    Toast.makeText(MainActivity.this, "Please enter your name", Toast.LENGTH_SHORT).show();
                } else if (email.equals("") && survey.getRequireEmail() == 1) {
                    Toast.makeText(MainActivity.this, "Please enter your e-mail", Toast.LENGTH_SHORT).show();
                } else if (!email.equals("") && SurveyApplication.dbHelper.checkEmailAddress(survey.getId(), email)) {
                    Toast.makeText(MainActivity.this, "This e-mail has already answered this survey", Toast.LENGTH_SHORT).show();
                } else {
                    // The dialog stays up on any failed check and closes only here.
                    dialog.dismiss();
                    startActivityForResult(new Intent(MainActivity.this, StartSurveyActivity.class)
                            .putExtra("name", name).putExtra("email", email)
                            .putExtra("survey_id", survey.getId()), REQUEST_START_SURVEY);
                }
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A survey screen that ends without RESULT_OK shows nothing.
        if (requestCode == REQUEST_START_SURVEY && resultCode == RESULT_OK) {
            Toast.makeText(this, "Thank you for taking the survey!", Toast.LENGTH_LONG).show();
        }
    }
}
