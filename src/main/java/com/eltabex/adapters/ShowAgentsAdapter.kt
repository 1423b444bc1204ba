/*
 * Builds each row in code as a horizontal LinearLayout: a 40 dp CircleImageView, then a padded
 * name TextView. Binding sets the name and asks LoadImageFile to load the agent's picture into the
 * circle, with a placeholder. It also wires the tap to the ChatOptionFragment callback, passing
 * the position and the agent. The agent list is kept as given and never changed here.
 */
package com.eltabex.adapters

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.eltabex.R
import com.eltabex.fragments.ChatOptionFragment
import com.eltabex.model.GetAgentsResponse.Agents
import com.eltabex.utils.LoadImageFile
import de.hdodenhof.circleimageview.CircleImageView

/**
 * Agents to assign the chat to: picture and name per row; a tap reports the row's agent.
 */
class ShowAgentsAdapter(private val activity: Activity?, private val agents: List<Agents>,
                        private val callback: ChatOptionFragment.Callback)
    : RecyclerView.Adapter<ShowAgentsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val density = parent.resources.displayMetrics.density
        val row = LinearLayout(parent.context)
        row.orientation = LinearLayout.HORIZONTAL
        row.gravity = Gravity.CENTER_VERTICAL
        row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // One 8 dp padding serves both the row's edges and the gap before the name; at density 3
        // that is 24 px.
        val padding = (8 * density).toInt()
        row.setPadding(padding, padding, padding, padding)
        val image = CircleImageView(parent.context)
        val size = (40 * density).toInt()
        image.layoutParams = LinearLayout.LayoutParams(size, size)
        val name = TextView(parent.context)
        name.setPadding(padding, 0, 0, 0)
        row.addView(image)
        row.addView(name)
        return ViewHolder(row, image, name)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val agent = agents[position]
        holder.name.text = agent.fullName
        // The activity may be null; it is handed to LoadImageFile as received.
        LoadImageFile.getInstance().loadImage(activity, agent.userImage, R.drawable.agent_ic_profile_placeholder,
                holder.image, LoadImageFile.CIRCLE)
        // The agent is the one captured at bind time, while the position is read at the moment of
        // the tap.
        holder.itemView.setOnClickListener { callback.onClick(holder.adapterPosition, agent) }
    }

    override fun getItemCount(): Int = agents.size

    class ViewHolder(row: LinearLayout, val image: CircleImageView, val name: TextView) : RecyclerView.ViewHolder(row)
}
