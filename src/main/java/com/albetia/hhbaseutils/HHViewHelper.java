package com.albetia.hhbaseutils;

import android.view.View;

import com.albetia.utils.tools.ViewHelper;

/**
 * 功能描述：View帮助类（与 com.albetia.utils.tools.ViewHelper 相同，保留旧名称）<br/>
 */
public class HHViewHelper {

    /**
     * 功能描述：在父视图中按id查找子视图<br/>
     *
     * @param parent 父视图
     * @param id     view的id
     * @return view
     */
    public static <T> T getViewByID(View parent, int id) {
        return ViewHelper.getView(parent, id);
    }
}
