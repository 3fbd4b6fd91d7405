/*
 * Copies the string array into a new ArrayList for ItemAdapter; a null array throws in
 * Arrays.asList.
 */
package com.elmetec.student.adapter;

import android.content.Context;

import com.elmetec.student.adapter.popupwindow.ItemAdapter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 弹出框选项适配器：以数组给出选项的 ItemAdapter
 */
public class PopupAdapter extends ItemAdapter {

    public PopupAdapter(Context context, String[] items) {
        super(context, new ArrayList<String>(Arrays.asList(items)));
    }
}
