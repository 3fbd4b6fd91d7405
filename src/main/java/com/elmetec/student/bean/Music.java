/*
 * Holds one audio item (id, title, two playback URLs, a list of phrases and its pay and purchase
 * state) and can be built empty, from a Parcel, or by hand from a JSONObject. The JSON constructor
 * first sets defaults and then runs resolve, whose per-field helpers each read one key and
 * overwrite the default only when a usable value comes back. A missing key's JSONException is
 * printed and swallowed, so the field keeps its default. writeToParcel and the Parcel constructor
 * must move the fields in the same order. Money amounts are kept as strings, not numbers.
 */
package com.elmetec.student.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 音频
 */
public class Music implements Parcelable {

    /**
     * Filled from the "musicId" key in the JSON path; it stays 0 when that key is absent or
     * unusable.
     */
    private int id;
    private String title;
    private String url_slow;
    private String url_common;
    /**
     * The no-arg and JSON constructors start this as an empty list, so callers can iterate it
     * without a null check.
     */
    private ArrayList<Phrase> phrases;
    /**
     * These key names are for Gson; the JSON constructor reads the same keys by hand in
     * resolveIsNeedMoney, resolveMoney, resolveIsBuy and resolveCatalogMoney.
     */
    @SerializedName("mustPay")
    private boolean isNeedMoney;//是否需要鬼币
    @SerializedName("musicGhostMoney")
    private String musicMoney;//本音频所需鬼币
    @SerializedName("payed")
    private boolean isBuy;//是否已购买该音频
    @SerializedName("bookGhostMoney")
    private String catalogMoney;//目录所需鬼币

    /**
     * Defaults make the getters return "0", "" and an empty list instead of null for a freshly
     * made object.
     */
    public Music() {
        isNeedMoney = false;
        musicMoney = "0";
        isBuy = false;
        catalogMoney = "0";
        title = "";
        url_slow = "";
        url_common = "";
        phrases = new ArrayList<>();
    }

    /**
     * The defaults are overwritten by the reads below, which must keep the exact order used in
     * writeToParcel or every later field would be read from the wrong bytes.
     */
    protected Music(Parcel in) {
        isNeedMoney = false;
        musicMoney = "0";
        isBuy = false;
        catalogMoney = "0";
        title = "";
        url_slow = "";
        url_common = "";
        phrases = new ArrayList<>();
        id = in.readInt();
        title = in.readString();
        url_slow = in.readString();
        url_common = in.readString();
        phrases = in.createTypedArrayList(Phrase.CREATOR);
        // Only a byte equal to 1 counts as true, which matches the 1/0 that writeToParcel writes.
        isNeedMoney = in.readByte() == 1;
        isBuy = in.readByte() == 1;
        musicMoney = in.readString();
        catalogMoney = in.readString();
    }

    public static final Creator<Music> CREATOR = new Creator<Music>() {
        @Override
        public Music createFromParcel(Parcel in) {
            return new Music(in);
        }

        @Override
        public Music[] newArray(int size) {
            return new Music[size];
        }
    };

    /**
     * The two booleans are written before the two money strings, and the Parcel constructor reads
     * them in that same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(url_slow);
        dest.writeString(url_common);
        dest.writeTypedList(phrases);
        dest.writeByte((byte) (isNeedMoney ? 1 : 0));
        dest.writeByte((byte) (isBuy ? 1 : 0));
        dest.writeString(musicMoney);
        dest.writeString(catalogMoney);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Defaults are set before resolve so any key that is missing, empty or the text "null" leaves
     * a sensible value behind.
     */
    public Music(JSONObject o) {
        isNeedMoney = false;
        musicMoney = "0";
        isBuy = false;
        catalogMoney = "0";
        title = "";
        url_slow = "";
        url_common = "";
        phrases = new ArrayList<>();
        resolve(o);
    }

    /**
     * The resolvers are independent of each other, so their order does not matter, but each one
     * relies on the defaults set by the constructor.
     */
    private void resolve(JSONObject object) {
        resolveId(object);
        resolveTitle(object);
        resolveUrl_slow(object);
        resolveUrl_common(object);
        resolvePhrases(object);
        resolveMoney(object);
        resolveCatalogMoney(object);
        resolveIsNeedMoney(object);
        resolveIsBuy(object);
    }

