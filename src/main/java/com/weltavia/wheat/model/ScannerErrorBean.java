/*
 * Two public String fields, code and message, and no methods.
 */
package com.weltavia.wheat.model;

public class ScannerErrorBean {
    public String code;
    public String message;
}
