/*
 * Holds one student's profile and moves it between a server JSON reply and Android parcels. The
 * no-argument constructor gives every field a default, and the JSON constructor runs it first, so
 * each resolver only overwrites a field when its key is present, readable, not empty and not the
 * text "null"; anything else keeps the default. Province, city and area are never read from JSON
 * and stay as fresh empty objects unless set. The Parcel constructor and writeToParcel must handle
 * the fields in the same order, since the parcel carries no field names.
 */
package com.elmetec.student.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elmetec.student.util.FileUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息类
 *
 */

public class User implements Parcelable {

    /**
     * Not set by the no-argument constructor, so it is 0 until a studentId is parsed or set.
     */
    private int id;         // ID
    private String avatar;  // 头像
    private String name;    // 姓名
    private int gender;     // 性别
    private String birthdy; // 生日

    /**
     * These three are not read by the JSON constructor; they come only from the setters or from a
     * parcel.
     */
    private Province province; // 所在省
    private City city;         // 所在市
    private Area area;         // 所在区

    private int hasTeacher;  // 是否绑定老师
    private String alias;    // 别名
    private String accessToken;
    private String share;
    private String phone;

    /**
     * Defaults for a profile with nothing loaded: empty strings, gender -1, hasTeacher 3 and new
     * empty location objects, so these fields are not null on a fresh User.
     */
    public User() {
        avatar = "";        // 头像
        name = "";        // 姓名
        gender = -1;    // 性别
        birthdy = "";   // 生日
        province = new Province(); // 所在省
        city = new City();         // 所在市
        area = new Area();         // 所在区
        hasTeacher = 3;              // 是否绑定老师
        alias = "";                 // 别名
        accessToken = "";
        share  = "";
        phone =  "";
    }

    public User(JSONObject jsonObject) {
        // this() must run before resolve so that keys missing from the JSON leave the defaults in
        // place instead of null fields.
        this();
        resolve(jsonObject);
    }

    /**
     * Each resolver reads one key and catches its own JSONException, so one missing key does not
     * stop the rest; for example {"studentId":"12","sex":"null"} gives id 12 while gender stays
     * -1.
     */
    private void resolve(JSONObject jsonObject) {
        resolveId(jsonObject);
        resolveAvatar(jsonObject);
        resolveName(jsonObject);
        resolveGender(jsonObject);
        resolveBirthday(jsonObject);
        resolveHasTeacher(jsonObject);
        resolveAlias(jsonObject);
        analysisToken(jsonObject);
        resolveShare(jsonObject);
        resolvePhone(jsonObject);
    }

    private void resolveId(JSONObject jsonObject) {
        String result = null;
        try {
            result = jsonObject.getString("studentId");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (result != null && result.length() > 0 && !"null".equals(result)) {
            // Only JSONException is caught, so a studentId such as "12a" makes parseInt throw
            // NumberFormatException out of the constructor.
            setId(Integer.parseInt(result));
        }
    }

    private void resolveAvatar(JSONObject jsonObject) {
        String result = null;
        try {
            result = jsonObject.getString("avatar");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (result != null && result.length() > 0 && !"null".equals(result)) {
            setAvatar(result);
        }
    }

    private void resolveName(JSONObject jsonObject) {
        String result = null;
        try {
            // decode runs only when the key exists; if getString throws, result stays null and
            // name keeps its default.
            result = new FileUtil().decode(jsonObject.getString("name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (result != null && result.length() > 0 && !"null".equals(result)) {
            setName(result);
        }
    }

    private void resolvePhone(JSONObject jsonObject) {
        String result = null;
        try {
            // Read and decoded the same way as name.
            result = new FileUtil().decode(jsonObject.getString("phone"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (result != null && result.length() > 0 && !"null".equals(result)) {
            setPhone(result);
        }
    }

    private void resolveGender(JSONObject jsonObject) {
        String result = null;
        try {
            result = jsonObject.getString("sex");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (result != null && result.length() > 0 && !"null".equals(result)) {
            setGender(Integer.parseInt(result));
        }
    }

    private void resolveBirthday(JSONObject jsonObject) {
        String result = null;
        try {
            result = jsonObject.getString("birthdy");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (result != null && result.length() > 0 && !"null".equals(result)) {
            setBirthdy(result);
        }
    }

    private void resolveHasTeacher(JSONObject jsonObject) {
        String result = null;
        try {
            result = jsonObject.getString("hasTeacher");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (result != null && result.length() > 0 && !"null".equals(result)) {
            setHasTeacher(Integer.parseInt(result));
        }
    }

    private void resolveAlias(JSONObject jsonObject) {
        // Starts from "" rather than null, so the length check alone covers a missing key;
        // accessToken and share use the same form.
        String result = "";
        try {
            result = jsonObject.getString("alias");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (result.length() > 0 && !"null".equals(result)) {
            setAlias(result);
        }
    }


    private void analysisToken(JSONObject jsonObject) {
        String result = "";
        try {
            result = jsonObject.getString("accessToken");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (result.length() > 0 && !"null".equals(result)) {
            setAccessToken(result);
        }
    }

    private void resolveShare(JSONObject jsonObject) {
        String result = "";
        try {
            result = jsonObject.getString("share");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (result.length() > 0 && !"null".equals(result)) {
            setShare(result);
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or moving a
     * field in one method without the other shifts every later read.
     */
    protected User(Parcel in) {
        id = in.readInt();
        avatar = in.readString();
        name = in.readString();
        gender = in.readInt();
        birthdy = in.readString();
        // Each nested location object is read with its own class loader so the framework can load
        // its class and CREATOR.
        province = in.readParcelable(Province.class.getClassLoader());
        city = in.readParcelable(City.class.getClassLoader());
        area = in.readParcelable(Area.class.getClassLoader());
        hasTeacher = in.readInt();
        alias = in.readString();
        accessToken = in.readString();
        share = in.readString();
        phone = in.readString();
    }

    /**
     * Required by the Parcelable contract; Android uses it to rebuild a User from a parcel and to
     * allocate User arrays.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getBirthdy() {
        return birthdy;
    }

    public void setBirthdy(String birthdy) {
        this.birthdy = birthdy;
    }

    public Province getProvince() {
        return province;
    }

    public void setProvince(Province province) {
        this.province = province;
    }

    public City getCity() {
        return city;
    }

    public void setCity(City city) {
        this.city = city;
    }

    public Area getArea() {
        return area;
    }

    public void setArea(Area area) {
        this.area = area;
    }

    public int getHasTeacher() {
        return hasTeacher;
    }

    public void setHasTeacher(int hasTeacher) {
        this.hasTeacher = hasTeacher;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }


    public String getShare() {
        return share;
    }

    public void setShare(String share) {
        this.share = share;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is passed on unchanged to the nested location parcelables.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(avatar);
        parcel.writeString(name);
        parcel.writeInt(gender);
        parcel.writeString(birthdy);
        parcel.writeParcelable(province, i);
        parcel.writeParcelable(city, i);
        parcel.writeParcelable(area, i);
        parcel.writeInt(hasTeacher);
        parcel.writeString(alias);
        parcel.writeString(accessToken);
        parcel.writeString(share);
        parcel.writeString(phone);
    }
}
