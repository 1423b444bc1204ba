/*
 * Keeps the list given to the constructor and reads the count and the items from it; a null list
 * becomes an empty one. getItem throws for a position outside 0 until getCount. TagFlowLayout
 * calls getView once per shown position.
 */
package com.valvovo.merchant.customView.chipview;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies the tag views of a TagFlowLayout, one per item. In Java so that implementations may
 * declare getView's parameters nullable or not.
 */
public abstract class TagAdapter<T> {
    private final List<? extends T> tagData;

    public TagAdapter(List<? extends T> data) {
        tagData = data == null ? new ArrayList<T>() : data;
    }

    public int getCount() {
        return tagData.size();
    }

    public T getItem(int position) {
        return tagData.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
