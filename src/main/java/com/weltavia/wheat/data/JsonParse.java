package com.weltavia.wheat.data;

/**
 * @Package com.weltavia.wheat.data
 */
public class JsonParse {
}
