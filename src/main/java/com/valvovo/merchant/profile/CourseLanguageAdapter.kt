/*
 * Shows a list of strings, puts a tick beside the one equal to the currency held by Dependencies,
 * and passes taps on rows without a tick to the OnItemClickListener. The owner supplies the rows
 * through notifyData. The stored currency is read again each time a holder is created, and
 * onBindViewHolder compares each row with it to set the tick. The click handler then reads that
 * tick to decide whether to report the tap.
 */
package com.valvovo.merchant.profile

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvovo.merchant.R
import com.valvovo.merchant.appdata.Dependencies

class CourseLanguageAdapter(internal var onItemClickListener: OnItemClickListener)
    : RecyclerView.Adapter<CourseLanguageAdapter.ViewHolder>() {

    var languagesList: ArrayList<String> = ArrayList()
    /**
     * Both are set in onCreateViewHolder, which runs before any holder is bound, so
     * onBindViewHolder can read currency safely.
     */
    lateinit var mContext: Context
    lateinit var currency:String

    interface OnItemClickListener {
        fun onItemClick(languageModel: String, position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CourseLanguageAdapter.ViewHolder {
        mContext = parent.context
        currency = Dependencies.getCurrency(mContext)
        val sView = LayoutInflater.from(parent.context).inflate(R.layout.language_view, parent, false)
        return ViewHolder(sView)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {

            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {

                    val ivSelected: ImageView = itemView.findViewById(R.id.ivSelected)

                    // Only report clicks on entries that are not already selected
                    if (ivSelected.visibility == View.GONE)
                        onItemClickListener.onItemClick(languagesList[adapterPosition], adapterPosition)

                }
            })
        }
    }

    override fun getItemCount(): Int = languagesList.size

    /**
     * Each position gets its own view type, so a holder is only reused for the same row.
     */
    override fun getItemViewType(position: Int): Int = position

    /**
     * Keeps the given list reference as is; the fragment passes its own list, so the adapter
     * shares that instance.
     */
    fun notifyData(currencyList: ArrayList<String>) {
        languagesList = currencyList
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val languageModel = languagesList[position]

        // The tick needs an exact string match: with "USD" stored, the row "USD" is ticked but
        // "usd" is not.
        if (currency == languageModel) {
            holder.itemView.findViewById<ImageView>(R.id.ivSelected).visibility = View.VISIBLE
        } else
            holder.itemView.findViewById<ImageView>(R.id.ivSelected).visibility = View.GONE

        holder.itemView.findViewById<TextView>(R.id.langName).text = languageModel
        holder.itemView.findViewById<TextView>(R.id.localeName).visibility = View.GONE

    }
}
