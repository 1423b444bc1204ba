/*
 * Shows a list of Lessons in a RecyclerView, one lesson_item_view row each, with a title, a
 * number-or-quiz badge and a length label. onCreateViewHolder saves the parent's context, which
 * onBindViewHolder needs for strings and tint colors, so a holder must be created before any bind.
 * Row taps pass through each ViewHolder's listener to the ItemCallBack registered at that moment.
 */
package com.valvovo.merchant.profile

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.valvovo.merchant.Module.AppConfig.CoursesDetail
import com.valvovo.merchant.Module.AppConfig.Lessons
import com.valvovo.merchant.R
import kotlinx.android.synthetic.main.lesson_item_view.view.*

class LessonAdapter(
    var allProductList: ArrayList<com.valvovo.merchant.Module.AppConfig.Lessons>,
    var courseDetail: CoursesDetail,
) : RecyclerView.Adapter<LessonAdapter.ViewHolder>() {
    private var clickCalBack: ItemCallBack? = null
    // Stays null until the first onCreateViewHolder; the !! reads in onBindViewHolder throw if a
    // bind comes before that.
    private var mContext: Context? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        mContext = parent.context
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.lesson_item_view, parent, false)
        )
    }

    // Keeps the passed list itself rather than a copy, so later changes to it appear on the next
    // bind; notifyDataSetChanged rebinds every row.
    fun notifyData(allProductList: ArrayList<Lessons>) {
        this.allProductList = allProductList
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return allProductList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = allProductList[position]

        // Type 0 and 2 show the lesson number, every other type (including none) is shown as a quiz
        if (allProductList[position].lessonType == 0) {
            holder.itemView.countTV.text = item.lessonNo.toString()
            holder.itemView.countTV.backgroundTintList = ContextCompat.getColorStateList(mContext!!, R.color.lesson_color)
            // For example, a length of "10:00" gives the video_ string, a dash, then "10:00".
            holder.itemView.lessonCountTV.text = mContext!!.getString(R.string.video_) + "-" +item.length
        } else if (allProductList[position].lessonType == 2) {
            holder.itemView.countTV.text = item.lessonNo.toString()
            holder.itemView.countTV.backgroundTintList = ContextCompat.getColorStateList(mContext!!, R.color.lesson_color)
            holder.itemView.lessonCountTV.text = item.length
        } else {
            holder.itemView.countTV.text = mContext!!.getString(R.string.q_)
            holder.itemView.countTV.backgroundTintList = ContextCompat.getColorStateList(mContext!!, R.color.quiz_color)
            holder.itemView.lessonCountTV.text = item.length
        }
        holder.itemView.nameTV.text = item.title
    }


    /**
     * Item click
     */

    interface ItemCallBack {
        fun onClickItem(position: Int)
    }

    fun onItemClickCallBack(callBack: ItemCallBack) {
        this.clickCalBack = callBack
    }

    fun getClickCalBack(): ItemCallBack? {
        return clickCalBack
    }

    // Writes the same field as onItemClickCallBack, but also accepts null, which makes row taps do
    // nothing.
    fun setClickCalBack(clickCalBack: ItemCallBack?) {
        this.clickCalBack = clickCalBack
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // adapterPosition is read at tap time, so it gives the row's current place;
                    // while the row is being removed it can be NO_POSITION (-1), which is passed
                    // on unchanged.
                    if (clickCalBack != null) clickCalBack!!.onClickItem(adapterPosition)
                }
            })
        }
    }

}
