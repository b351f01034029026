/*
 * Callback with no arguments, invoked through its single onClick method.
 */
package com.weltavia.wheat.imp;

public interface PermissionsClickListener {
    void onClick();
}
