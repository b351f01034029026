/*
 * Describes one smiley set as an int array of resources plus, for emoji sets, shortcut and meaning
 * strings and horizontal and vertical counts. The constructor chosen fixes the type. The
 * array-only constructor marks an image set and the other two mark an emoji set. The no-argument
 * constructor leaves type at 0, which matches neither constant, and type has no setter.
 */
package com.weltavia.wheat.Smileyutils;

/**
 * 对应于一套表情
 */
public class YWIMSmiley {
	// 表情类型
	/** 人脸表情*/
	public static final int SMILEY_TYPE_EMOJI = 1;
	/** 三方表情，小图片*/
	public static final int SMILEY_TYPE_IMAGE = 2;
	
	private int[] smileyResArray;
	private String[] shortCuts;
	private String[] meanings;
	private int horizontalCount;//水平数量
	private int verticalCount;//垂直数量
	private int type;//表情类型
	/**
	 * Stays 0 until setIndicatorIconResId is called, because no constructor sets it.
	 */
	private int indicatorIconResId;
	
	public YWIMSmiley(){}
	
	/**
	 * 人脸表情
	 * @param smileyResArray
	 * @param shortCuts
	 * @param meanings
	 */
	public YWIMSmiley(int[] smileyResArray, String[] shortCuts,
			String[] meanings) {
		super();
		this.smileyResArray = smileyResArray;
		this.shortCuts = shortCuts;
		this.meanings = meanings;
		// Emoji sets built this way default to 5 across by 4 down, giving 20 cells.
		this.horizontalCount = 5;
		this.verticalCount = 4;
		this.type = SMILEY_TYPE_EMOJI;
	}
	
	/**
	 * 人脸表情
	 * @param smileyResArray
	 * @param shortCuts
	 * @param meanings
	 * @param horizontalCount
	 * @param verticalCount
	 */
	public YWIMSmiley(int[] smileyResArray, String[] shortCuts,
			String[] meanings, int horizontalCount, int verticalCount) {
		super();
		this.smileyResArray = smileyResArray;
		this.shortCuts = shortCuts;
		this.meanings = meanings;
		this.horizontalCount = horizontalCount;
		this.verticalCount = verticalCount;
		this.type = SMILEY_TYPE_EMOJI;
	}
	
	public YWIMSmiley(int[] smileyResArray){
		super();
		this.smileyResArray = smileyResArray;
		// Image sets get no shortcuts or meanings, and both counts stay 0 unless the setters are
		// called afterwards.
		this.type = SMILEY_TYPE_IMAGE;
	}
	
	public int[] getSmileyResArray() {
		return smileyResArray;
	}
	public void setSmileyResArray(int[] smileyResArray) {
		this.smileyResArray = smileyResArray;
	}
	public String[] getShortCuts() {
		return shortCuts;
	}
	public void setShortCuts(String[] shortCuts) {
		this.shortCuts = shortCuts;
	}
	public String[] getMeanings() {
		return meanings;
	}
	public void setMeanings(String[] meanings) {
		this.meanings = meanings;
	}	
	public int getHorizontalCount() {
		return horizontalCount;
	}

	public void setHorizontalCount(int horizontalCount) {
		this.horizontalCount = horizontalCount;
	}

	public int getVerticalCount() {
		return verticalCount;
	}

	public void setVerticalCount(int verticalCount) {
		this.verticalCount = verticalCount;
	}

	public int getType() {
		return type;
	}

	/**
	 * @return 表情标题底部的logo
	 */
	public int getIndicatorIconResId() {
		return indicatorIconResId;
	}
	/**
	 * @param indicatorIconResId 表情标题底部的logo
	 */
	public void setIndicatorIconResId(int indicatorIconResId) {
		this.indicatorIconResId = indicatorIconResId;
	}	
}
