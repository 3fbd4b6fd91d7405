/*
 * Holds the purchase summary for a course list: courses bought and total, remaining and total
 * currency, and whether payment is required and already made. The JSON constructor runs resolve,
 * which reads each key in turn; count keys go through getString and Long.parseLong, while the two
 * flags use getBoolean. A missing key prints its JSONException and leaves the field at 0 or false.
 * writeToParcel and the Parcel constructor move the four longs and then the two flags in one fixed
 * order.
 */
package com.elmetec.student.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicListDetailCommData implements Parcelable {
    public static final Creator<MusicListDetailCommData> CREATOR = new Creator<MusicListDetailCommData>() {
        @Override
        public MusicListDetailCommData createFromParcel(Parcel source) {
            return new MusicListDetailCommData(source);
        }

        @Override
        public MusicListDetailCommData[] newArray(int size) {
            return new MusicListDetailCommData[size];
        }
    };
    /**
     * All four counts are longs that stay 0 unless the JSON or Parcel supplies a value.
     */
    private long hasBuyCourseCount;
    private long remainGhostMoney;
    private long totalGhostMoney;
    private long totalCourseCount;
    private boolean mustPay;
    private boolean payed;

    public MusicListDetailCommData() {
    }

    public long getHasBuyCourseCount() {
        return hasBuyCourseCount;
    }

    public void setHasBuyCourseCount(long hasBuyCourseCount) {
        this.hasBuyCourseCount = hasBuyCourseCount;
    }

    public long getRemainGhostMoney() {
        return remainGhostMoney;
    }

    public void setRemainGhostMoney(long remainGhostMoney) {
        this.remainGhostMoney = remainGhostMoney;
    }

    public long getTotalGhostMoney() {
        return totalGhostMoney;
    }

    public void setTotalGhostMoney(long totalGhostMoney) {
        this.totalGhostMoney = totalGhostMoney;
    }

    public long getTotalCourseCount() {
        return totalCourseCount;
    }

    public void setTotalCourseCount(long totalCourseCount) {
        this.totalCourseCount = totalCourseCount;
    }

    public boolean isMustPay() {
        return mustPay;
    }

    public void setMustPay(boolean mustPay) {
        this.mustPay = mustPay;
    }

    public boolean isPayed() {
        return payed;
    }

    public void setPayed(boolean payed) {
        this.payed = payed;
    }

    /**
     * Unlike Music, there are no explicit defaults here; fields rely on Java's 0 and false until
     * resolve sets them.
     */
    public MusicListDetailCommData(JSONObject o) {
        resolve(o);
    }

    private void resolve(JSONObject object) {
        resolveHasBuyCourseCount(object);
        resolveRemainGhostMoney(object);
        resolveTotalGhostMoney(object);
        resolveTotalCourseCount(object);
        resolveMustPay(object);
        resolvePayed(object);
    }

    /*解析购买课程数*/
    private void resolveHasBuyCourseCount(JSONObject object) {
        String count = null;
        try {
            count = object.getString("hasBuyCourseCount");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Example: {"hasBuyCourseCount":3} reads as "3" and stores 3, while a JSON null reads as
        // "null" and is skipped, leaving 0.
        if (count != null && count.length() > 0 && !"null".equals(count))
            setHasBuyCourseCount(Long.parseLong(count));
    }

    /*解析剩余鬼币数*/
    private void resolveRemainGhostMoney(JSONObject object) {
        String count = null;
        try {
            count = object.getString("remainGhostMoney");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (count != null && count.length() > 0 && !"null".equals(count))
            setRemainGhostMoney(Long.parseLong(count));
    }

    /*解析总共鬼币数*/
    private void resolveTotalGhostMoney(JSONObject object) {
        String count = null;
        try {
            count = object.getString("totalGhostMoney");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (count != null && count.length() > 0 && !"null".equals(count))
            setTotalGhostMoney(Long.parseLong(count));
    }

    /*解析总共课程数*/
    private void resolveTotalCourseCount(JSONObject object) {
        String count = null;
        try {
            count = object.getString("totalCourseCount");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The same empty and "null" checks apply here, so a missing total course count stays 0.
        if (count != null && count.length() > 0 && !"null".equals(count))
            setTotalCourseCount(Long.parseLong(count));
    }

    /*解析是否需要鬼币*/
    private void resolveMustPay(JSONObject object) {
        boolean mustPay = false;
        try {
            // A missing or non-boolean "mustPay" throws, leaving the local false, so the field is
            // set to false in that case.
            mustPay = object.getBoolean("mustPay");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setMustPay(mustPay);
    }

    /*解析是否已购买*/
    private void resolvePayed(JSONObject object) {
        boolean payed = false;
        try {
            payed = object.getBoolean("payed");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The setter runs even when the read failed, storing false.
        setPayed(payed);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Four longs and then two 1/0 bytes; the Parcel constructor reads them back in this same
     * order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.hasBuyCourseCount);
        dest.writeLong(this.remainGhostMoney);
        dest.writeLong(this.totalGhostMoney);
        dest.writeLong(this.totalCourseCount);
        dest.writeByte(this.mustPay ? (byte) 1 : (byte) 0);
        dest.writeByte(this.payed ? (byte) 1 : (byte) 0);
    }

    protected MusicListDetailCommData(Parcel in) {
        this.hasBuyCourseCount = in.readLong();
        this.remainGhostMoney = in.readLong();
        this.totalGhostMoney = in.readLong();
        this.totalCourseCount = in.readLong();
        // Any non-zero byte is read back as true.
        this.mustPay = in.readByte() != 0;
        this.payed = in.readByte() != 0;
    }
}
