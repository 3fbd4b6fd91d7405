/*
 * Parses one catalog entry from JSON, mapping the "bookId", "name" and "cover" keys to id, title
 * and avatar and reading price and paid flag as typed values. The musics list is never filled from
 * JSON; it is set through setMusics or restored from a Parcel. isNeedMoney and getMoney return
 * fixed values, so the parsed flag and price only travel in the Parcel.
 */
package com.elmetec.student.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Catalog implements Parcelable {
    private int id;
    private String title = "";
    private String avatar = "";
    /**
     * Starts empty rather than null, so getMusics is non-null until setMusics or a Parcel replaces
     * it.
     */
    private ArrayList<Music> musics = new ArrayList<>();
    private boolean isNeedMoney = false;

    //课程价格
    private long money = 0;

    public Catalog() {
        super();
    }

    protected Catalog(Parcel in) {
        id = in.readInt();
        title = in.readString();
        avatar = in.readString();
        // Reads the list written by writeTypedList, rebuilding each item through Music.CREATOR; a
        // list written as null comes back null.
        musics = in.createTypedArrayList(Music.CREATOR);
        // The flag is stored as one byte, 1 for true and 0 for false, matching writeToParcel.
        isNeedMoney = in.readByte()==1;
        money = in.readLong();
    }

    public Catalog(JSONObject object) {
        resolve(object);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(avatar);
        // This typed list must stay in the same slot as its createTypedArrayList read: after id,
        // title and avatar, before the flag and money.
        dest.writeTypedList(musics);
        dest.writeByte((byte) (isNeedMoney ? 1 : 0));
        dest.writeLong(money);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 解析
     *
     * @param object
     */
    private void resolve(JSONObject object) {

        //解析 id
        resolveId(object);

        //解析 title
        resolveTitle(object);

        //解析 avatar
        resolveAvatar(object);

        resolveMoney(object);

        resolveIsNeedMoney(object);

    }

    /**
     * 解析id
     *
     * @param object
     */
    private void resolveId(JSONObject object) {
        String id = null;
        try {
            id = object.getString("bookId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (id != null && id.length() > 0 && !"null".equals(id)) {
            // parseInt throws NumberFormatException on a non-numeric value, which the
            // JSONException handler does not catch.
            setId(Integer.parseInt(id));
        }
    }

    /**
     * 解析 title
     *
     * @param object
     */
    private void resolveTitle(JSONObject object) {
        String title = null;
        try {
            title = object.getString("name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (title != null && title.length() > 0 && !"null".equals(title)) {
            setTitle(title);
        }
    }

    /**
     * 解析 avatar
     *
     * @param object
     */
    private void resolveAvatar(JSONObject object) {
        String avatar = null;
        try {
            avatar = object.getString("cover");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (avatar != null && avatar.length() > 0 && !"null".equals(avatar)) {
            setAvatar(avatar);
        }
    }

    private void resolveMoney(JSONObject object) {

        // 50 is kept when "money" is missing or not a number; getLong also accepts numeric
        // strings, so "30" becomes 30.
        long money=50;
        try {
            money = object.getLong("money");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setMoney(money);
    }

    private void resolveIsNeedMoney(JSONObject object) {

        // A missing or non-boolean "isNeedMoney" leaves false; getBoolean also accepts the strings
        // "true" and "false".
        boolean isNeedMoney=false;
        try {
            isNeedMoney = object.getBoolean("isNeedMoney");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setNeedMoney(isNeedMoney);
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

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public ArrayList<Music> getMusics() {
        return musics;
    }

    public void setMusics(ArrayList<Music> musics) {
        this.musics = musics;
    }

    public boolean isNeedMoney() {
        //固定返回需要付费，不使用解析的值
        return true;
    }

    public void setNeedMoney(boolean needMoney) {
        isNeedMoney = needMoney;
    }


    public long getMoney() {
        //固定返回价格，不使用解析的值
        return 50;
    }

    public void setMoney(long money) {
        this.money = money;
    }

    public static final Creator<Catalog> CREATOR = new Creator<Catalog>() {
        @Override
        public Catalog createFromParcel(Parcel in) {
            return new Catalog(in);
        }

        @Override
        public Catalog[] newArray(int size) {
            return new Catalog[size];
        }
    };
}
