/*
 * Parses one entry from JSON, copying the string keys ghostCash, cash, activityPrice, type and
 * productId into fields that default to "". Each resolver overwrites its default only for a
 * present, non-empty value other than the text "null", and the resolvers share no state, so their
 * order in resolve does not matter. The isCheck flag is never read from JSON; it starts false and
 * changes only through setCheck or a Parcel. All six fields travel through a Parcel in one fixed
 * order.
 */
package com.elmetec.student.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class MoneyList implements Parcelable {

    /**
     * Values stay strings as received, so any numeric formatting or arithmetic is left to callers.
     */
    private String ghostCash = "";
    private String cash = "";
    private String activityPrice = "";
    private String type = "";
    private String productId = "";
    /**
     * Stored in the Parcel as a byte and read back true only for exactly 1.
     */
    private boolean isCheck = false;
    public MoneyList() {
        super();
    }

    /**
     * Reads in the order writeToParcel writes: five strings in field order, then the flag byte;
     * adding a field means adding it at the same spot in both.
     */
    protected MoneyList(Parcel in) {
        ghostCash = in.readString();
        cash = in.readString();
        activityPrice = in.readString();
        type = in.readString();
        productId = in.readString();
        isCheck = in.readByte() == 1;
    }

    public MoneyList(JSONObject object) {
        resolve(object);
    }

    /**
     * 解析
     *
     * @param object
     */
    private void resolve(JSONObject object) {

        //解析 ghostCash
        resolveGhostCash(object);

        resolveCash(object);

        resolveActivityPrice(object);

        resolvetype(object);

        resolveProductId(object);

    }

    private void resolveGhostCash(final JSONObject object) {
        String ghostCash = null;
        try {
            // getString also returns a JSON number as text, e.g. {"ghostCash":6} stores "6"; a
            // missing key is logged and leaves "".
            ghostCash = object.getString("ghostCash");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (ghostCash != null && ghostCash.length() > 0 && !"null".equals(ghostCash)) {
            setGhostCash(ghostCash);
        }
    }

    private void resolveCash(final JSONObject object) {
        String cash = null;
        try {
            cash = object.getString("cash");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (cash != null && cash.length() > 0 && !"null".equals(cash)) {
            setCash(cash);
        }
    }

    private void resolveActivityPrice(final JSONObject object) {
        String activityPrice = null;
        try {
            activityPrice = object.getString("activityPrice");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (activityPrice != null && activityPrice.length() > 0 && !"null".equals(activityPrice)) {
            setActivityPrice(activityPrice);
        }
    }

    /**
     * Any non-empty text is kept, so an unknown type value passes through unchanged.
     */
    private void resolvetype(final JSONObject object) {
        String type = null;
        try {
            type = object.getString("type");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (type != null && type.length() > 0 && !"null".equals(type)) {
            setType(type);
        }
    }

    private void resolveProductId(final JSONObject object) {
        String productId = null;
        try {
            productId = object.getString("productId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Example: {"productId":"null"} and {"productId":""} both leave productId as "", the same
        // as a missing key.
        if (productId != null && productId.length() > 0 && !"null".equals(productId)) {
            setProductId(productId);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ghostCash);
        dest.writeString(cash);
        dest.writeString(activityPrice);
        dest.writeString(type);
        dest.writeString(productId);
        dest.writeByte((byte) (isCheck ? 1 : 0));
    }

    public String getGhostCash() {
        return ghostCash;
    }

    public void setGhostCash(String ghostCash) {
        this.ghostCash = ghostCash;
    }

    public String getCash() {
        return cash;
    }

    public void setCash(String cash) {
        this.cash = cash;
    }

    public String getActivityPrice() {
        return activityPrice;
    }

    public void setActivityPrice(String activityPrice) {
        this.activityPrice = activityPrice;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public static final Creator<MoneyList> CREATOR = new Creator<MoneyList>() {
        @Override
        public MoneyList createFromParcel(Parcel in) {
            return new MoneyList(in);
        }

        @Override
        public MoneyList[] newArray(int size) {
            return new MoneyList[size];
        }
    };
}
