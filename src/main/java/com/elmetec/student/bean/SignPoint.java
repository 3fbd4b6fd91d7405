/*
 * Holds sign-in point figures as three int fields, each 0 until it is set, with plain getters and
 * setters. It implements Serializable, so a SignPoint can be passed through Java object
 * serialization.
 */
package com.elmetec.student.bean;

import java.io.Serializable;

public class SignPoint implements Serializable
{
    private int amount;         // 总积分

    private int seriesDay;      // 连续签到天数

    private int plusPoint;

    public int getAmount()
    {
        return amount;
    }

    public void setAmount(int amount)
    {
        this.amount = amount;
    }

    public int getSeriesDay()
    {
        return seriesDay;
    }

    public void setSeriesDay(int seriesDay)
    {
        this.seriesDay = seriesDay;
    }

    public int getPlusPoint()
    {
        return plusPoint;
    }

    public void setPlusPoint(int plusPoint)
    {
        this.plusPoint = plusPoint;
    }
}
