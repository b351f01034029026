/*
 * Screen class that inherits all its behavior from NewBaseActivity, adding nothing.
 */
package com.weltavia.wheat.activity;

public class RecordSuccessActivity extends NewBaseActivity {

}
