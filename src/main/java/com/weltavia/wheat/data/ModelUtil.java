/*
 * Provides one shared Gson and uses it to parse JSON into a given class. The Gson is built from
 * MyGsonBuilder's settings plus a rule skipping fields annotated with Ignore. JsonUtils serialises
 * with the same instance, so parsing and caching treat fields alike.
 */
package com.weltavia.wheat.data;

import android.text.TextUtils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.weltavia.wheat.model.MyGsonBuilder;
import com.albetia.utils.tools.LoggerUtils;

/**
 * 把服务器返回的 JSON 解析为 Model。
 * 嵌套对象（@InstanceModel 标记的字段）和列表一并解析，@Ignore 标记的字段不参与解析与序列化。
 */
public class ModelUtil {
    private static final String TAG = ModelUtil.class.getSimpleName();

    private static Gson gson;

    /**
     * Built on first use and synchronized so all threads share one instance; newBuilder keeps the
     * base settings and adds the exclusion.
     */
    static synchronized Gson getGson() {
        if (gson == null) {
            gson = new MyGsonBuilder().createGson().newBuilder()
                    .setExclusionStrategies(new ExclusionStrategy() {
                        @Override
                        public boolean shouldSkipField(FieldAttributes f) {
                            return f.getAnnotation(Ignore.class) != null;
                        }

                        @Override
                        public boolean shouldSkipClass(Class<?> clazz) {
                            return false;
                        }
                    })
                    .create();
        }
        return gson;
    }

    /**
     * @param cls     目标类型
     * @param json    JSON 字符串
     * @param showLog 是否打印原始 JSON
     * @return 解析得到的对象；内容为空或格式不符时返回 null
     */
    public static <T> T getModel(Class<T> cls, String json, boolean showLog) {
        if (showLog) {
            LoggerUtils.i(TAG, cls.getSimpleName() + " <- " + json);
        }
        // Blank or whitespace-only JSON returns null before Gson is called.
        if (cls == null || TextUtils.isEmpty(json) || TextUtils.isEmpty(json.trim())) {
            return null;
        }
        try {
            return getGson().fromJson(json, cls);
        } catch (Exception e) {
            LoggerUtils.e(TAG, "parse " + cls.getSimpleName() + " failed: " + e.getMessage());
            return null;
        }
    }
}
