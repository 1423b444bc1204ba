/*
 * Each row is a single CheckBox created in code, labelled with the tag name and tinted with the
 * tag's colour. The adapter changes the status field of the Tag objects it was given, so the
 * caller's list holds the current choices. Each toggle is reported through ShowTagsListener, whose
 * methods all do nothing unless overridden.
 */
package com.eltabex.adapters

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.core.widget.CompoundButtonCompat
import androidx.recyclerview.widget.RecyclerView
import com.eltabex.model.LoginResponse.Tag

/**
 * Label list with one check box per tag, checked when the tag's status is 1 (on the channel).
 * Toggling sets the status to 1 or 0 and tells the listener.
 */
class ShowTagsAdapter(private val tags: List<Tag>, private val listener: ShowTagsListener)
    : RecyclerView.Adapter<ShowTagsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val checkBox = CheckBox(parent.context)
        checkBox.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // A 48 dp minimum height keeps each row large enough to tap.
        checkBox.minHeight = (48 * parent.resources.displayMetrics.density).toInt()
        return ViewHolder(checkBox)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val tag = tags[position]
        val checkBox = holder.checkBox
        // The old listener is removed before isChecked is set. Otherwise, rebinding a recycled box
        // would fire a toggle for the tag it showed before.
        checkBox.setOnCheckedChangeListener(null)
        checkBox.text = tag.tagName
        checkBox.isChecked = tag.status == 1
        // Surrounding spaces are trimmed first. Any code parseColor cannot read gives gray instead
        // of a crash.
        val color = try {
            Color.parseColor(tag.colorCode?.trim())
        } catch (e: RuntimeException) {
            Color.GRAY
        }
        CompoundButtonCompat.setButtonTintList(checkBox, ColorStateList.valueOf(color))
        checkBox.setOnCheckedChangeListener { _, checked ->
            tag.status = if (checked) 1 else 0
            if (checked) listener.onTagClick(tag) else listener.onTagUnCheck(tag)
            listener.onAssignTags(tag, holder.adapterPosition)
        }
    }

    override fun getItemCount(): Int = tags.size

    class ViewHolder(val checkBox: CheckBox) : RecyclerView.ViewHolder(checkBox)

    /**
     * Each toggle calls onTagClick (checked) or onTagUnCheck (unchecked), then onAssignTags.
     */
    interface ShowTagsListener {
        fun onTagClick(tag: Tag) {}
        fun onTagUnCheck(tag: Tag) {}
        fun onAssignTags(tags: Tag?, position: Int) {}
    }
}
