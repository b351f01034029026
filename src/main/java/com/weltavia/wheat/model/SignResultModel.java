/*
 * Holds a single public boolean, is_signed, which reads false until assigned.
 */
package com.weltavia.wheat.model;

public class SignResultModel {

    public boolean is_signed;

}
