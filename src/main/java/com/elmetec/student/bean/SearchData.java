/*
 * Holds the outcome of one search as two lists, books and music entries linked to a book; both
 * start empty rather than null and each setter replaces its list whole.
 */
package com.elmetec.student.bean;

import java.util.ArrayList;

/**
 * 一次搜索的教材与曲目结果
 */
public class SearchData {

    private ArrayList<Book> books = new ArrayList<>();
    private ArrayList<MusicWithBook> mbList = new ArrayList<>();

    public ArrayList<Book> getBooks() {
        return books;
    }

    public void setBooks(ArrayList<Book> books) {
        this.books = books;
    }

    public ArrayList<MusicWithBook> getMbList() {
        return mbList;
    }

    public void setMbList(ArrayList<MusicWithBook> mbList) {
        this.mbList = mbList;
    }
}
