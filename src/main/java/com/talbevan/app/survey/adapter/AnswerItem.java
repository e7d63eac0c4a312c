/*
 * Serializable holder for one answer: its text, a second text (mAnswerNotKey), its id, its
 * question id, its sort order and its display title, with only plain getters and setters.
 */
package com.talbevan.app.survey.adapter;

import java.io.Serializable;

public class AnswerItem implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized AnswerItem objects readable when the class
	 * changes.
	 */
	private static final long serialVersionUID = -8210238875831256453L;

	private String mAnswer;
	private String mAnswerNotKey;
	private int mId;
	private int mSortOrder;
	private int mQuesionId;
	private String mAnswerTitle;
	
	public AnswerItem() {
	}
	
	public void setAnswerNotKey(String str) {
		mAnswerNotKey = str;
	}
	
	public String getAnswerNotkey() {
		return mAnswerNotKey;
	}
	
	public void setAnswer(String str) {
		mAnswer = str;
	}
	
	public String getAnswer() {
		return mAnswer;
	}
	
	public void setId(int id) {
		mId = id;
	}
	
	public int getId() {
		return mId;
	}
	
	public void setQuestionId(int id) {
		mQuesionId = id;
	}
	
	public int getQuestionId() {
		return mQuesionId;
	}
	
	public void setSortOrder(int id) {
		mSortOrder = id;
	}
	
	public int getSortOrder() {
		return mSortOrder;
	}

	/**
	 * AnswerAdapter sets this again after a delete, so the title follows the item's position in
	 * the list.
	 */
	public void setAnswerTitle(String str) {
		mAnswerTitle = str;
	}

	public String getAnswerTitle() {
		return mAnswerTitle;
	}

}
