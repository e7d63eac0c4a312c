/*
 * Hosts ResultFragment in container_result, passing it survey fields read from the launching
 * intent. The activity routes the action bar's email item to a popup menu that offers to send
 * either the result summary or the survey text. resultFragment is set when the fragment is created
 * or, after re-creation, looked up from the fragment manager, so the popup handlers can call its
 * email methods.
 */
package com.talbevan.app.survey.result;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuItem;

import com.talbevan.app.survey.R;

public class ResultSurveyActivity extends ActionBarActivity{
	
	private String StringDateCreated;
	private String SurveyName;
	private String Description;
	private int SurveyId;
	private ResultFragment resultFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_main_result);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Result");
		
		// getExtras() is null when the intent carries no extras, which would throw here; a missing
		// string key yields null.
		SurveyId = getIntent().getExtras().getInt("SurveyId");
		SurveyName = getIntent().getExtras().getString("SurveyName");
		StringDateCreated = getIntent().getExtras().getString("DateCreated");
		Description = getIntent().getExtras().getString("Description");
		
		// The fragment is added only on a fresh start; on re-creation the fragment manager
		// restores it, and adding another would stack a second one.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container_result, getNewResultFragment(SurveyId,SurveyName,StringDateCreated,Description)).commit();
		} else {
			// the fragment is restored by the fragment manager, keep a reference to it
			resultFragment = (ResultFragment) getSupportFragmentManager().findFragmentById(R.id.container_result);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main_result, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
			
		case R.id.menu_result_email:
			// The popup anchors to the view that the action bar shows for this menu item.
			ShowPopUpMenu(R.id.menu_result_email);
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Keeps the reference that the popup handlers use to reach the fragment.
	 */
	private Fragment getNewResultFragment(int id, String name,String date,String des) {
		resultFragment = ResultFragment.newInstance(id, name, date, des);
		return resultFragment;
	}
	
	/*
	 * Show PopUp Menu
	 */
	private void ShowPopUpMenu(int id) {
		PopupMenu popup = new PopupMenu(this, findViewById(id));
		popup.getMenuInflater().inflate(R.menu.menu_emailresult, popup.getMenu());
		// Each choice calls the matching email method on the fragment, and the handler reports the
		// click as handled.
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.menu_result_email_result:
					resultFragment.Email_Result();
					break;
				case R.id.menu_result_email_survey:
					resultFragment.Email_Survey();
					break;
				}
				return true;
			}
		});
		popup.show();
	}
}
