/*
 * Lists courses as RecyclerView rows, each showing the title, the content, optional rating and
 * enrollment texts, a draft label or rating row, and a picture loaded with Glide. Tapping a row's
 * container passes that course's id to the fragment's goDetailPage. The context passed in is
 * replaced by the parent's context when views are created, and string lookups and Glide use it.
 * Every bind looks its views up again with findViewById.
 */
package com.valvovo.merchant.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.valvovo.merchant.Module.AppConfig.Courses
import com.valvovo.merchant.R
import com.valvovo.merchant.profile.CoursesFragment

import java.util.ArrayList

class CoursesAdapter(private var mContext: Context, internal var coursesList: ArrayList<Courses>, internal var frgmentManager: CoursesFragment) : RecyclerView.Adapter<CoursesAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The later getString and Glide calls in onBindViewHolder use this context.
        mContext = parent.context
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_courses, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return coursesList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.tvCourseTitle).text = coursesList[position].courseTitle
        holder.itemView.findViewById<TextView>(R.id.tvCourseContent).text = coursesList[position].courseContent

        // The !! throws if starRating is null, and a zero or negative rating hides the text. A
        // rating of 4 with reviewsCount 12 shows as "4.0 (12)".
        if (coursesList[position].starRating!! <= 0){
            holder.itemView.findViewById<AppCompatTextView>(R.id.ratingTV).visibility = View.GONE
        }else{
            holder.itemView.findViewById<AppCompatTextView>(R.id.ratingTV).visibility = View.VISIBLE
            holder.itemView.findViewById<AppCompatTextView>(R.id.ratingTV).text = "${coursesList[position].starRating!!.toFloat()} (${coursesList[position].reviewsCount})"
        }



        // The !! throws on a null count. A count of 3 shows as "3" followed by the enrolled
        // string.
        if (coursesList[position].enrolledCount!! <= 0){
            holder.itemView.findViewById<AppCompatTextView>(R.id.tvEnrolled).visibility = View.GONE
        }else{
            holder.itemView.findViewById<AppCompatTextView>(R.id.tvEnrolled).visibility = View.VISIBLE
            holder.itemView.findViewById<AppCompatTextView>(R.id.tvEnrolled).text = "${coursesList[position].enrolledCount} ${mContext.getString(R.string.enrolled)}"
        }


        // An unpublished course shows the draft label and hides the rating row whatever its counts
        // are. A null published value throws.
        if (!coursesList[position].published!!){
            holder.itemView.findViewById<TextView>(R.id.tvDraft).visibility = View.VISIBLE
            holder.itemView.findViewById<RelativeLayout>(R.id.rlRating).visibility = View.GONE
        }else{
            // The rating row is shown only once the course has a rating or enrollments
            if (coursesList[position].starRating!! > 0|| coursesList[position].enrolledCount!!>0 ){
                holder.itemView.findViewById<TextView>(R.id.tvDraft).visibility = View.GONE
                holder.itemView.findViewById<RelativeLayout>(R.id.rlRating).visibility = View.VISIBLE
            }else{
                holder.itemView.findViewById<TextView>(R.id.tvDraft).visibility = View.GONE
                holder.itemView.findViewById<RelativeLayout>(R.id.rlRating).visibility = View.GONE
            }



        }



        // Cancels any load still pending on this recycled view and drops its image, so a course
        // without a picture does not keep the previous row's image.
        Glide.with(mContext).clear(holder.itemView.findViewById<ImageView>(R.id.ivCoursePicture))
        // A null or empty picture string starts no load.
        if (coursesList[position].coursePicture != null){
            if (coursesList[position].coursePicture!!.length>0){
                Glide.with(mContext).load(coursesList[position].coursePicture)
                    .placeholder(R.drawable.default_image)
                    .into(holder.itemView.findViewById<ImageView>(R.id.ivCoursePicture))
            }
        }




    }

    /**
     * The click listener is set once per holder. It reads adapterPosition at click time, so it
     * follows whatever item the holder is currently bound to.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.findViewById<RelativeLayout>(R.id.rlCourse).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Ignores taps while the holder has no position. A null courseId throws.
                    if (adapterPosition == RecyclerView.NO_POSITION) return
                    frgmentManager.goDetailPage(coursesList[adapterPosition].courseId!!)
                }
            })
        }

    }
}
