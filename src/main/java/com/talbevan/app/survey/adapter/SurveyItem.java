/*
 * Holds one survey's data for the list adapter: its name, id, creation time, question total,
 * active flag, email setting and description. Setting the creation time also caches a formatted
 * date string, which getView displays. The class implements Serializable, so instances can be
 * written with Java serialization.
 */
package com.talbevan.app.survey.adapter;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;

public class SurveyItem implements Serializable {
	
	/**
	 * A fixed serialVersionUID keeps serialized instances readable as long as this value is
	 * unchanged.
	 */
	private static final long serialVersionUID = -7805624088106527317L;
	
	private String mSurveyName;
	private long mDateCreated;
	/**
	 * Cached text, refreshed only by setDateCreated or setStringDateCreate.
	 */
	private String mStringDateCreated;
	private int mRequireEmail;
	private int mId;
	private int mTotalQuestion;
	private boolean mIsActive = false;
	private String mDescription = "";
	
	private boolean mDel = false;
	
	public void setSurveyName(String name) {
		
		mSurveyName = name;
	}
	
	public String getSurveyName() {
		
		return mSurveyName;
	}
	
	public void setDateCreated(long date) {
		
		mDateCreated = date;
		setStringDateCreate(date);
	}
	
	public long getDateCreated() {
		
		return mDateCreated;
	}
	
	public void setStringDateCreate(long date) {
		
		// date is milliseconds since the epoch, formatted in the default locale's default date
		// style.
		mStringDateCreated =  DateFormat.getDateInstance().format(new Date(date)).toString();
	}
	
	public String getStringDateCreated() {
		
		return mStringDateCreated;
	}
	
	public void setRequireEmail(int require) {
		
		mRequireEmail = require;
	}
	
	public int getRequireEmail() {
		
		return mRequireEmail;
	}
	
	
	public void setId(int id) {
		mId = id;
	}
	
	public int getId() {
		return mId;
	}
	
	/**
	 * Returns 0 for every item; the adapter reads getTotalQuestion instead.
	 */
	public int getCountQuestion() {
		return 0;
	}
	
	public void setDelete(boolean del) {
		
		mDel = del;
	}
	
	public boolean getDelete() {
		
		return mDel;
	}
	
	public void setTotalQuestion(int total) {
		mTotalQuestion = total;
	}
	
	public int getTotalQuestion() {
		return mTotalQuestion;
	}
	
	public void setActive(boolean active) {
		mIsActive = active;
	}
	
	public boolean getActive() {
		return mIsActive;
	}
	
	public void setDescription(String des) {
		
		// null is stored as "", and the field starts as "", so getDescription never returns null.
		mDescription = des == null ? "" : des;
	}
	
	public String getDescription() {
		
		return mDescription;
	}
}
