/*
 * Shows a modal, non-cancelable dialog with an optional header, a radio-button list and
 * Submit/Discard buttons, either for ListingUnit objects (show) or for plain strings (showList).
 * The class is itself the adapters' OnItemCheckedListener: each row tap comes back to
 * onItemChecked, which enables Submit, leaves only the tapped ListingUnit selected and records its
 * position and text. onClick then reports to the caller's listener: Submit forwards the recorded
 * choice, and Discard restores the selection captured by show() and calls onCancel. show or
 * showList must run first, because the callbacks dereference mDialog, scrollView and the lateinit
 * listener.
 */
package com.valvovo.merchant.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

import com.valvovo.merchant.Module.AppConfig.ListingUnit
import com.valvovo.merchant.R
import com.valvovo.merchant.adapter.DialogListRadioButtonStringAdapter
import com.valvovo.merchant.adapter.DialogListWithRadioButtonAdapter
import com.valvovo.merchant.plugin.LinearLayoutManagerWithSmoothScroller
import com.talreRix.listeners.OnItemCheckedListener

class DialogWithListAndRadioButton(var context: Context) : OnItemCheckedListener, View.OnClickListener {

    /**
     * The caller's listener, assigned by show or showList; a click or check arriving before either
     * call throws because it is lateinit.
     */
    private lateinit var onItemCheckedListener: OnItemCheckedListener
    private var mDialog: Dialog? = null
    private lateinit var mDialogWithListAndRadioButtonAdapter: DialogListWithRadioButtonAdapter
    private lateinit var mDialogWithListAndRadioStringAD: DialogListRadioButtonStringAdapter
    private val dimAmount = 0.6f // Dim level. 0.0 - no dim, 1.0 - completely opaque
    /**
     * The same list object is handed to the adapter, and isSelected flags are set on its elements
     * in place, so the caller's list reflects every check and restore.
     */
    private var listItems: ArrayList<ListingUnit>? = null
    private var listItemsString: ArrayList<String>? = null
    /**
     * Index of the first selected item when show() was called, used by Discard to restore it. It
     * is -1 when nothing was selected.
     */
    private var previousCheckedPosi: Int = -1
    /**
     * Stay -1 and empty until a row is checked; Submit can only be pressed after that, so it
     * normally reports real values.
     */
    private var mSelectedPos = -1
    private var mSelectedText = ""
    private lateinit var scrollView: NestedScrollView

