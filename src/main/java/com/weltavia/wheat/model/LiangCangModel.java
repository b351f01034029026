/*
 * Declares a class with no fields, methods or constructors beyond the implicit default one.
 */
package com.weltavia.wheat.model;

public class LiangCangModel {
}
