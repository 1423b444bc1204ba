/*
 * Callback contract for a checkable ListingUnit list: onItemChecked fires once per toggle with the
 * item's position, text and new state, and onCancel hands the list back.
 */
package com.talreRix.listeners;

import com.valvovo.merchant.Module.AppConfig.ListingUnit;

import java.util.ArrayList;

/**
 * Reports a toggle of one item along with the whole list and its state.
 */
public interface OnItemCheckedListener {
    void onItemChecked(
            ArrayList<ListingUnit> listingUnit,
            int checkedItemPosition,
            String checkedItemText,
            boolean isChecked
    );

    void onCancel(ArrayList<ListingUnit> listItems);
}
