/*
 * Collects tags picked in a ShowTagsAdapter into a shared selectedTag holder, ignoring null picks
 * and the position argument.
 */
package com.eltabex.fragments

import com.eltabex.adapters.ShowTagsAdapter
import com.eltabex.model.LoginResponse.Tag
import kotlin.jvm.internal.Ref

internal class TagSelectionListener(
    private val selectedTag: Ref.ObjectRef<ArrayList<Tag>>,
) : ShowTagsAdapter.ShowTagsListener {

    override fun onAssignTags(tags: Tag?, position: Int) {
        if (tags != null) {
            // A tag already present by equals is replaced in place instead of appended.
            if (selectedTag.element.indexOf(tags) == -1) {
                selectedTag.element.add(tags)
            }else{
                selectedTag.element[selectedTag.element.indexOf(tags)] = tags
            }
        }
    }
}