    fun show(
        header: String, listingUnitArrayList: ArrayList<ListingUnit>?,
        onItemCheckedListener: OnItemCheckedListener
    ) {
        try {
            this.onItemCheckedListener = onItemCheckedListener
            // A null list makes this throw, the catch below prints the trace, and no dialog
            // appears, although the listener was already stored.
            listItems = listingUnitArrayList!!
            previousCheckedPosi = -1
            // Keeps the first selected index only, for example flags false, true, true give 1.
            for (i in 0 until listingUnitArrayList.size) {
                if (listItems!![i].isSelected) {
                    previousCheckedPosi = i
                    break
                }
            }
            mDialog = Dialog(context)
            // The transparent background replaces the window's default frame so only the layout's
            // own views are drawn.
            mDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            mDialog!!.setContentView(R.layout.dialog_with_list_and_radio_buttons)
            mDialog!!.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            // The dim amount only takes effect together with FLAG_DIM_BEHIND, added on the next
            // line.
            mDialog!!.window!!.attributes.dimAmount = dimAmount
            mDialog!!.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            // Back presses and outside touches do not close the dialog; only the two buttons
            // dismiss it.
            mDialog!!.setCancelable(false)
            mDialog!!.setCanceledOnTouchOutside(false)
            val tvHeader: TextView = mDialog!!.findViewById(R.id.dialog_radio_buttons_tv_header)
            val btnCancel: Button = mDialog!!.findViewById(R.id.dialog_radio_buttons_btn_cancel)
            val btnOK: Button = mDialog!!.findViewById(R.id.dialog_radio_buttons_btn_ok)
            btnOK.text = context.getString(R.string.submit)
            btnCancel.text = context.getString(R.string.discard)
            scrollView = mDialog!!.findViewById(R.id.scrollView)
            btnOK.setOnClickListener(this)
            btnCancel.setOnClickListener(this)
            // Submit starts faded and unclickable; onItemChecked sets alpha 1 and makes it
            // clickable once a row is picked.
            btnOK.isClickable = false
            btnOK.alpha = 0.6f
            val rvList: RecyclerView = mDialog!!.findViewById(R.id.dialog_radio_buttons_rv_list)
            rvList.itemAnimator = DefaultItemAnimator()
            rvList.layoutManager = LinearLayoutManagerWithSmoothScroller(context)

            // An empty header hides the TextView entirely instead of leaving an empty line.
            if (header.isEmpty()) {
                tvHeader.visibility = View.GONE
            } else {
                tvHeader.text = header
            }

            mDialogWithListAndRadioButtonAdapter =
                DialogListWithRadioButtonAdapter(
                    context,
                    this,
                    listItems!!
                )
            mDialogWithListAndRadioButtonAdapter.notifyDataSetChanged()
            rvList.adapter = mDialogWithListAndRadioButtonAdapter
            mDialog!!.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    fun showList(
        header: String,
        listingUnitArrayList: ArrayList<String>?,
        onItemCheckedListener: OnItemCheckedListener
    ) {
        try {
            this.onItemCheckedListener = onItemCheckedListener
            // listItems and previousCheckedPosi are not reset here, so values left by an earlier
            // show() on the same instance remain visible to onItemChecked and Discard.
            listItemsString = listingUnitArrayList!!

            mDialog = Dialog(context)
            mDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            mDialog!!.setContentView(R.layout.dialog_with_list_and_radio_buttons)
            mDialog!!.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            mDialog!!.window!!.attributes.dimAmount = dimAmount
            mDialog!!.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            mDialog!!.setCancelable(false)
            mDialog!!.setCanceledOnTouchOutside(false)
            val tvHeader: TextView = mDialog!!.findViewById(R.id.dialog_radio_buttons_tv_header)
            val btnCancel: Button = mDialog!!.findViewById(R.id.dialog_radio_buttons_btn_cancel)
            val btnOK: Button = mDialog!!.findViewById(R.id.dialog_radio_buttons_btn_ok)
            btnOK.text = context.getString(R.string.submit)
            btnCancel.text = context.getString(R.string.discard)
            scrollView = mDialog!!.findViewById(R.id.scrollView)
            btnOK.setOnClickListener(this)
            btnCancel.setOnClickListener(this)
            btnOK.isClickable = false
            btnOK.alpha = 0.6f
            val rvList: RecyclerView = mDialog!!.findViewById(R.id.dialog_radio_buttons_rv_list)
            rvList.itemAnimator = DefaultItemAnimator()
            rvList.layoutManager = LinearLayoutManagerWithSmoothScroller(context)
            if (header.isEmpty()) {
                tvHeader.visibility = View.GONE
            } else {
                tvHeader.text = header
            }
            mDialogWithListAndRadioStringAD =
                DialogListRadioButtonStringAdapter(
                    context,
                    this,
                    listItemsString!!
                )
            mDialogWithListAndRadioStringAD.notifyDataSetChanged()
            rvList.adapter = mDialogWithListAndRadioStringAD
            mDialog!!.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onItemChecked(
        listingUnit: ArrayList<ListingUnit>?,
        checkedItemPosition: Int,
        checkedItemText: String,
        isChecked: Boolean
    ) {
        // The button is looked up again from the dialog because show does not keep it in a field.
        val btnOK: Button = mDialog!!.findViewById(R.id.dialog_radio_buttons_btn_ok)
        btnOK.alpha = 1f
        btnOK.isClickable = true
        // A list supplied by the adapter replaces listItems; a null one keeps the current list.
        if (listingUnit != null) {
            listItems = listingUnit
        }
        // Posting defers the scroll until after the pending layout, then moves the scroll view to
        // its bottom.
        scrollView.post { scrollView.fullScroll(View.FOCUS_DOWN) }

        if (listItems != null) {
            // Clearing every flag before setting the tapped one keeps a single selection, for
            // example tapping index 2 in true, false, false gives false, false, true. A position
            // outside the list throws here, and nothing catches it.
            for (i in listItems!!.indices) {
                listItems!![i].isSelected = false
            }
            if (!listItems!![checkedItemPosition].isSelected) {
                listItems!![checkedItemPosition].isSelected = true
            }
        }
        mSelectedPos = checkedItemPosition
        mSelectedText = checkedItemText
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Discard puts back the selection captured when show ran, tells the caller through
            // onCancel, and closes the dialog.
            R.id.dialog_radio_buttons_btn_cancel -> {
                if (listItems != null) {
                    for (i in listItems!!.indices) {
                        listItems!![i].isSelected = false
                    }
                    // Restores the row that was selected when the dialog opened. If nothing was
                    // selected then, previousCheckedPosi is -1 and no row is marked.
                    if (previousCheckedPosi >= 0) {
                        listItems!![previousCheckedPosi].isSelected = true
                    }
                    listItems = listItems
                    // In string-only mode listItems is null, so this callback is skipped and the
                    // dialog just closes.
                    onItemCheckedListener.onCancel(listItems!!)
                }
                mDialog!!.dismiss()
            }
            R.id.dialog_radio_buttons_btn_ok -> {
                if (listItems != null) {
                    // Submit forwards the last checked position and text with isChecked true,
                    // passing null as the list when no ListingUnit list is held.
                    onItemCheckedListener.onItemChecked(
                        listItems,
                        mSelectedPos, mSelectedText, true
                    )
                } else {
                    onItemCheckedListener.onItemChecked(null, mSelectedPos, mSelectedText, true)
                }
                mDialog!!.dismiss()
            }
        }
    }

    /**
     * Nothing needs to happen when an adapter reports a cancel; only the caller's listener
     * receives onCancel, from the Discard branch.
     */
    override fun onCancel(listItems: ArrayList<ListingUnit>) {}
}
