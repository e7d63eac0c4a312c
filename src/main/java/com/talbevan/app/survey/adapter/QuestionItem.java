/*
 * Holds one question: its id, survey id, sort order, text, delete flag and answer list. When the
 * answer list is set, a lettered display string is built once from it for QuestionAdapter to show.
 */
package com.talbevan.app.survey.adapter;

import android.content.Context;

import com.talbevan.app.survey.utils.Utils;

import java.util.ArrayList;

public class QuestionItem {
	private int mId;
	private String mStringQuestion;
	private String mStringAnswer;
	private ArrayList<AnswerItem> ListAnswer;
	private Context mContext;
	private int mSurveyId;
	private int mSortOrder = 0;
	private boolean mDel = false;

	public QuestionItem() {
		mStringAnswer = "";
	}

	/**
	 * Drops the Context reference so the item no longer holds it.
	 */
	public void removeContext() {
		if (mContext != null) {
			mContext = null;
		}
	}

	public void setQuestionId(int id) {
		this.mId = id;
	}

	public int getQuestionId() {
		return mId;
	}

	public void setSortOrder(int id) {
		this.mSortOrder = id;
	}

	public int getSortOrder() {
		return mSortOrder;
	}

	public void setQuestion(String strques) {
		this.mStringQuestion = strques;
	}

	public String getQuestion() {
		return mStringQuestion;
	}

	public void setSurveyId(int id) {
		this.mSurveyId = id;
	}

	public int getSurveyId() {
		return mSurveyId;
	}

	/**
	 * Keeps the list by reference and appends its text to the display string. Setting a second
	 * list adds to the old text instead of replacing it.
	 */
	public void setListAnswer(ArrayList<AnswerItem> arrAnswer) {
		this.ListAnswer = arrAnswer;
		ParseListAnswerToString(arrAnswer);
	}

	public ArrayList<AnswerItem> getListAnswer() {
		return ListAnswer;
	}

	/**
	 * Each answer becomes letter + ". " + text, with newlines between answers; for example two
	 * answers "Yes" and "No" add KeyAlphabet[0] + ". Yes\n" + KeyAlphabet[1] + ". No". There can
	 * be no more answers than KeyAlphabet has entries.
	 */
	public void ParseListAnswerToString(ArrayList<AnswerItem> arrAnswer) {
		for (int i = 0; i < arrAnswer.size(); i++) {
			if (i != arrAnswer.size() - 1)
				mStringAnswer += Utils.KeyAlphabet[i] + ". "
						+ arrAnswer.get(i).getAnswer() + "\n";
			else
				mStringAnswer += Utils.KeyAlphabet[i] + ". "
						+ arrAnswer.get(i).getAnswer();
		}
	}

	public String getAnswerToString() {
		return mStringAnswer;
	}

	/**
	 * A plain flag that starts false; nothing in these classes reads it.
	 */
	public void setDelete(boolean delete) {
		mDel = delete;
	}

	public boolean getDelete() {
		return mDel;
	}

}
