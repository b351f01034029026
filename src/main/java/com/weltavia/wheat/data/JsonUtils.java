/*
 * Serialises a model with ModelUtil's shared Gson, so Ignore-annotated fields are skipped; null
 * gives "".
 */
package com.weltavia.wheat.data;

/**
 * Model 转 JSON（用于缓存），与 ModelUtil 的解析规则一致
 */
public class JsonUtils {

    public static String objectToJson(Object object) {
        if (object == null) {
            return "";
        }
        return ModelUtil.getGson().toJson(object);
    }
}
