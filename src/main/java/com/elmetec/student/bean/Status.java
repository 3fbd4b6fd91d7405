/*
 * Carries a reply's status code and message; the JSONObject constructor reads them with optInt and
 * optString, so a missing status becomes 0 and a missing msg an empty string.
 */
package com.elmetec.student.bean;

import org.json.JSONObject;

/**
 * 接口返回状态：status 为 0 时成功
 */
public class Status {
    private int code;
    private String msg;

    public Status() {
    }

    public Status(JSONObject json) {
        code = json.optInt("status");
        msg = json.optString("msg");
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
