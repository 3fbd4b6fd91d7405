/*
 * Pairs one Music0 entry with its Book so both can pass through a single Parcel. Each is written
 * as a nested Parcelable, music first and book second.
 */
package com.elmetec.student.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MusicWithBook implements Parcelable {

    private Music0 music;
    private Book book;

    /**
     * Both parts start as empty objects, so getters on a new instance are not null.
     */
    public MusicWithBook() {
        music = new Music0();
        book = new Book();
    }

    /**
     * The Parcel constructor reads music and then book, matching writeToParcel, and uses each
     * class's loader to rebuild it.
     */
    protected MusicWithBook(Parcel in) {
        music = in.readParcelable(Music0.class.getClassLoader());
        book = in.readParcelable(Book.class.getClassLoader());
    }

    public static final Creator<MusicWithBook> CREATOR = new Creator<MusicWithBook>() {
        @Override
        public MusicWithBook createFromParcel(Parcel in) {
            return new MusicWithBook(in);
        }

        @Override
        public MusicWithBook[] newArray(int size) {
            return new MusicWithBook[size];
        }
    };

    public Music0 getMusic() {
        return music;
    }

    public void setMusic(Music0 music) {
        this.music = music;
    }

    public Book getBook() {
        return book;
    }

    public void setBook(Book book) {
        this.book = book;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(music, flags);
        dest.writeParcelable(book, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
