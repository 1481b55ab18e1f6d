/*
 * Holds the text of one recipe message; content has a getter only.
 */
package com.Calvibex.parentApp.entrys;

/**
 * 一条食谱短信（GetSmsRecipe）
 */
public class Food2 {
	private String content;

	public String getContent() {
		return content;
	}
}
