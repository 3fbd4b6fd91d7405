/*
 * Holds one catalog entry's data and a list of nested MyMusic entries, and carries both across
 * Android Parcels. writeToParcel writes the fields in a fixed order and then passes the music list
 * to writeTypedList, which calls each MyMusic.writeToParcel in turn. The protected Parcel
 * constructor reads the fields back in that same order and rebuilds the list through
 * MyMusic.CREATOR. The two sides share nothing but that order, so a field added to one side must
 * be added at the same position in the other.
 */
package com.elmetec.student.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class MyCatalog implements Parcelable
{
    private long bookId;
    private String name;
    private String cover;
    /**
     * Kept as the String it was given; nothing here parses it as a number.
     */
    private String ghostMoney;
    private boolean mustPay;            // 教材是否需要付费才能访问
    private boolean payed;              // 是否付费过
    private long totalCourseCount;      // 总课程
    private long totalNeedPaidCourseCount;
    /**
     * Can be null when it was never set or when a null list was parcelled; getMusics hides this
     * from callers.
     */
    private ArrayList<MyMusic> musics;

    public long getBookId()
    {
        return bookId;
    }

    public void setBookId(long bookId)
    {
        this.bookId = bookId;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getCover()
    {
        return cover;
    }

    public void setCover(String cover)
    {
        this.cover = cover;
    }

    public String getGhostMoney()
    {
        return ghostMoney;
    }

    public void setGhostMoney(String ghostMoney)
    {
        this.ghostMoney = ghostMoney;
    }

    public boolean isMustPay()
    {
        return mustPay;
    }

    public void setMustPay(boolean mustPay)
    {
        this.mustPay = mustPay;
    }

    public boolean isPayed()
    {
        return payed;
    }

    public void setPayed(boolean payed)
    {
        this.payed = payed;
    }

    public ArrayList<MyMusic> getMusics()
    {
        // When the field is null, a fresh empty list is returned but not stored, so items added to
        // it are lost; call setMusics to attach a list that stays.
        return musics == null ? new ArrayList<MyMusic>() : musics;
    }

    public void setMusics(ArrayList<MyMusic> musics)
    {
        this.musics = musics;
    }

    public long getTotalCourseCount()
    {
        return totalCourseCount;
    }

    public void setTotalCourseCount(long totalCourseCount)
    {
        this.totalCourseCount = totalCourseCount;
    }

    public long getTotalNeedPaidCourseCount()
    {
        return totalNeedPaidCourseCount;
    }

    public void setTotalNeedPaidCourseCount(long totalNeedPaidCourseCount)
    {
        this.totalNeedPaidCourseCount = totalNeedPaidCourseCount;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(this.bookId);
        dest.writeString(this.name);
        dest.writeString(this.cover);
        dest.writeString(this.ghostMoney);
        // Each boolean goes over as one byte, 1 for true and 0 for false; the reader treats any
        // non-zero byte as true.
        dest.writeByte(this.mustPay ? (byte) 1 : (byte) 0);
        dest.writeByte(this.payed ? (byte) 1 : (byte) 0);
        dest.writeLong(this.totalCourseCount);
        dest.writeLong(this.totalNeedPaidCourseCount);
        // writeTypedList records a null list as a length of -1, and createTypedArrayList turns
        // that back into null, so musics can arrive as null.
        dest.writeTypedList(this.musics);
    }

    public MyCatalog()
    {
    }

    protected MyCatalog(Parcel in)
    {
        // Reads must mirror writeToParcel exactly: a long, three strings, two flag bytes, two
        // longs, then the list. A read that is out of step gives wrong values to every later
        // field.
        this.bookId = in.readLong();
        this.name = in.readString();
        this.cover = in.readString();
        this.ghostMoney = in.readString();
        this.mustPay = in.readByte() != 0;
        this.payed = in.readByte() != 0;
        this.totalCourseCount = in.readLong();
        this.totalNeedPaidCourseCount = in.readLong();
        this.musics = in.createTypedArrayList(MyMusic.CREATOR);
    }

    /**
     * Android needs this public static CREATOR field to rebuild MyCatalog objects and arrays from
     * a Parcel.
     */
    public static final Creator<MyCatalog> CREATOR = new Creator<MyCatalog>()
    {
        public MyCatalog createFromParcel(Parcel source)
        {
            return new MyCatalog(source);
        }

        public MyCatalog[] newArray(int size)
        {
            return new MyCatalog[size];
        }
    };

    /**
     * One music item inside a catalog, parcelled field by field with its own CREATOR so that the
     * enclosing typed list can be rebuilt element by element.
     */
    public static final class MyMusic implements Parcelable
    {
        private int musicId;
        /**
         * The string fields start out empty, but setters and readString can still put null in
         * them.
         */
        private String musicName = "";
        private String video = "";
        private String musicGhostMoney = "";
        private boolean mustPay;
        private boolean payed;

        public MyMusic()
        {

        }

        public int getMusicId()
        {
            return musicId;
        }

        public void setMusicId(int musicId)
        {
            this.musicId = musicId;
        }

        public String getMusicName()
        {
            return musicName;
        }

        public void setMusicName(String musicName)
        {
            this.musicName = musicName;
        }

        public String getVideo()
        {
            return video;
        }

        public void setVideo(String video)
        {
            this.video = video;
        }

        public String getMusicGhostMoney()
        {
            return musicGhostMoney;
        }

        public void setMusicGhostMoney(String musicGhostMoney)
        {
            this.musicGhostMoney = musicGhostMoney;
        }

        public boolean isMustPay()
        {
            return mustPay;
        }

        public void setMustPay(boolean mustPay)
        {
            this.mustPay = mustPay;
        }

        public boolean isPayed()
        {
            return payed;
        }

        public void setPayed(boolean payed)
        {
            this.payed = payed;
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            // The order is an int, three strings, then two flag bytes; the Parcel constructor
            // below reads in exactly this order.
            dest.writeInt(this.musicId);
            dest.writeString(this.musicName);
            dest.writeString(this.video);
            dest.writeString(this.musicGhostMoney);
            dest.writeByte(this.mustPay ? (byte) 1 : (byte) 0);
            dest.writeByte(this.payed ? (byte) 1 : (byte) 0);
        }

        protected MyMusic(Parcel in)
        {
            this.musicId = in.readInt();
            this.musicName = in.readString();
            this.video = in.readString();
            this.musicGhostMoney = in.readString();
            this.mustPay = in.readByte() != 0;
            this.payed = in.readByte() != 0;
        }

        public static final Creator<MyMusic> CREATOR = new Creator<MyMusic>()
        {
            public MyMusic createFromParcel(Parcel source)
            {
                return new MyMusic(source);
            }

            public MyMusic[] newArray(int size)
            {
                return new MyMusic[size];
            }
        };
    }
}
