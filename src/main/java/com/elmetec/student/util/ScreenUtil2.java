package com.elmetec.student.util;

import android.app.Activity;
import android.content.Context;

/**
 * 以 Context 构造的 ScreenUtil
 */
public class ScreenUtil2 extends ScreenUtil {

    public ScreenUtil2(Context context) {
        super((Activity) context);
    }
}
