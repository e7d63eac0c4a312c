/*
 * Hosts a DSLVFragmentClicks in container_editsurvey in add or edit mode, chosen by the ADDSURVEY
 * intent extra; edit mode also passes the SurveyItem from the surveyItem extra. The fragment is
 * added only on a fresh start, and after recreation the restored fragment is looked up again. The
 * Save menu item hands off to that fragment's Save_Survey, and Up simply finishes.
 */
package com.talbevan.app.survey;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.talbevan.app.survey.adapter.SurveyItem;

public class SurveyActivity extends ActionBarActivity {

    /**
     * Needed by the Save menu item; it is set either when a new fragment is created or, after
     * recreation, by the lookup at the end of onCreate.
     */
    private DSLVFragmentClicks fragment_editsurvey;
    
    private boolean ADDSURVEY = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras must be present; a missing key reads as false, which selects edit mode.
        ADDSURVEY = getIntent().getExtras().getBoolean("ADDSURVEY");
        
        if (!ADDSURVEY) {
            setTitle("Edit Survey");
            setContentView(R.layout.activity_editsurvey);
            SurveyItem survey = (SurveyItem) getIntent().getSerializableExtra("surveyItem");

            // The manager restores an existing fragment on recreation, so adding only when
            // savedInstanceState is null avoids a second copy.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.container_editsurvey, getNewDslvFragment(survey, ADDSURVEY)).commit();
            }
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        } else {
            setTitle("Add Survey");
            setContentView(R.layout.activity_editsurvey);

            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.container_editsurvey, getNewDslvFragment(ADDSURVEY)).commit();
            }
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Without this lookup the field would stay null after recreation and Save would fail.
        if (savedInstanceState != null) {
            fragment_editsurvey = (DSLVFragmentClicks) getSupportFragmentManager().findFragmentById(R.id.container_editsurvey);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.action_save:
                // The fragment does the actual save; the activity only forwards the menu action.
                fragment_editsurvey.Save_Survey();

                result = true;
                break;
            case android.R.id.home:
                finish();

                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Both factory overloads also store the new fragment in fragment_editsurvey before returning
     * it.
     */
    private Fragment getNewDslvFragment(boolean add_survey) {
        fragment_editsurvey = DSLVFragmentClicks.newInstance(add_survey);
        return fragment_editsurvey;
    }

    private Fragment getNewDslvFragment(SurveyItem surveyitem, boolean add_survey) {
        fragment_editsurvey = DSLVFragmentClicks.newInstance(surveyitem, add_survey);
        return fragment_editsurvey;
    }

}
