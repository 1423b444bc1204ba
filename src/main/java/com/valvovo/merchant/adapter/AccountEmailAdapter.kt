/*
 * Shows a list of SettingModule email entries in a RecyclerView, one row per entry, with the
 * address, a verified or not-verified badge, a notification switch and a delete icon. Switch
 * toggles made by the user and delete taps are passed back to the given SettingFragment, through
 * notificationOnOff and deleteEmilaDialog, along with the row's address. The list is replaced only
 * through notifyData, which redraws every row.
 */
package com.valvovo.merchant.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.valvovo.merchant.Module.AppConfig.SettingModule
import com.valvovo.merchant.R
import com.valvovo.merchant.profile.SettingFragment

class AccountEmailAdapter(
        var mContext: Context,
        private var listingArray: List<SettingModule>?,
        var accountFragment: SettingFragment
) : RecyclerView.Adapter<AccountEmailAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.account_email_layout, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // A null list throws here through the !! operator. Callers must pass a non-null list
        // before the RecyclerView asks for the count, and notifyData(null) would fail on the next
        // layout pass.
        return listingArray!!.size
    }

    /**
     * Swaps the whole list reference instead of merging. notifyDataSetChanged then rebinds every
     * visible row, so each row's listeners are rebuilt against the new list.
     */
    fun notifyData(newList: List<SettingModule>?) {
        listingArray = newList
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.emailID).text = listingArray!![position].address
        if (listingArray!![position].confirmed) {
            holder.itemView.findViewById<TextView>(R.id.confirmationTV).text = mContext.getString(R.string.verified)
            holder.itemView.findViewById<TextView>(R.id.confirmationTV).background =
                    ContextCompat.getDrawable(mContext, R.drawable.verified_bg)
        } else {
            holder.itemView.findViewById<TextView>(R.id.confirmationTV).text = mContext.getString(R.string.not_verified)
            holder.itemView.findViewById<TextView>(R.id.confirmationTV).background =
                    ContextCompat.getDrawable(mContext, R.drawable.not_verified)
        }

        // Only user-initiated toggles are forwarded, not the programmatic setChecked below
        holder.itemView.findViewById<Switch>(R.id.isNotificationSW).setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                // Uses the position captured when the row was bound. After notifyData every row is
                // rebound, so this lookup follows the current list.
                accountFragment.notificationOnOff(listingArray!![position].address, isChecked)
            }
        }

        val s = listingArray!![position].sendNotifications
        holder.itemView.findViewById<Switch>(R.id.isNotificationSW).isChecked = listingArray!![position].sendNotifications
        // A primary email cannot be deleted: its icon is disabled and dimmed to half opacity.
        // Other rows get full opacity back, which is needed because a recycled view keeps whatever
        // alpha the last row bound to it set.
        holder.itemView.findViewById<ImageView>(R.id.deleteEmialIV).isEnabled = !listingArray!![position].isPrimaryEmail
        if (listingArray!![position].isPrimaryEmail){
            holder.itemView.findViewById<ImageView>(R.id.deleteEmialIV).alpha = 0.5f
        }else {
            holder.itemView.findViewById<ImageView>(R.id.deleteEmialIV).alpha = 1f
        }
        holder.itemView.findViewById<ImageView>(R.id.deleteEmialIV).setOnClickListener {
            accountFragment.deleteEmilaDialog(listingArray!![position].address, position)
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


}
