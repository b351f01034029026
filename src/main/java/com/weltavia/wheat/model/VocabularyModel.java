/*
 * Wraps one ArrayList of VocabularyCurveDataModel. The setter keeps the caller's list itself, so
 * later changes to that list show through the getter.
 */
package com.weltavia.wheat.model;

import java.util.ArrayList;

public class VocabularyModel {
	private ArrayList<VocabularyCurveDataModel> vocabulary_curve_data;

	public ArrayList<VocabularyCurveDataModel> getVocabulary_curve_data() {
		return vocabulary_curve_data;
	}

	public void setVocabulary_curve_data(ArrayList<VocabularyCurveDataModel> vocabulary_curve_data) {
		this.vocabulary_curve_data = vocabulary_curve_data;
	}
}
