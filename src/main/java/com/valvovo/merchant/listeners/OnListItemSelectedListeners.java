package com.valvovo.merchant.listeners;

import java.util.ArrayList;

/**
 * Reports the selected label together with its source list and index into that list.
 */
public interface OnListItemSelectedListeners {
    void onListItemSelected(String item, ArrayList<Object> arrayListCategory, int postion);
}
