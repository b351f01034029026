package com.weltavia.wheat.view.wheelview;

import com.albetia.utils.tools.DensityUtils;

/**
 * dp / px / sp 换算工具：与 {@link DensityUtils} 相同
 */
public class DensityUtil extends DensityUtils {
}
