/*
 * Public fields: a long current_date, an int max_days and a list of Long dates.
 */
package com.weltavia.wheat.model;

import java.util.List;

public class SignModel {

    public long current_date;

    public int max_days;

    public List<Long> signature_date;
}
