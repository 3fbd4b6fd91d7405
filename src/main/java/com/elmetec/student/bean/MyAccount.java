/*
 * Holds an account balance and a details URL as strings, built empty, from a Parcel, or from a
 * JSONObject. The JSON constructor sets the defaults "0" and "" and then resolve reads "balance"
 * and "detailUrl", keeping a default when the key is missing or empty. Parcel writing and reading
 * use the same two-field order.
 */
package com.elmetec.student.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAccount implements Parcelable {

    private String balance;
    private String detailUrl;

    public MyAccount() {
        balance = "0";
        detailUrl = "";
    }

    /**
     * The defaults are overwritten at once by the two reads, which must stay in the order used by
     * writeToParcel.
     */
    protected MyAccount(Parcel in) {
        balance = "0";
        detailUrl = "";
        balance = in.readString();
        detailUrl = in.readString();
    }

    public static final Creator<MyAccount> CREATOR = new Creator<MyAccount>() {
        @Override
        public MyAccount createFromParcel(Parcel in) {
            return new MyAccount(in);
        }

        @Override
        public MyAccount[] newArray(int size) {
            return new MyAccount[size];
        }
    };

    /**
     * Defaults first, so a JSON object missing either key still yields "0" or "".
     */
    public MyAccount(JSONObject o) {
        balance = "0";
        detailUrl = "";
        resolve(o);
    }

    private void resolve(JSONObject object) {
        resolveBalance(object);
        resolveDetailUrl(object);
    }

    private void resolveBalance(JSONObject object) {
        String balance_ = null;
        try {
            balance_ = object.getString("balance");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only null or "" is skipped here; unlike Music, a JSON null read as the text "null" is
        // not empty and is stored as the balance.
        if (!TextUtils.isEmpty(balance_))
            setBalance(balance_);
    }

    private void resolveDetailUrl(JSONObject object) {
        String url_ = null;
        try {
            url_ = object.getString("detailUrl");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A missing "detailUrl" key leaves the "" default in place.
        if (!TextUtils.isEmpty(url_))
            setDetailUrl(url_);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(balance);
        dest.writeString(detailUrl);
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

}
