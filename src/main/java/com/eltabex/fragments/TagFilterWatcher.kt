/*
 * Rebuilds the tag list in a chat option fragment each time a filter field's text changes.
 * Matching tags are copied into the fragment's filteredTagData, wrapped in a new ShowTagsAdapter
 * and set on rvLabels. Picked tags go into the shared selectedTag holder, which outlives each
 * rebuilt adapter.
 */
package com.eltabex.fragments

import android.text.Editable
import android.text.TextWatcher
import androidx.recyclerview.widget.RecyclerView
import com.eltabex.adapters.ShowTagsAdapter
import com.eltabex.model.LoginResponse.Tag
import java.util.Locale
import kotlin.jvm.internal.Ref

internal class TagFilterWatcher(
    private val fragment: ChatOptionFragment,
    private val tagData: MutableList<Tag>,
    private val selectedTag: Ref.ObjectRef<ArrayList<Tag>>,
    private val rvLabels: RecyclerView
) : TextWatcher {

    override fun afterTextChanged(editable: Editable) {

        // A fresh list on every edit drops the earlier results. With empty text every tag matches,
        // because any string contains the empty string.
        fragment.filteredTagData = ArrayList()

        // Copy every tag whose name contains the typed text, ignoring case
        for (i in tagData.indices) {
            if (tagData[i].tagName.lowercase(Locale.getDefault()).contains(
                    editable.toString().lowercase(Locale.getDefault()))) {
                val tagTemp = Tag()
                tagTemp.colorCode = tagData[i].colorCode
                tagTemp.status = tagData[i].status
                tagTemp.tagId = tagData[i].tagId
                tagTemp.tagName = tagData[i].tagName
                fragment.filteredTagData.add(tagTemp)
            }
        }

        // A new adapter is built on each keystroke, so the list always shows only the latest
        // matches.
        fragment.showTagsAdapter = ShowTagsAdapter(
            fragment.filteredTagData,
            object : ShowTagsAdapter.ShowTagsListener {
                override fun onAssignTags(tags: Tag?, position: Int) {
                    if (tags != null) {
                        // A tag already present by equals is overwritten in place, so repeated
                        // picks never add a duplicate.
                        if (selectedTag.element.indexOf(tags) == -1) {
                            selectedTag.element.add(tags)
                        }else{
                            selectedTag.element[selectedTag.element.indexOf(tags)] = tags
                        }
                    }
                }
            }
        )
        rvLabels.adapter = fragment.showTagsAdapter
    }

    /**
     * Only the final text matters, so the earlier callbacks do nothing.
     */
    override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}

}
