package com.albetia.hhbaseutils;

import com.albetia.utils.tools.SystemUtils;

/**
 * 功能描述：系统相关工具类（旧名称，实现见 com.albetia.utils.tools.SystemUtils）<br/>
 */
public class HHSystemUtils extends SystemUtils {
}
