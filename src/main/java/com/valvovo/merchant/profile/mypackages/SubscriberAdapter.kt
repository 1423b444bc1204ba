/*
 * Binds each SubscriberData record to an inflated my_subscribers row, showing its enrollment date,
 * enroller name and email, package name, and price. The currency symbol is read from Dependencies
 * when row views are created and is put in front of each amount when a row is bound. Callers can
 * swap the backing list through either notifyData overload.
 */
package com.valvovo.merchant.profile.mypackages

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.valvovo.merchant.Module.AppConfig.SubscriberData
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.DateUtils
import com.valvovo.merchant.appdata.Dependencies

import kotlinx.android.synthetic.main.my_subscribers.view.*

class SubscriberAdapter(var arrSubscriberList: ArrayList<SubscriberData>) : RecyclerView.Adapter<SubscriberAdapter.ViewHolder>() {
    private var mContext: Context? = null
    var onClickCall: onClickCallBack? = null
    private var coursesLable: String? =""
    // Stays null until the first row view is created; RecyclerView always creates a holder before
    // binding it, so it is set by bind time.
    private var currencySymbol: String? = null

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        /**
         * The context comes from the RecyclerView parent, and the label and symbol are read again
         * on every view creation, not only once.
         */
        mContext = parent.context

        coursesLable = Dependencies.getConfig(mContext!!).courseSLabel
        currencySymbol = Dependencies.getCurrencySymbol(mContext!!)

        val view = LayoutInflater.from(mContext).inflate(
            R.layout.my_subscribers,
            parent, false
        )

        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return arrSubscriberList.size
    }

    fun notifyData(arrExpertPromos: ArrayList<SubscriberData>) {
        this.arrSubscriberList = arrExpertPromos
        // A full refresh: every visible row is bound again from the new list.
        notifyDataSetChanged()
    }

    fun notifyData(arrExpertPromos: ArrayList<SubscriberData>, position: Int) {
        this.arrSubscriberList = arrExpertPromos
        // The whole list reference is replaced, but only the row at position is bound again; other
        // rows keep what they showed until they are next bound.
        notifyItemChanged(position)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        with(holder.itemView) {
            val pos= position
            val mDayWiseData = arrSubscriberList[pos]

            // enrolledOn must be non-null; it is parsed with the ISO-style input pattern and shown
            // as an abbreviated month, a two-digit day and a four-digit year.
            dateTV.text = DateUtils.getApiDateFromate(mDayWiseData.enrolledOn!!,"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'","MMM dd, yyyy")

            nameTV.text = mDayWiseData.enroller
            emailTv.text = mDayWiseData.enrollerEmail
            planNameTV.text = mDayWiseData.packageName

            // Plain string concatenation, so a symbol "$" and an amount of 25 display as "$25".
            priceTV.text = currencySymbol + mDayWiseData.amount
        }
    }

    interface onClickCallBack
    {
    }

    fun onItemClickCallBack(callBack: onClickCallBack) {
        onClickCall = callBack
    }

}
