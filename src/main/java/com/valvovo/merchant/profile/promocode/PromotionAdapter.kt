/*
 * Shows a list of ExpertPromo items as RecyclerView rows, each with a description, a code, a date
 * range, a "promotion by" label and an active/paused switch. Row actions go to the
 * PromotionFragment together with the row position: the details link, the edit and delete entries
 * of a popup opened from the dots icon, and switch toggles. The switch handler writes the new
 * disabled flag into the shared list before it tells the fragment. notifyData and
 * notifyItemChangedd replace the list and refresh all rows or one row.
 */
package com.valvovo.merchant.profile.promocode

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.valvovo.merchant.Module.AppConfig.AppConfig
import com.valvovo.merchant.Module.AppConfig.promocode.ExpertPromo
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.DateUtils
import com.valvovo.merchant.appdata.Dependencies

import kotlinx.android.synthetic.main.adapter_promotion.view.*
import kotlinx.android.synthetic.main.layout_item_comments_dots.view.*

class PromotionAdapter(
    private var fragmentManager: PromotionFragment,
    private var arrExpertPromos: ArrayList<ExpertPromo>
) : RecyclerView.Adapter<PromotionAdapter.ViewHolder>() {

    // Replaced by the Dependencies config each time a holder is created, so this default instance
    // only serves until the first row exists.
    var appConfig: AppConfig = AppConfig()

    // Set from the parent in onCreateViewHolder, and showEditDelete later inflates its popup with
    // it.
    private var mContext: Context? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        mContext = parent.context
        appConfig = Dependencies.getConfig(mContext!!)
        val mView = LayoutInflater.from(mContext).inflate(R.layout.adapter_promotion, parent, false)
        return ViewHolder(mView)
    }

    fun notifyData(list: ArrayList<ExpertPromo>) {
        this.arrExpertPromos = list
        notifyDataSetChanged()
    }

    fun notifyItemChangedd(list: ArrayList<ExpertPromo>, position: Int) {
        this.arrExpertPromos = list
        notifyItemChanged(position)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val temp = arrExpertPromos[position]
        holder.itemView.tvPromotionDescription.text = temp.description
        holder.itemView.tvPromoCode.text = temp.promo_code
        // start_datetime and end_datetime must be non-null, because the !! throws otherwise; both
        // are reformatted to "MMM dd, yyyy" and joined with a dash.
        val startDate =
            DateUtils.getApiDateFromate(temp.start_datetime!!, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "MMM dd, yyyy")
        val endDate =
            DateUtils.getApiDateFromate(temp.end_datetime!!, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "MMM dd, yyyy")
        holder.itemView.tvPromoDate.text = "$startDate-$endDate"

        // The popup's edit and delete actions receive the position captured when this row was
        // bound.
        holder.itemView.tvDots.setOnClickListener { showEditDelete(position, holder.itemView.tvDots) }

        // A promoFor of 1 shows listingsLabel; any other value, null included, shows courseSLabel.
        if (temp.promoFor != 1) {
            holder.itemView.promotionTV.text = "${holder.itemView.context.getString(R.string.promotion_by)} ${appConfig.courseSLabel}"
        } else {
            holder.itemView.promotionTV.text = "${holder.itemView.context.getString(R.string.promotion_by)} ${appConfig.listingsLabel}"
        }
        // The tag carries the row position so the listener set in dutyOnOff can find this row's
        // item in the list.
        holder.itemView.dutySwitch.tag = position
        dutyOnOff(holder.itemView, temp.disabled!!)
    }


    //dutyOnOff
    fun dutyOnOff(view: View, isDutyOn: Boolean) {
        // The listener is removed first so that setting isChecked below does not fire
        // activePromoCode as if the user had toggled the switch.
        view.dutySwitch.setOnCheckedChangeListener(null)
        // Checked means active, so disabled=true shows an unchecked switch with the paused
        // background and text.
        view.dutySwitch.isChecked = !isDutyOn
        if (!isDutyOn) {
            view.dutyLL.background = ContextCompat.getDrawable(view.context, R.drawable.duty_on)
            view.dutyTV.text = view.context.getString(R.string.active)
            view.dutyTV.setTextColor(ContextCompat.getColorStateList(view.context, R.color.green))
        } else {
            view.dutyLL.background = ContextCompat.getDrawable(view.context, R.drawable.pausebg)
            view.dutyTV.text = view.context.getString(R.string.paused)
            view.dutyTV.setTextColor(ContextCompat.getColorStateList(view.context, R.color.pause_text));
        }

        view.dutySwitch.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                val position = buttonView.tag as Int
                val promo = arrExpertPromos[position]
                // Turning the switch on gives isChecked=true, which stores disabled=false and then
                // calls activePromoCode(true, position).
                promo.disabled = !isChecked
                arrExpertPromos[position] = promo
                fragmentManager.activePromoCode(isChecked, position)
            }

        })
    }

    override fun getItemCount(): Int {
        return arrExpertPromos.size
    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.tvViewDetails.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    fragmentManager.viewDetail(adapterPosition)
                }
            })
        }
    }

    private fun showEditDelete(position: Int, tvDots: ImageView) {
        // Inflated with no parent so that WRAP_CONTENT sizes the popup to its content.
        val mView = LayoutInflater.from(mContext).inflate(R.layout.layout_item_comments_dots, null, false)
        val popUp = PopupWindow(mView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, false)

        popUp.isTouchable = true
        popUp.isFocusable = true
        // Being focusable and outside-touchable lets a tap outside the popup close it.
        popUp.isOutsideTouchable = true
        popUp.showAsDropDown(tvDots)
        // Each option passes the row position to the fragment and then closes the popup.
        mView.tvEdit.setOnClickListener {
            fragmentManager.editPromoCode(position)
            popUp.dismiss()
        }
        mView.tvDelete.setOnClickListener {
            fragmentManager.deletePromoCode(position)
            popUp.dismiss()
        }

    }
}
