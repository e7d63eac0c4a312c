/*
 * Builds a survey's result screen and two HTML texts in a single pass through onCreateView, using
 * database queries keyed by the survey id and each question id. For each question it adds a
 * divider, the question text and one row per answer, with a percentage bar colored by band. The
 * same loop appends to sb_result (percentages, then the completing users' emails) and to sb_survey
 * (questions and lettered answers only). newInstance packs the survey fields into the arguments
 * that onCreate reads. Email_Result and Email_Survey send whatever text the builders hold.
 */
package com.talbevan.app.survey.result;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talbevan.app.survey.R;
import com.talbevan.app.survey.SurveyApplication;
import com.talbevan.app.survey.adapter.QuestionItem;
import com.talbevan.app.survey.utils.Utils;

import java.util.ArrayList;
import java.util.Vector;

public class ResultFragment extends Fragment{
	private int mSurveyId;
	private String mSurveyName;
	private String mDate;
	private String mDescription;
	private LinearLayout layout_main;
	/**
	 * Survey questions with their answer lists, which drive both the on-screen rows and the
	 * letters in the HTML texts.
	 */
	private Vector<QuestionItem> vector_question;
	private ArrayList<AnswerResultItem> list_answer;
	/**
	 * Count for the question currently being built, reloaded inside the loop and used as the
	 * denominator of each answer's percentage.
	 */
	private int TOTAL_USER_CHOISE;
	private int total;
	/**
	 * One density-independent pixel converted to pixels, used as the divider thickness and as the
	 * unit for divider margins.
	 */
	private int height_line;
	/**
	 * Created once in onCreate and filled by onCreateView, so the email methods see only text
	 * appended by then.
	 */
	private StringBuilder sb_result;
	private StringBuilder sb_survey;
	
