/*
 * Turns an object's instance fields into name-value pairs by reflection. getNameValueList walks
 * from the runtime class up through its superclasses, stops before this class, and adds each
 * non-static, non-synthetic field whose value is not null as its String.valueOf text. Subclass
 * fields come before parent fields.
 */
package com.albetia.utils.model;

import org.apache.http.message.BasicNameValuePair;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 可以转成键值对的数据模型, 用于拼接带数组的 post 请求 (GetPostUtils.getDataByPostWithArray).
 * 默认把子类 (及其父类, 到本类为止) 声明的非静态字段按 "字段名 = 字段值" 转出, 值为 null 的字段跳过;
 * 子类可以重写 getNameValueList 自己决定发送哪些数据.
 */
public abstract class AbsNameValueModel {

    public List<BasicNameValuePair> getNameValueList() {
        List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
        Class<?> clazz = getClass();
        // Stopping at AbsNameValueModel or Object keeps this class's own and framework fields out
        // of the list.
        while (clazz != null && clazz != AbsNameValueModel.class && clazz != Object.class) {
            for (Field field : clazz.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Synthetic fields are skipped because they are not fields written in the model's
                // source.
                if (Modifier.isStatic(modifiers) || field.isSynthetic()) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    // setAccessible lets private fields be read; if access still fails, the field
                    // is skipped and the rest continue.
                    Object value = field.get(this);
                    if (value != null) {
                        list.add(new BasicNameValuePair(field.getName(), String.valueOf(value)));
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            clazz = clazz.getSuperclass();
        }
        return list;
    }
}
