/*
 * Holds a title and an answer set. It keeps the raw answer pieces and also builds one display
 * string in which each piece is prefixed with its letter from Utils.KeyAlphabet.
 */
package com.talbevan.app.survey.adapter;

import com.talbevan.app.survey.utils.Utils;

public class AnswerSetsItem {

	private String mTitleAnswer;
	private String mStringAnswer;
	private String[] mParsedAnswerReturn;
	
	public AnswerSetsItem() {
		// initialize string
		mStringAnswer = "";
	}
	
	public void setTitleAnswer(String str) {
		mTitleAnswer = str;
	}
	
	public String getTitleAnswer() {
		return mTitleAnswer;
	}
	
	/**
	 * Splits on "@" and appends each piece as letter + ". " + piece, with a newline between
	 * pieces; for example "x@y" adds KeyAlphabet[0] + ". x\n" + KeyAlphabet[1] + ". y". Each call
	 * appends to the existing text, and there can be no more pieces than KeyAlphabet has entries,
	 * or indexing it throws.
	 */
	public void setAnswer(String str) {
		String[] ret = str.split("@");
		mParsedAnswerReturn = ret;
		
		for (int i = 0; i < ret.length; i++) {
			if(i == ret.length - 1) {
				mStringAnswer += Utils.KeyAlphabet[i]+". "+ret[i];
			} else {
				mStringAnswer += Utils.KeyAlphabet[i]+". "+ret[i]+"\n";
			}
				
		}
		
	}
	
	/**
	 * Builds the same string as the String version but from a ready array, and it also appends
	 * rather than replaces.
	 */
	public void setAnswer(String[] list) {
		mParsedAnswerReturn = list;
		
		for (int i = 0; i < list.length; i++) {
			if(i == list.length - 1) {
				
				mStringAnswer += Utils.KeyAlphabet[i]+". "+list[i];
			} else {
				
				mStringAnswer += Utils.KeyAlphabet[i]+". "+list[i]+"\n";
			}
				
		}
	}
	
	public String getAnswer() {
		return mStringAnswer;
	}
	
	public String[] getArrayAnswerReturn() {
		return mParsedAnswerReturn;
	}
}