	/**
	 * The values go into the arguments bundle under keys that onCreate reads back, so those keys
	 * must stay identical in both places.
	 */
	static ResultFragment newInstance(int id, String name,String date,String des) {
		ResultFragment f = new ResultFragment();
		Bundle args = new Bundle();
		args.putInt("id", id);
		args.putString("name", name);
		args.putString("date", date);
		args.putString("des", des);
		
		f.setArguments(args);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// With no arguments these fall back to 0 and empty strings; with a bundle lacking a key,
		// getString gives null, which the title text would then show.
		mSurveyId = getArguments() != null ? getArguments().getInt("id") : 0;
		mSurveyName = getArguments() != null ? getArguments().getString("name") : "";
		mDate = getArguments() != null ? getArguments().getString("date") : "";
		mDescription = getArguments() != null ? getArguments().getString("des") : "";
		
		// For example, on a screen with density 2.0 this gives 2, so dividers are 2 px tall.
		height_line = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
		sb_result = new StringBuilder();
		sb_survey = new StringBuilder();
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container.
		View v = inflater.inflate(R.layout.layout_result_survey, container, false);
		layout_main = (LinearLayout) v.findViewById(R.id.llayout_main_result);
		
		//add layout title
		LayoutInflater Inflater_Title = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout_title = (LinearLayout) Inflater_Title.inflate(R.layout.layout_title_result, null);
		TextView tv_name = (TextView) layout_title.findViewById(R.id.layout_titleresult_name);
		TextView tv_des = (TextView) layout_title.findViewById(R.id.layout_titleresult_description);
		TextView tv_totaluser = (TextView) layout_title.findViewById(R.id.layout_titleresult_totaluser);
		
		//get total user result
		total = SurveyApplication.dbHelper.getTotalUserResult(mSurveyId);
		
		
		tv_name.setText("Result for " + mSurveyName);
		tv_des.setText("Description: " + mDescription);
		tv_totaluser.setText("Total number of User has completed this Survey : " + total +" users");
		
		layout_main.addView(layout_title);
		vector_question = new Vector<QuestionItem>();
		vector_question = SurveyApplication.dbHelper.getQuestionListResult(mSurveyId);
		
		// These strings are HTML that Html.fromHtml converts to styled text when an email is sent.
		sb_result.append("<b><font size=\"5\"> Summary for Survey : " + mSurveyName + "</font></b><br>");
		sb_result.append("<font size=\"4\"> Description : " + mDescription + "</font><br>");
		sb_result.append("<i>Date created : " + mDate + "</i><br><br>");
		
		sb_survey.append("<b><font size=\"5\"> Survey : " + mSurveyName + "</font></b><br>");
		sb_survey.append("<font size=\"4\"> Description : " + mDescription + "</font><br>");
		sb_survey.append("<i>Date created : " + mDate + "</i><br><br>");
		
		for(int i = 0;i < vector_question.size();i++){
			//add line
			View view_line = new View(getActivity());
            // Divider that spans the width and is one unit tall, with 3 units above and 2 below.
            LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height_line);
            layoutparams.setMargins(0, height_line * 3, 0, height_line * 2);
            view_line.setLayoutParams(layoutparams);
            view_line.setBackgroundColor(getResources().getColor(R.color.gray_dark));
            layout_main.addView(view_line);
			
			//add TextView question
			LayoutInflater layoutInflater1 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			TextView textview_question = (TextView) layoutInflater1.inflate(R.layout.tv_question_result, null);
			textview_question.setText(vector_question.get(i).getQuestion());
			layout_main.addView(textview_question);
			
			sb_result.append("<b>Question " + vector_question.get(i).getQuestion() + "</b><br>");
			sb_survey.append("<b>Question " + vector_question.get(i).getQuestion() + "</b><br>");
			
			//Set Layout for all Result of this Question
			TOTAL_USER_CHOISE = SurveyApplication.dbHelper.getTotal_User_Choise(vector_question.get(i).getQuestionId());
			list_answer = SurveyApplication.dbHelper.getListAnswerResult(vector_question.get(i).getQuestionId());
			
			//Set Layout for list Result for this Question
			for(int j = 0;j < vector_question.get(i).getListAnswer().size();j++){
				//show result
				String answer_result = "&nbsp;&nbsp;&nbsp;" + Utils.KeyAlphabet[j];
				sb_survey.append(answer_result + ". " + vector_question.get(i).getListAnswer().get(j).getAnswerNotkey() + "<br>");
				// Records whether list_answer held a count for this answer, so answers nobody
				// chose still get a 0% row.
				boolean matchAnswerId = false;
				
				LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				LinearLayout convertview = (LinearLayout) layoutInflater.inflate(R.layout.row_item_result, null);
				TextView text_answer = (TextView) convertview.findViewById(R.id.row_item_result_tv_answer);
				TextView text_percent = (TextView) convertview.findViewById(R.id.row_item_result_tv_percent);
				ProgressBar progressbar = (ProgressBar) convertview.findViewById(R.id.row_item_result_progressbar);
				
				text_answer.setText(vector_question.get(i).getListAnswer().get(j).getAnswer());
				// Linear search by answer id; the first match is used and the loop breaks.
				for (int l = 0; l < list_answer.size(); l++) {
					if (list_answer.get(l).getId() == vector_question.get(i).getListAnswer().get(j).getId()) {
						// For example, 3 choices out of 12 gives 25.0, which falls in the 20 to 40
						// band, so the bar is set to 25 and the label reads 25.00%. If the total
						// is 0, float division gives Infinity or NaN, neither of which passes the
						// band tests, so the final branch is taken.
						float percent = ((float) (list_answer.get(l).getTotalChoise()) / TOTAL_USER_CHOISE) * 100;
						// Bands are below 20, 20 to 40, 40 to 60, 60 to 80, and 80 or more, each
						// with its own text color and bar drawable.
						if(percent < 20){
							text_percent.setTextColor(getResources().getColor(R.color.red_dark));
							progressbar.setProgressDrawable(getResources().getDrawable(R.drawable.progressred));
						}
						else if(20 <= percent && percent < 40){
							text_percent.setTextColor(getResources().getColor(R.color.red_orange));
							progressbar.setProgressDrawable(getResources().getDrawable(R.drawable.progressred_orange));
						}
						else if(40 <= percent && percent < 60){
							text_percent.setTextColor(getResources().getColor(R.color.orange_yellow));
							progressbar.setProgressDrawable(getResources().getDrawable(R.drawable.progressorange_yellow));
						}
						else if(60 <= percent && percent < 80){
							text_percent.setTextColor(getResources().getColor(R.color.yellow_green));
							progressbar.setProgressDrawable(getResources().getDrawable(R.drawable.progressyellow_green));
						}
						else{
							text_percent.setTextColor(getResources().getColor(R.color.green_app));
							progressbar.setProgressDrawable(getResources().getDrawable(R.drawable.progressgreen));
						}
						// The cast truncates, so 66.67 sets the bar to 66 while the label still
						// shows two decimals.
						progressbar.setProgress((int) percent);
						// String.format uses the default locale, so the decimal separator can be a
						// comma on some devices.
						String result = String.format("%.2f", percent);
						text_percent.setText(result + "%");
						matchAnswerId = true;
						
						answer_result += " (" + result + " %): ";
						break;
					}
				}
				// No count row for this answer id, so the row shows zero instead of keeping
				// whatever the layout sets by default.
				if (!matchAnswerId) {
					progressbar.setProgress(0);
					text_percent.setText("0.00%");
					
					answer_result += " (0.00 %): ";
				}
				
				// Each summary line ends up as the letter, then the percentage, then the answer
				// text.
				answer_result += vector_question.get(i).getListAnswer().get(j).getAnswerNotkey();
				sb_result.append(answer_result + "<br>");
				layout_main.addView(convertview);
			}
			sb_result.append("<br>");
			sb_survey.append("<br>");
			
			// After the last question, a divider with wider margins (10 units above, 5 below)
			// closes the list.
			if(i == vector_question.size() - 1){
				//add line
				View view_line1 = new View(getActivity());
	            LinearLayout.LayoutParams layoutparams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height_line);
	            layoutparams1.setMargins(0, height_line * 10, 0, height_line * 5);
	            view_line1.setLayoutParams(layoutparams1);
	            view_line1.setBackgroundColor(getResources().getColor(R.color.gray_dark));
	            layout_main.addView(view_line1);
			}
		}
		
		//get list user complete Survey
		ArrayList<String> list_email = SurveyApplication.dbHelper.getUserToEmailResult(mSurveyId);
		sb_result.append("<b><font size=\"5\"> Total number of User has completed this Survey : " + list_email.size() +" users</font></b><br>");
		sb_result.append("<br>");
		
		//view email
		for(int i = 0;i < list_email.size();i++){
			String answer_result = "&nbsp;&nbsp;&nbsp;" + list_email.get(i);
			sb_result.append(answer_result + "<br>");
		}
		return v;
	}
	
	/**
	 * Sends sb_result, meaning the percentages and the email list, as HTML through a share
	 * chooser.
	 */
	public void Email_Result(){
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		// The MIME type limits the chooser to apps that accept text/html; the body goes in
		// EXTRA_TEXT as styled text.
		intent.setType("text/html");
	    intent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(sb_result.toString()));
	    startActivityForResult(Intent.createChooser(intent, "Send Email"), 0);
	}
	
	/**
	 * Sends sb_survey, which holds only the questions and lettered answers, with no percentages or
	 * users.
	 */
	public void Email_Survey(){
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/html");
	    intent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(sb_survey.toString()));
	    startActivityForResult(Intent.createChooser(intent, "Send Email"), 0);
	}
}
