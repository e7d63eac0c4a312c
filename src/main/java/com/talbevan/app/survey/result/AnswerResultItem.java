/*
 * Pairs an answer id with a count that ResultFragment divides by the question's total to get that
 * answer's percentage.
 */
package com.talbevan.app.survey.result;

public class AnswerResultItem {
	private int mId;
	private int mTotalChoise;
	
	public void setId(int id){
		mId = id;
	}
	
	public int getId(){
		return mId;
	}
	
	public void setTotalChoise(int i){
		mTotalChoise = i;
	}
	
	public int getTotalChoise(){
		return mTotalChoise;
	}
}
