/*
 * Maps a status code to a message by range: 0 first, then below 200000, then below 500000, and
 * anything higher goes through ClientUtil.serverError.
 */
package com.elmetec.student.util;

/**
 * 状态码对应的提示文字，与 ClientUtil.getError 相同，不会为空
 */
public class MsgUtil {

    public static String getMsg(int status) {
        if (status == 0) {
            return "成功";
        } else if (status < 200000) {
            // Any nonzero code below 200000 takes this branch, negative codes included, and only
            // 100100 gets the update-required text.
            return status == 100100 ? "更新最新版本才能使用该功能" : "有新版本发布";
        } else if (status < 500000) {
            return "请求失败";
        }
        return ClientUtil.serverError(status);
    }
}
