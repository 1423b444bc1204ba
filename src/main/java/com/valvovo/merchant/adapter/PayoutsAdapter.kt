/*
 * Shows payout transactions as RecyclerView rows inflated from payout_view. Each row's text fields
 * and status badge are filled from one AllTransaction. The whole list can be swapped through
 * notifyData, which redraws every row. A tap on a row's commission view is passed, with the row's
 * adapter position, to the listener given to setOnItemClickListener, so that listener must be set
 * before rows can be tapped.
 */
package com.valvovo.merchant.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.valvovo.merchant.Module.AppConfig.AllTransaction
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.DateUtils
import com.valvovo.merchant.appdata.Keys
import kotlinx.android.synthetic.main.payout_view.view.*

class PayoutsAdapter(var transactionList: ArrayList<AllTransaction>) :
    RecyclerView.Adapter<PayoutsAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // create a new view
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.payout_view, parent, false)
        return ViewHolder(view!!)
    }

    // Returning the position makes each row its own view type, so a holder is only reused for the
    // same position.
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun getItemCount(): Int {
        return transactionList.size
    }

    // A null list throws here; any non-null list replaces the current one and triggers a full
    // rebind of every row.
    fun notifyData(itemList: ArrayList<AllTransaction>?) {
        transactionList = itemList!!
        notifyDataSetChanged()

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val transData: AllTransaction = transactionList[position]
        holder.itemView.totalTv.text = "${transData.currencySymbol}${transData.formattedTotalAmount}"
        // The commission is shown as a deduction, e.g. symbol "$" and amount "2.50" give "-$2.50".
        holder.itemView.commissionTv.text = "-${transData.currencySymbol}${transData.commisionAmmount}"
        holder.itemView.PayoutTV.text = "${transData.currencySymbol}${transData.formattedPayoutAmount}"
        holder.itemView.emailTV.text = transData.customerEmail
        // transactionDate must be non-null; it is read as an ISO-style UTC timestamp and rewritten
        // as day, month name, year and 12-hour time.
        val date = DateUtils.getApiDateFromate(transData.transactionDate!!, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMM, yyyy, hh:mm aa")
        holder.itemView.dateTV.text = date
        holder.itemView.idTV.text = transData.transactionId.toString()
        // With no else branch, any other gateway id leaves logoTV with whatever text it already
        // had.
        when (transData.paymentGatewayId) {
            Keys.PAYOUT_METHOD.STRIPE -> {
                holder.itemView.logoTV.text = holder.itemView.context.getString(R.string.strip) }
            Keys.PAYOUT_METHOD.RAZORPAY -> {
                holder.itemView.logoTV.text = holder.itemView.context.getString(R.string.razorapy) }
            Keys.PAYOUT_METHOD.PAYPAL -> {
                holder.itemView.logoTV.text = holder.itemView.context.getString(R.string.paypal) }
            Keys.PAYOUT_METHOD.PAGAR -> {
                holder.itemView.logoTV.text = holder.itemView.context.getString(R.string.pagar) }
            Keys.PAYOUT_METHOD.PAYFAST -> {
                holder.itemView.logoTV.text = holder.itemView.context.getString(R.string.payfast) }
            Keys.PAYOUT_METHOD.JAZZCASH -> {
                holder.itemView.logoTV.text = holder.itemView.context.getString(R.string.jazzcash) }
        }
        // Processed payouts get a green badge and all others a blue one.
        if (transData.payoutSuccess) {
            holder.itemView.statusTV.text = holder.itemView.context.getString(R.string.processed)
            holder.itemView.statusTV.backgroundTintList =
                ContextCompat.getColorStateList(holder.itemView.context, R.color.green)
        } else {
            holder.itemView.statusTV.text = holder.itemView.context.getString(R.string.unprocessed)
            holder.itemView.statusTV.backgroundTintList =
                ContextCompat.getColorStateList(holder.itemView.context, R.color.blue)
        }
    }


    inner class ViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {

            // adapterPosition is read at click time, so it reflects the row's current place in the
            // list.
            itemView.commission.setOnClickListener {
                onItemClickListener!!.onInfoClick(adapterPosition)
            }
        }
    }

    // Stays null until setOnItemClickListener is called.
    private var onItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    interface OnItemClickListener {
        fun onInfoClick(position: Int)
    }
}