    /**
     * getString turns a number into text, so {"musicId":12} gives "12" and then id 12, while a
     * JSON null arrives as the text "null" and is skipped.
     */
    private void resolveId(JSONObject object) {
        String id_ = null;
        try {
            id_ = object.getString("musicId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A value that is present but not an integer, such as "12a", makes parseInt throw
        // NumberFormatException out of the constructor, because only JSONException is caught.
        if (id_ != null && id_.length() > 0 && !"null".equals(id_))
            setId(Integer.parseInt(id_));
    }

    private void resolveTitle(JSONObject object) {
        String title_ = null;
        try {
            title_ = object.getString("musicName");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Example: {"musicName":"null"} leaves title as "" rather than storing the literal word.
        if (title_ != null && title_.length() > 0 && !"null".equals(title_))
            setTitle(title_);
    }

    private void resolveUrl_slow(JSONObject object) {
        String url_slow_ = null;
        try {
            url_slow_ = object.getString("videoSlow");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (url_slow_ != null && url_slow_.length() > 0 && !"null".equals(url_slow_))
            setUrl_slow(url_slow_);
    }

    private void resolveUrl_common(JSONObject object) {
        String url_common_ = null;
        try {
            url_common_ = object.getString("videoCommon");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (url_common_ != null && url_common_.length() > 0 && !"null".equals(url_common_))
            setUrl_common(url_common_);
    }

    /**
     * Replaces the phrase list only when the "phrases" key holds a non-empty array; a missing,
     * non-array or empty value keeps the current list.
     */
    private void resolvePhrases(JSONObject object) {
        JSONArray array = null;
        try {
            array = object.getJSONArray("phrases");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (array != null && array.length() > 0) {
            phrases.clear();
            for (int i = 0; i < array.length(); i++) {
                // optJSONObject returns null for an element that is not an object, and that null
                // is handed to the Phrase constructor as it is.
                JSONObject o_phrase = array.optJSONObject(i);
                Phrase phrase = new Phrase(o_phrase);
                phrases.add(phrase);
            }
            // This stores the same list that was just filled, so the field already pointed at
            // these phrases.
            setPhrases(phrases);
        }
    }

    private void resolveMoney(JSONObject obj) {
        String str = null;
        try {
            str = obj.getString("musicGhostMoney");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (str != null && str.length() > 0 && !"null".equals(str))
            setMusicMoney(str);
    }

    private void resolveCatalogMoney(JSONObject obj) {
        String str = null;
        try {
            str = obj.getString("bookGhostMoney");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (str != null && str.length() > 0 && !"null".equals(str))
            setCatalogMoney(str);
    }

    /**
     * getBoolean throws for a missing or non-boolean value, so the flag ends up false in that
     * case; unlike the string fields, the setter runs every time.
     */
    private void resolveIsNeedMoney(JSONObject obj) {
        boolean isNeed = false;
        try {
            isNeed = obj.getBoolean("mustPay");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setNeedMoney(isNeed);
    }

    private void resolveIsBuy(JSONObject obj) {
        boolean isBuy_ = false;
        try {
            isBuy_ = obj.getBoolean("payed");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setBuy(isBuy_);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl_slow() {
        return url_slow;
    }

    public void setUrl_slow(String url_slow) {
        this.url_slow = url_slow;
    }

    public String getUrl_common() {
        return url_common;
    }

    public void setUrl_common(String url_common) {
        this.url_common = url_common;
    }

    /**
     * Returns the live list, so changes made by a caller are seen by this object and go into the
     * next writeToParcel.
     */
    public ArrayList<Phrase> getPhrases() {
        return phrases;
    }

    public void setPhrases(ArrayList<Phrase> phrases) {
        this.phrases = phrases;
    }

    public boolean isNeedMoney() {
        return isNeedMoney;
    }

    public void setNeedMoney(boolean needMoney) {
        isNeedMoney = needMoney;
    }

    public String getMusicMoney() {
        return musicMoney;
    }

    public void setMusicMoney(String musicMoney) {
        this.musicMoney = musicMoney;
    }

    public boolean isBuy() {
        return isBuy;
    }

    public void setBuy(boolean buy) {
        isBuy = buy;
    }

    public String getCatalogMoney() {
        return catalogMoney;
    }

    public void setCatalogMoney(String catalogMoney) {
        this.catalogMoney = catalogMoney;
    }

}
