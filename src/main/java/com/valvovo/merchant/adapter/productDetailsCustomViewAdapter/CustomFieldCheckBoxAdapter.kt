/*
 * Shows a list of strings in a RecyclerView with one row per string, each row inflated from
 * item_checkbox_content and showing its string in tvCheckBoxOptionName.
 */
package com.valvovo.merchant.adapter.productDetailsCustomViewAdapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvovo.merchant.R

class CustomFieldCheckBoxAdapter(var listOfItem: ArrayList<String>?, var mContext: Context) :
    RecyclerView.Adapter<CustomFieldCheckBoxAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, position: Int): ViewHolder {
        val view: View = LayoutInflater.from(mContext).inflate(R.layout.item_checkbox_content, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // listOfItem must be set before the list is laid out, because a null list throws here
        // instead of counting as zero rows.
        return listOfItem!!.size
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // The text view is looked up again on every bind, since ViewHolder holds no view
        // references of its own.
        viewHolder.itemView.findViewById<TextView>(R.id.tvCheckBoxOptionName).text = listOfItem!![position]
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
