/*
 * postion indexes the source list when one is given; with a null list, only the label and postion
 * identify the choice.
 */
package com.valvovo.merchant.listeners;

import androidx.annotation.Nullable;

import java.util.ArrayList;

/**
 * Reports the selected label together with its source list and index into that list. Most lists
 * pass no source list (null).
 */
public interface OnListItemSelectedListeners {
    void onListItemSelected(String item, @Nullable ArrayList<Object> arrayListCategory, int postion);
}
