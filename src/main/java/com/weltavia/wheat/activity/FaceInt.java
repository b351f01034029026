/*
 * Declares two callbacks: appendTextToInputText, taking a string, and deleteSmily, taking none.
 */
package com.weltavia.wheat.activity;

public interface FaceInt {
	
	public abstract void appendTextToInputText(String text);
	
	public abstract void deleteSmily();
}
