/*
 * String helpers: convert and decode each create a new FileUtil and delegate to it.
 */
package com.elmetec.student.util;

/**
 * 文本值工具
 */
public class ValueUtil {

    public String convert(String value) {
        return new FileUtil().convert(value);
    }

    public String decode(String value) {
        return new FileUtil().decode(value);
    }

    /**
     * 值等于 target 时换成 replacement
     */
    public String displace(String value, String target, String replacement) {
        // target must be non-null. For example, displace("0","0","none") gives "none" and
        // displace("5","0","none") gives "5".
        return target.equals(value) ? replacement : value;
    }
}
