/*
 * Maps a teacher reply: an int status and a data block with the teacher's id, name, avatar, phone
 * number, sex code, and province and city names. Both levels are Parcelable. The outer object
 * writes its status and then the data block as a nested Parcelable, so the pair can cross an
 * Intent or Bundle together.
 */
package com.elmetec.student.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 我的老师 / 按手机号查到的老师（Gson）
 */
public class MyTeacher implements Parcelable {

    private int status;
    private DataBean data;

    /**
     * Leaves status at 0 and data null until they are filled.
     */
    public MyTeacher() {
    }

    protected MyTeacher(Parcel in) {
        status = in.readInt();
        // readParcelable needs a class loader that can see DataBean; a null data written by
        // writeParcelable comes back as null.
        data = in.readParcelable(DataBean.class.getClassLoader());
    }

    public static final Creator<MyTeacher> CREATOR = new Creator<MyTeacher>() {
        @Override
        public MyTeacher createFromParcel(Parcel in) {
            return new MyTeacher(in);
        }

        @Override
        public MyTeacher[] newArray(int size) {
            return new MyTeacher[size];
        }
    };

    public int getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        // writeParcelable records DataBean's class name before its fields, and readParcelable uses
        // that name to find DataBean.CREATOR.
        dest.writeParcelable(data, flags);
    }

    /**
     * Parcelable on its own, so the teacher data can also be passed without the status.
     */
    public static class DataBean implements Parcelable {
        private int teacherId;
        private String name;
        private String avatar;
        private String phoneNumber;
        /**
         * Kept as the raw int code the reply sends.
         */
        private int sex;
        private String provinceName;
        private String cityName;

        /**
         * The order must match writeToParcel: the int id, three strings, the int sex, then two
         * strings. A swap would put strings into ints and shift every later field.
         */
        protected DataBean(Parcel in) {
            teacherId = in.readInt();
            name = in.readString();
            avatar = in.readString();
            phoneNumber = in.readString();
            sex = in.readInt();
            provinceName = in.readString();
            cityName = in.readString();
        }

        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel in) {
                return new DataBean(in);
            }

            @Override
            public DataBean[] newArray(int size) {
                return new DataBean[size];
            }
        };

        public int getTeacherId() {
            return teacherId;
        }

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public int getSex() {
            return sex;
        }

        public String getProvinceName() {
            return provinceName;
        }

        public String getCityName() {
            return cityName;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(teacherId);
            dest.writeString(name);
            dest.writeString(avatar);
            dest.writeString(phoneNumber);
            dest.writeInt(sex);
            dest.writeString(provinceName);
            dest.writeString(cityName);
        }
    }
}
