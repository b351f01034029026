/*
 * Mutable global statics: an endian flag that starts false, and two paths that stay null until
 * assigned.
 */
package com.weltavia.wheat.music.merge.com.Tool.Global;

public class Variable {
    public static boolean isBigEnding = false;//BigEnding等于android native模式is a little-endian。

    public static String StorageDirectoryPath;
    public static String ErrorFilePath;
}
