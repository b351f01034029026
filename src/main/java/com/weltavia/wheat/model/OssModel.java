/*
 * Five public String fields and no methods; callers read and assign them directly.
 */
package com.weltavia.wheat.model;

/**
 * 上传数据的STS
 */
public class OssModel {
    public String status;
    public String SecurityToken;
    public String AccessKeySecret;
    public String Expiration;
    public String AccessKeyId;
}
