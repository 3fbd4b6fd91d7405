/*
 * Holds an account balance taken as text from the "data" key of a JSON response and carries it
 * across Parcels. getBalance turns an unset or empty balance into "0", so callers always get a
 * string.
 */
package com.elmetec.student.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MoneyBalance implements Parcelable {

    private String balance;
    public MoneyBalance() {
        super();
    }

    public MoneyBalance(JSONObject object) {
        resolve(object);
    }
    private void resolve(JSONObject object) {
        resolveBalance(object);
    }

    /**
     * 获取余额
     *
     * @param object
     */
    private void resolveBalance(JSONObject object) {
        String balance = null;
        try {
            balance = object.getString("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A missing key, "" or the text "null" leaves balance null, which getBalance then reports
        // as "0".
        if (balance != null && balance.length() > 0 && !"null".equals(balance)) {
            setBalance(balance);
        }
    }


    protected MoneyBalance(Parcel in) {
        balance = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(balance);
    }

    public String getBalance() {
        // TextUtils.isEmpty covers both null and "", so a balance parsed from {"data":null} reads
        // back as "0", while "12.5" is returned unchanged.
        return TextUtils.isEmpty(balance)?"0":balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public static final Creator<MoneyBalance> CREATOR = new Creator<MoneyBalance>() {
        @Override
        public MoneyBalance createFromParcel(Parcel in) {
            return new MoneyBalance(in);
        }

        @Override
        public MoneyBalance[] newArray(int size) {
            return new MoneyBalance[size];
        }
    };
}
