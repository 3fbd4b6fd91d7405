/*
 * Holds the string found under the "data" key of a JSON response plus a separate msg string, and
 * carries both across Android Parcels. The JSON constructor fills only data; msg is set only
 * through its setter or a Parcel.
 */
package com.elmetec.student.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class ALIPayAppPayPre implements Parcelable {

    private String data;
    private String msg;
    public ALIPayAppPayPre() {
        super();
    }

    public ALIPayAppPayPre(JSONObject object) {
        resolve(object);
    }

    private void resolve(JSONObject object) {
        resolveData(object);
    }

    /**
     * 解析 data
     *
     * @param object
     */
    private void resolveData(JSONObject object) {
        String data = null;
        try {
            data = object.getString("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // org.json getString turns a JSON null into the text "null", so that text, an empty string
        // or a missing key all leave data at null.
        if (data != null && data.length() > 0 && !"null".equals(data)) {
            setData(data);
        }
    }


    /**
     * Reads data then msg, the same order writeToParcel writes them; swapping either side would
     * swap the two values.
     */
    protected ALIPayAppPayPre(Parcel in) {
        data = in.readString();
        msg = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(data);
        dest.writeString(msg);
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public static final Creator<ALIPayAppPayPre> CREATOR = new Creator<ALIPayAppPayPre>() {
        @Override
        public ALIPayAppPayPre createFromParcel(Parcel in) {
            return new ALIPayAppPayPre(in);
        }

        @Override
        public ALIPayAppPayPre[] newArray(int size) {
            return new ALIPayAppPayPre[size];
        }
    };
}
