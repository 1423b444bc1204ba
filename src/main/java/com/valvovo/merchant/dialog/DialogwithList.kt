/*
 * Shows a dimmed dialog that cannot be cancelled and lists File entries with single-choice radio
 * selection. show() saves the caller's listener and list, builds the dialog and gives this object
 * to the adapter as its selection listener. The adapter then calls onFileItemSelected, which
 * enables Submit, marks only the tapped item as selected and records its position. onClick passes
 * the list and that position to the caller's listener on Submit, or clears every selection on
 * Discard, and then dismisses. show() must run first, because the other methods use the dialog,
 * scroll view and list it sets up.
 */
package com.valvovo.merchant.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import android.content.Context
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.valvovo.merchant.Module.AppConfig.File
import com.valvovo.merchant.R
import com.valvovo.merchant.adapter.DialogListWithFileRadioButtonAdapter
import com.valvovo.merchant.listeners.OnFileItemSelectedListeners
import com.valvovo.merchant.plugin.LinearLayoutManagerWithSmoothScroller
import java.util.ArrayList

class DialogwithList(var context: Context) : OnFileItemSelectedListeners, View.OnClickListener {
    private var mDialog: Dialog? = null
    private val dimAmount = 0.6f
    private lateinit var onItemCheckedListener: OnFileItemSelectedListeners
    private var mSelectedText = ""
    private lateinit var mDialogWithListAndRadioButtonAdapter: DialogListWithFileRadioButtonAdapter
    private var mSelectedPos = -1
    private lateinit var listItems: ArrayList<File>
    /**
     * Set by show() to the first item already marked selected, and left at 0 when none is marked.
     */
    private var previousCheckedPosi = 0
    private lateinit var scrollView: NestedScrollView

    /**
     * Called by the adapter, which got this object at construction in show(). It restores Submit
     * to full opacity and makes it clickable.
     */
    override fun onFileItemSelected(listOfFiles: ArrayList<File>, position: Int) {
        val btnSubmit = mDialog!!.findViewById<Button>(R.id.dialog_radio_buttons_btn_ok)
        btnSubmit.alpha = 1f
        btnSubmit.isClickable = true
        listItems = listOfFiles
        // Posted so the scroll to the bottom runs after the pending layout pass.
        scrollView.post { scrollView.fullScroll(View.FOCUS_DOWN) }
        // Every flag is cleared before one is set, so exactly one item ends up selected. For
        // example, with item 0 preselected and item 2 tapped, only item 2 stays true.
        for (model in listItems)
            model.isSelected = false
        if (!listItems[position].isSelected)
            listItems[position].isSelected = true

        // Read by Submit and stays -1 until an item is chosen.
        mSelectedPos = position

    }

    @Suppress("KotlinConstantConditions")
    @SuppressLint("NotifyDataSetChanged", "CutPasteId")
    fun show(header: String, listOfFiles: ArrayList<File>?, onItemCheckedListener: OnFileItemSelectedListeners) {
        try {
            this.onItemCheckedListener = onItemCheckedListener
            listItems = listOfFiles!!

            for (i in listItems.indices) {
                if (listItems[i].isSelected) {
                    previousCheckedPosi = i
                    break
                }
            }
            mDialog = Dialog(context)
            mDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            mDialog!!.setContentView(R.layout.dialog_with_list_and_radio_buttons)
            mDialog!!.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            mDialog!!.window!!.attributes.dimAmount = dimAmount
            mDialog!!.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            // Back presses and outside touches are ignored, so the dialog closes only through the
            // two buttons.
            mDialog!!.setCancelable(false)
            mDialog!!.setCanceledOnTouchOutside(false)

            val textViewHeader = mDialog!!.findViewById<TextView>(R.id.dialog_radio_buttons_tv_header)
            val btnCancel = mDialog!!.findViewById<Button>(R.id.dialog_radio_buttons_btn_cancel)
            val btnSubmit = mDialog!!.findViewById<Button>(R.id.dialog_radio_buttons_btn_ok)
            btnSubmit.text = context.getString(R.string.submit)
            btnCancel.text = context.getString(R.string.discard)
            scrollView = mDialog!!.findViewById<View>(R.id.scrollView) as NestedScrollView


            btnSubmit.setOnClickListener(this)
            btnCancel.setOnClickListener(this)

            // Comes after setOnClickListener, which makes the button clickable again. Submit stays
            // disabled at 0.6 alpha until onFileItemSelected runs.
            btnSubmit.isClickable = false
            btnSubmit.alpha = .6f
            val recyclerViewList = mDialog!!.findViewById<RecyclerView>(R.id.dialog_radio_buttons_rv_list)

            recyclerViewList.itemAnimator = DefaultItemAnimator()
            recyclerViewList.layoutManager = LinearLayoutManagerWithSmoothScroller(context)

            // An empty header hides the title view entirely.
            if (header.isEmpty())
                textViewHeader.visibility = View.GONE
            else
                textViewHeader.text = header

            mDialogWithListAndRadioButtonAdapter = DialogListWithFileRadioButtonAdapter(context, this, listItems)
            mDialogWithListAndRadioButtonAdapter.notifyDataSetChanged()

            recyclerViewList.adapter = mDialogWithListAndRadioButtonAdapter

            mDialog!!.show()

        } catch (e: Exception) {
            e.printStackTrace()
        }


    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.dialog_radio_buttons_btn_cancel -> {
                // Discard clears isSelected on every item in the current list before closing, so
                // no choice is kept.
                listItems.indices.forEach { position ->
                    listItems[position].isSelected = false
                }
                mDialog!!.dismiss()


            }

            R.id.dialog_radio_buttons_btn_ok -> {

                // Reports the list with its updated flags, together with the chosen index.
                onItemCheckedListener.onFileItemSelected(listItems, mSelectedPos)
                mDialog!!.dismiss()
            }

        }
    }
}
