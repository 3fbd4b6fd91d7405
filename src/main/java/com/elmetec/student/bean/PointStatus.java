/*
 * Holds a point amount and today's sign flag. It is Serializable so it can go into a Bundle or
 * Intent whole, and its setters let both values change after parsing.
 */
package com.elmetec.student.bean;

import java.io.Serializable;

/**
 * 积分及今日签到状态（Gson）：sign 0 未签，1 已签
 */
public class PointStatus implements Serializable {

    private int sign;
    private int amount;

    public int getSign() {
        return sign;
    }

    public void setSign(int sign) {
        this.sign = sign;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }
}
