/*
 * Carries two Strings side by side and is Serializable, so it can be passed or stored whole.
 */
package com.weltavia.wheat.model;

import java.io.Serializable;

/**
 * 网络请求结果：code 为 HTTP 状态码（字符串，如 "200"、"201"、"204"、"422"），
 * result 为服务器返回的原始内容（JSON 字符串）
 */
public class ParseModel implements Serializable {
    private String code;
    private String result;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    @Override
    public String toString() {
        // Prints the whole result, so a large body produces a long string.
        return "ParseModel{code=" + code + ", result=" + result + "}";
    }
}
