/*
 * Holds the app's custom push-message permission name as a constant.
 */
package com.weltavia.wheat;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.weltavia.wheat.permission.JPUSH_MESSAGE";
    }
}
