/*
 * One questionnaire question with four answer texts, read-only as received. selectedAnswer is the
 * only field with a setter, and it is where the page records the user's choice.
 */
package com.Calvibex.parentApp.entrys;

/**
 * 问卷的一道题及四个选项；selectedAnswer 是本机记下的所选答案
 */
public class SearchinfoDetail {
	private String id;
	private String wj_question;
	private String answer1;
	private String answer2;
	private String answer3;
	private String answer4;
	/**
	 * Null until setSelectedAnswer is called.
	 */
	private String selectedAnswer;

	public String getId() {
		return id;
	}

	public String getWj_question() {
		return wj_question;
	}

	public String getAnswer1() {
		return answer1;
	}

	public String getAnswer2() {
		return answer2;
	}

	public String getAnswer3() {
		return answer3;
	}

	public String getAnswer4() {
		return answer4;
	}

	public String getSelectedAnswer() {
		return selectedAnswer;
	}

	public void setSelectedAnswer(String selectedAnswer) {
		this.selectedAnswer = selectedAnswer;
	}
}
