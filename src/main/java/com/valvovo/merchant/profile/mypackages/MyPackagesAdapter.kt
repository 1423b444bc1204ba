/*
 * Displays a list of PackagesData entries as cards showing title, price, appointment, session and
 * course counts, creation date, duration and an active/paused switch. onCreateViewHolder reads the
 * labels and currency symbol from Dependencies into fields that onBindViewHolder then uses, so
 * binding depends on a holder having been created first, which RecyclerView guarantees. Flipping a
 * switch writes isActive back into the list item and reports it through onClickCall.onActive,
 * while tapping the edit area reports onEdit. The notifyData overloads swap in a new list and
 * redraw all rows or only one.
 */
package com.valvovo.merchant.profile.mypackages

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.valvovo.merchant.Module.AppConfig.PackagesData
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.DateUtils
import com.valvovo.merchant.appdata.Dependencies

class MyPackagesAdapter(var arrExpertPromos: ArrayList<PackagesData>) :
    RecyclerView.Adapter<MyPackagesAdapter.ViewHolder>() {
    /**
     * Assigned in onCreateViewHolder; onBindViewHolder dereferences it with !!, which holds
     * because RecyclerView always creates a holder before binding it.
     */
    private var mContext: Context? = null
    var onClickCall: onClickCallBack? = null
    private var currencySymbol: String? = null
    private var coursesLable: String = ""
    private var sessionLabel: String = ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        mContext = parent.context
        // Fetched again for every new holder, but all holders share these single fields, so the
        // most recent fetch wins.
        coursesLable = Dependencies.getConfig(mContext!!).courseSLabel
        sessionLabel = Dependencies.getConfig(mContext!!).sessionLabel
        currencySymbol = Dependencies.getCurrencySymbol(mContext!!)
        val view = LayoutInflater.from(mContext).inflate(R.layout.my_package_layout, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = arrExpertPromos.size

    /**
     * Keeps the caller's list reference rather than copying it, so later changes the caller makes
     * to that list show up in the adapter.
     */
    fun notifyData(arrExpertPromos: ArrayList<PackagesData>) {
        this.arrExpertPromos = arrExpertPromos
        notifyDataSetChanged()
    }

    /**
     * Only the given position is redrawn; any other difference in the new list appears only when
     * those rows are rebound.
     */
    fun notifyData(arrExpertPromos: ArrayList<PackagesData>, position: Int) {
        this.arrExpertPromos = arrExpertPromos
        notifyItemChanged(position)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = arrExpertPromos[position]
        holder.itemView.findViewById<TextView>(R.id.packageNameTV).run {
            text = data.title
        }

        // The discount is shown only when it is above zero. For example, a discountPriceDouble of
        // 0.0 and a priceCentsAsDouble of 25.0 falls to the else branch and shows the symbol
        // followed by "25.0", since Kotlin prints a Double with its decimal part.
        if (data.discountPriceDouble > 0) {
            holder.itemView.findViewById<TextView>(R.id.priceTV).run {
                text = currencySymbol + data.discountPriceDouble
            }
        } else {
            holder.itemView.findViewById<TextView>(R.id.priceTV).run {
                text = currencySymbol + data.priceCentsAsDouble
            }
        }
        holder.itemView.findViewById<AppCompatTextView>(R.id.appointmentsTV).run {
            text = "${data.appointmentsCount} ${mContext!!.getString(R.string.appointmnt)}"
        }

        holder.itemView.findViewById<AppCompatTextView>(R.id.groupSessionTv).run {
            text = "${data.sessionsCount} ${sessionLabel}"
        }

        holder.itemView.findViewById<AppCompatTextView>(R.id.coursesTv).run {
            text = "${data.coursesCount} ${coursesLable}"
        }

        holder.itemView.findViewById<TextView>(R.id.createdAt).run {
            // Throws if createdAt is null. Otherwise it reformats the API's ISO-style timestamp
            // into an abbreviated month, day and year.
            text = DateUtils.getApiDateFromate(
                data.createdAt!!,
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                "MMM dd, yyyy"
            )
        }
        holder.itemView.findViewById<AppCompatTextView>(R.id.durationTV).run {
            text =
                holder.itemView.context.getString(R.string.duration) + " " + data.duration + " " + holder.itemView.context.getString(
                    R.string.mins
                )
        }

        // A row is hidden only when the count is exactly 0. A null count or a count of 3 keeps it
        // visible. The duration line is shown or hidden together with the appointments row.
        if (data.appointmentsCount == null || data.appointmentsCount != 0) {
            holder.itemView.findViewById<RelativeLayout>(R.id.rlAppointments).run {
                visibility = View.VISIBLE
            }
            holder.itemView.findViewById<AppCompatTextView>(R.id.durationTV).run {
                visibility = View.VISIBLE
            }
        } else {
            holder.itemView.findViewById<RelativeLayout>(R.id.rlAppointments).run {
                visibility = View.GONE
            }
            holder.itemView.findViewById<AppCompatTextView>(R.id.durationTV).run {
                visibility = View.GONE
            }

        }

        // Uses the same rule as appointments: only an exact 0 hides the group sessions row.
        if (data.sessionsCount == null || data.sessionsCount != 0) {
            holder.itemView.findViewById<RelativeLayout>(R.id.rlGroupSessions).run {
                visibility = View.VISIBLE
            }
        } else {
            holder.itemView.findViewById<RelativeLayout>(R.id.rlGroupSessions).run {
                visibility = View.GONE
            }
        }

        // Here the visibility is set on the course count text itself rather than on a surrounding
        // layout.
        if (data.coursesCount == null || data.coursesCount != 0) {
            holder.itemView.findViewById<AppCompatTextView>(R.id.coursesTv).run {
                visibility = View.VISIBLE
            }
        } else {
            holder.itemView.findViewById<AppCompatTextView>(R.id.coursesTv).run {
                visibility = View.GONE
            }
        }

        // Stores the bind-time position, which the checked-change listener reads back to find the
        // list item to update.
        holder.itemView.findViewById<Switch>(R.id.dutySwitch).tag = position
        activeInActiveStatus(holder.itemView, data.isActive)
    }

    fun activeInActiveStatus(view: View, isDutyOn: Boolean) {
        // The old listener is removed first, so setting isChecked on a recycled view does not fire
        // onActive for a row the user never touched.
        view.findViewById<Switch>(R.id.dutySwitch).setOnCheckedChangeListener(null)
        view.findViewById<Switch>(R.id.dutySwitch).run {
            isChecked = isDutyOn
        }

        if (isDutyOn) {
            view.findViewById<LinearLayout>(R.id.dutyLL).run {
                background =
                    ContextCompat.getDrawable(
                        view.context,
                        R.drawable.duty_on
                    )
            }
            view.findViewById<TextView>(R.id.dutyTV).run {
                text = view.context.getString(R.string.active)
            }
            view.findViewById<TextView>(R.id.dutyTV).run {
                setTextColor(
                    ContextCompat.getColorStateList(
                        view.context,
                        R.color.green
                    )
                )
            }
        } else {
            view.findViewById<LinearLayout>(R.id.dutyLL).run {
                background =
                    ContextCompat.getDrawable(
                        view.context,
                        R.drawable.pausebg
                    )
            }
            view.findViewById<TextView>(R.id.dutyTV).run {
                text = view.context.getString(R.string.paused)
            }
            view.findViewById<TextView>(R.id.dutyTV).run {
                setTextColor(
                    ContextCompat.getColorStateList(
                        view.context,
                        R.color.pause_text
                    )
                )
            }
        }

        view.findViewById<Switch>(R.id.dutySwitch)
            .setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    // Relies on the tag set in onBindViewHolder. This is the position at bind
                    // time, not the holder's current adapter position.
                    val position = buttonView?.tag as Int
                    val data = arrExpertPromos[position]
                    // Mutates the shared item in place; the indexed assignment stores the same
                    // reference back. The host is told afterwards.
                    data.isActive = isChecked
                    arrExpertPromos[position] = data
                    onClickCall?.onActive(isChecked, position)
                }
            })
    }

    /**
     * Has the same effect as assigning onClickCall directly.
     */
    fun onItemClickCallBack(callBack: onClickCallBack) {
        onClickCall = callBack
    }

    /**
     * Declared inner so its click listener can read arrExpertPromos. The listener is attached once
     * per holder and resolves the position at tap time.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.findViewById<RelativeLayout>(R.id.editListing).run {
                setOnClickListener {
                    // adapterPosition is -1 while the item is being removed or the data has just
                    // changed, and a tap at that moment is ignored.
                    val position = adapterPosition
                    if (position != RecyclerView.NO_POSITION) {
                        onClickCall?.onEdit(arrExpertPromos[position])
                    }
                }
            }
        }
    }

    /**
     * Lets the host screen react to edit, activation toggle and delete actions on a package.
     */
    interface onClickCallBack {
        fun onEdit(payoutData: PackagesData)
        fun onActive(isActive: Boolean, position: Int)
        fun onDelete(payoutData: PackagesData, position: Int)
    }
}
