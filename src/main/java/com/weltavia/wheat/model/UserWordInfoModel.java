/*
 * A Serializable holder for five String values: rice, today_rice, month_rice, month_rank and
 * bag_rice. Each is null until set and is returned exactly as stored, so any numeric use needs
 * parsing outside this class.
 */
package com.weltavia.wheat.model;

import java.io.Serializable;

public class UserWordInfoModel implements Serializable {
	private String rice;
	private String today_rice;
	private String month_rice;
	private String month_rank;
	private String bag_rice;
	public String getRice() {
		return rice;
	}
	public void setRice(String rice) {
		this.rice = rice;
	}
	public String getToday_rice() {
		return today_rice;
	}
	public void setToday_rice(String today_rice) {
		this.today_rice = today_rice;
	}
	public String getMonth_rice() {
		return month_rice;
	}
	public void setMonth_rice(String month_rice) {
		this.month_rice = month_rice;
	}
	public String getMonth_rank() {
		return month_rank;
	}
	public void setMonth_rank(String month_rank) {
		this.month_rank = month_rank;
	}
	public String getBag_rice() {
		return bag_rice;
	}
	public void setBag_rice(String bag_rice) {
		this.bag_rice = bag_rice;
	}

}
