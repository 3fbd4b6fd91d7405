/*
 * Shared integers: the mutable screen size fields read 0 until assigned, and the image load size
 * is fixed.
 */
package com.elmetec.student.constant;

/**
 * 整型常量
 */
public class IntegerConstant {
    /**
     * 屏幕宽高（像素），启动时写入
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * 头像、封面图片加载尺寸
     */
    public static final int OVERRIDE_WIDTH = 200;
    public static final int OVERRIDE_HEIGHT = 200;
}
