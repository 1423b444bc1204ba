/*
 * Renders the journey passed in the arguments as a plain RecyclerView with one row per CJourney.
 * Each row pairs the label, suffixed when the chat is closed, with its creation time. A tap goes
 * through HippoConfig to open a different channel.
 */
package com.eltabex.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.eltabex.HippoConfig
import com.eltabex.R
import com.eltabex.adapters.RowsAdapter
import com.eltabex.datastructure.MessageMode
import com.eltabex.langs.Restring
import com.eltabex.model.user_details.CJourney

/**
 * The customer's channel journey ("data": the JSON list of CJourney): the conversations they had,
 * with their status and start. Tapping one other than this channel ("channelID") opens it.
 */
class ChannelJourneyFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Missing arguments or a null "data" make fromJson return null, and orEmpty turns that
        // into an empty list, so the screen shows no rows instead of failing.
        val journey: List<CJourney> = Gson().fromJson<ArrayList<CJourney>>(arguments?.getString("data"),
                object : TypeToken<ArrayList<CJourney>>() {}.type).orEmpty()
        val channelId = arguments?.getString("channelID")
        val adapter = RowsAdapter {
            // The ids are compared as text because the argument is a String; tapping the current
            // channel does nothing.
            if (journey[it].channelId.toString() != channelId) HippoConfig.getInstance().openDirectChannel(requireActivity(), journey[it].channelId)
        }
        adapter.rows = journey.map {
            // For example, a row labelled Refund with status 2 shows "Refund · " followed by the
            // localized closed text; any other status adds nothing.
            val status = if (it.status == MessageMode.CLOSED_CHAT.getOrdinal()) " · " + Restring.getString(activity, R.string.hippo_closed) else ""
            Pair(it.label.orEmpty() + status, it.createdAt.orEmpty())
        }
        val list = RecyclerView(inflater.context)
        list.layoutManager = LinearLayoutManager(inflater.context)
        list.adapter = adapter
        return list
    }
}
