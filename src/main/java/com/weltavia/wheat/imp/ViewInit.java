/*
 * Three setup steps an implementer provides, each allowed to throw any Exception.
 */
package com.weltavia.wheat.imp;

public interface ViewInit {
    void initView() throws Exception;
    void initData() throws Exception;
    void initListener() throws Exception;
}
