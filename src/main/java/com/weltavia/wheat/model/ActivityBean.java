/*
 * Two public string fields, rice and message, with no methods or logic.
 */
package com.weltavia.wheat.model;

public class ActivityBean {

    public String rice;
    public String message;
}
