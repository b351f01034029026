/*
 * Callback that receives the dialog and the view clicked inside it.
 */
package com.weltavia.wheat.imp;

import android.app.Dialog;
import android.view.View;

public interface OnOptionDialogClickListener {
    void onClick(Dialog dialog, View v);
}
