/*
 * Shows one row per payout gateway in a RecyclerView, with a gateway logo and either a prompt to
 * add an account or the saved account's details. onBindViewHolder branches on paymentGatewayId
 * twice. The first pass picks the logo and its size and hides the Stripe detail link. The second
 * pass runs only when accountAdded is true and fills the info area for that gateway. Holders are
 * reused across rows, so each ViewHolder records the layout's original logo size and account label
 * once, and every bind resets views from those saved values; taps are forwarded to the listener
 * set with clickCallBackRegister.
 */
package com.valvovo.merchant.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.valvovo.merchant.Module.AppConfig.PayoutModel
import com.valvovo.merchant.R
import com.valvovo.merchant.appdata.Keys
import kotlinx.android.synthetic.main.payout_account.view.*

class AccountAdapter(var payoutList: List<PayoutModel>) : RecyclerView.Adapter<AccountAdapter.ViewHolder>() {
    // Shared by every row's buttons and read with !! at tap time, so a tap before
    // clickCallBackRegister is called throws NullPointerException.
    var onClickCall: onClickCallBack? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.payout_account, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return payoutList.size
    }

    // Replaces the list reference and redraws all rows, because notifyDataSetChanged carries no
    // per-item change information. Click handlers read payoutList at tap time, so they see the new
    // list at once.
    fun notifyData(newList: List<PayoutModel>) {
        this.payoutList = newList
        notifyDataSetChanged()
    }


    // Visibility is set explicitly in each branch because a recycled holder still shows whatever
    // the previous row bound into it.
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val payoutData = payoutList[position]
        holder.itemView.payoutnameTV.text = payoutData.paymentGateway
        // The gateway id picks the logo. Each branch sets the layout params to the holder's original
        // size changed by a fixed amount; for example, a 200-pixel-wide Stripe logo becomes 80 wide and 20 taller.
        if (payoutData.paymentGatewayId == Keys.PAYOUT_METHOD.RAZORPAY) {
            // Razorpay and Payfast keep the layout's own logo size, while PayPal narrows it by 40
            // and Pagar by 100. Starting from baseWidth on every bind keeps repeated binds from
            // shrinking the logo further.
            holder.itemView.imagePaymentIV.background = ContextCompat.getDrawable(holder.itemView.context, R.drawable.razorpay_logo)
            holder.itemView.imagePaymentIV.layoutParams.width = holder.baseWidth
            holder.itemView.imagePaymentIV.layoutParams.height = holder.baseHeight
            holder.itemView.stripDetailTV.visibility = View.GONE
        } else if (payoutData.paymentGatewayId == Keys.PAYOUT_METHOD.PAYPAL) {
            holder.itemView.imagePaymentIV.background = ContextCompat.getDrawable(holder.itemView.context, R.drawable.paypal)
            holder.itemView.imagePaymentIV.layoutParams.width = holder.baseWidth - 40
            holder.itemView.imagePaymentIV.layoutParams.height = holder.baseHeight
            holder.itemView.stripDetailTV.visibility = View.GONE
        } else if (payoutData.paymentGatewayId == Keys.PAYOUT_METHOD.STRIPE) {
            holder.itemView.imagePaymentIV.background = ContextCompat.getDrawable(holder.itemView.context, R.drawable.stripe)
            holder.itemView.imagePaymentIV.layoutParams.width = holder.baseWidth - 120
            holder.itemView.imagePaymentIV.layoutParams.height = holder.baseHeight + 20
            holder.itemView.stripDetailTV.visibility = View.GONE
        } else if (payoutData.paymentGatewayId == Keys.PAYOUT_METHOD.PAGAR) {
            holder.itemView.imagePaymentIV.background = ContextCompat.getDrawable(holder.itemView.context, R.drawable.pagar)
            holder.itemView.imagePaymentIV.layoutParams.width = holder.baseWidth - 100
            holder.itemView.imagePaymentIV.layoutParams.height = holder.baseHeight
            holder.itemView.stripDetailTV.visibility = View.GONE
        }
        else if (payoutData.paymentGatewayId == Keys.PAYOUT_METHOD.PAYFAST) {
            holder.itemView.imagePaymentIV.background = ContextCompat.getDrawable(holder.itemView.context, R.drawable.payfast)
            holder.itemView.imagePaymentIV.layoutParams.width = holder.baseWidth
            holder.itemView.imagePaymentIV.layoutParams.height = holder.baseHeight
            holder.itemView.stripDetailTV.visibility = View.GONE
        }
        else {
            // Unknown gateway ids reset the size but set no logo.
            holder.itemView.imagePaymentIV.layoutParams.width = holder.baseWidth
            holder.itemView.imagePaymentIV.layoutParams.height = holder.baseHeight
            // Every branch of this chain hides stripDetailTV, so the account pass below only has
            // to show it for a pending Stripe account.
            holder.itemView.stripDetailTV.visibility = View.GONE
        }

        // When accountAdded is true, payoutAccountDetails must be non-null for each of the five
        // known gateways, or the !! below throws.
        if (payoutData.accountAdded) {
            holder.itemView.accountCreateViewLL.visibility = View.GONE
            holder.itemView.accountInfoViewLL.visibility = View.VISIBLE
            holder.itemView.editDeleteRL.visibility = View.VISIBLE
            // Razorpay and Stripe restore the layout's label from accountLabel, because Pagar,
            // PayPal and Payfast rows overwrite accountHolderTv and this holder may have shown one
            // of them before.
            if (payoutData.paymentGatewayId == Keys.PAYOUT_METHOD.RAZORPAY) {
                holder.itemView.emailTV.text = payoutData.payoutAccountDetails!!.email
                holder.itemView.accountName.text = payoutData.payoutAccountDetails!!.name
                holder.itemView.stripDetailTV.visibility = View.GONE
                holder.itemView.emailTV.visibility = View.VISIBLE
                holder.itemView.accountName.visibility = View.VISIBLE
                holder.itemView.statusHolder.visibility = View.GONE
                holder.itemView.statusTV.visibility = View.GONE
                holder.itemView.accountHolderTv.text = holder.accountLabel
                // accountNumber must also be non-null; when it is empty accountNumberTV is cleared.
                holder.itemView.accountNumberTV.text = payoutData.payoutAccountDetails!!.accountNumber!!
            } else if (payoutData.paymentGatewayId == Keys.PAYOUT_METHOD.PAGAR) {
                holder.itemView.stripDetailTV.visibility = View.GONE
                holder.itemView.emailTV.visibility = View.GONE
                holder.itemView.accountName.visibility = View.GONE
                holder.itemView.statusHolder.visibility = View.VISIBLE
                holder.itemView.statusTV.visibility = View.VISIBLE
                // Pagar reuses the status label and value pair to show the company name.
                holder.itemView.statusHolder.text = holder.itemView.context.getString(R.string.ful_name_or_company_name)
                holder.itemView.statusTV.text = payoutData.payoutAccountDetails!!.companyName
                holder.itemView.accountHolderTv.text = holder.itemView.context.getString(R.string.pagar_account_id)
                holder.itemView.accountNumberTV.text = payoutData.payoutAccountDetails!!.pagarAccountID
            } else if (payoutData.paymentGatewayId == Keys.PAYOUT_METHOD.PAYPAL) {
                holder.itemView.stripDetailTV.visibility = View.GONE
                holder.itemView.accountName.visibility = View.GONE
                // The match is case-sensitive. A type of "EMAIL" shows the value in emailTV, while
                // "email" or any other type shows the type as a label with the value beside it.
                if (payoutData.payoutAccountDetails!!.type.equals("EMAIL", ignoreCase = false)) {
                    holder.itemView.emailTV.visibility = View.VISIBLE
                    holder.itemView.statusHolder.visibility = View.GONE
                    holder.itemView.statusTV.visibility = View.GONE
                    holder.itemView.emailTV.text = payoutData.payoutAccountDetails!!.value
                } else {
                    holder.itemView.emailTV.visibility = View.GONE
                    holder.itemView.statusHolder.visibility = View.VISIBLE
                    holder.itemView.statusTV.visibility = View.VISIBLE
                    holder.itemView.statusHolder.text = payoutData.payoutAccountDetails!!.type
                    holder.itemView.statusTV.text = payoutData.payoutAccountDetails!!.value
                }
                holder.itemView.accountHolderTv.text = holder.itemView.context.getString(R.string.account_type_)
                // For PayPal the account number field repeats the type.
                holder.itemView.accountNumberTV.text = payoutData.payoutAccountDetails!!.type
            } else if (payoutData.paymentGatewayId == Keys.PAYOUT_METHOD.STRIPE) {
                holder.itemView.emailTV.visibility = View.GONE
                holder.itemView.accountName.visibility = View.VISIBLE
                holder.itemView.statusHolder.visibility = View.VISIBLE
                holder.itemView.statusTV.visibility = View.VISIBLE
                holder.itemView.accountHolderTv.text = holder.accountLabel
                // Stripe also needs stripAccountDetails and accountStatus to be non-null.
                val stripAccountDetails = payoutData.payoutAccountDetails!!
                holder.itemView.statusTV.text = stripAccountDetails.accountStatus
                holder.itemView.accountName.text = stripAccountDetails.stripAccountDetails!!.name
                holder.itemView.accountNumberTV.text = stripAccountDetails.stripAccountDetails!!.accountNumber
                // Only a status exactly equal to "pending" shows the link that fires
                // onStripConnect; "Pending" or any other status keeps it hidden.
                if (stripAccountDetails.accountStatus!! == "pending") holder.itemView.stripDetailTV.visibility = View.VISIBLE else holder.itemView.stripDetailTV.visibility = View.GONE
            } else if (payoutData.paymentGatewayId == Keys.PAYOUT_METHOD.PAYFAST) {
                holder.itemView.accountName.visibility = View.GONE
                holder.itemView.emailTV.visibility = View.GONE
                holder.itemView.statusHolder.visibility = View.GONE
                holder.itemView.statusTV.visibility = View.GONE
                holder.itemView.accountHolderTv.text = holder.itemView.context.getString(R.string.payfast_merchant_id)
                holder.itemView.accountNumberTV.text = payoutData.payoutAccountDetails!!.payfastMerchantId
            }
        } else {
            // Rows without an account show only the create prompt, whose connectTV fires
            // onConnect.
            holder.itemView.accountCreateViewLL.visibility = View.VISIBLE
            holder.itemView.accountInfoViewLL.visibility = View.GONE
            holder.itemView.editDeleteRL.visibility = View.GONE
        }
    }

    // Replaces any earlier listener, since the whole adapter holds a single one.
    fun clickCallBackRegister(callBack: onClickCallBack) {
        onClickCall = callBack
    }

    // Declared inner so its click handlers can reach the adapter's listener and current list.
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Read once, when the holder is built from the freshly inflated layout and before any bind
         * changes the params, so these hold the layout's own logo size.
         */
        val baseWidth: Int = itemView.imagePaymentIV.layoutParams.width
        val baseHeight: Int = itemView.imagePaymentIV.layoutParams.height
        val accountLabel: CharSequence = itemView.accountHolderTv.text
        init {
            // The position is looked up at tap time rather than bind time. NO_POSITION, for
            // example while a row is being removed, skips the call instead of indexing the list.
            itemView.connectTV.setOnClickListener { if (adapterPosition != RecyclerView.NO_POSITION) onClickCall!!.onConnect(payoutList[adapterPosition]) }
            itemView.edit.setOnClickListener { if (adapterPosition != RecyclerView.NO_POSITION) onClickCall!!.onEdit(payoutList[adapterPosition]) }
            itemView.deleteIV.setOnClickListener { if (adapterPosition != RecyclerView.NO_POSITION) onClickCall!!.onDelete(payoutList[adapterPosition]) }
            itemView.stripDetailTV.setOnClickListener { if (adapterPosition != RecyclerView.NO_POSITION) onClickCall!!.onStripConnect(payoutList[adapterPosition]) }
        }
    }

    // Each method receives the PayoutModel of the tapped row.
    interface onClickCallBack {
        fun onConnect(payoutData: PayoutModel)
        fun onEdit(payoutData: PayoutModel)
        fun onDelete(payoutData: PayoutModel)
        fun onStripConnect(payoutData: PayoutModel)
    }

}
