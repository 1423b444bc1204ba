/*
 * Lists language entries, and each row shows a name, a locale name and a check mark on the active
 * language. The active language is the locale stored through Dependencies if one is stored, and
 * otherwise the configured default locale. The list is replaced as a whole through notifyData.
 * Clicks on rows that are not marked are passed to the listener with the model and its position.
 * mContext is set in onCreateViewHolder, which RecyclerView calls before binding any holder
 * created by it.
 */
package com.valvovo.merchant.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvovo.merchant.Module.AppConfig.LanguageModel
import com.valvovo.merchant.R
import com.valvovo.merchant.appdata.Dependencies

class LanguageAdapter(private var onItemClickListener: OnItemClickListener) :
    RecyclerView.Adapter<LanguageAdapter.ViewHolder>() {
    lateinit var mContext: Context
    var languagesList: ArrayList<LanguageModel> = ArrayList()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        mContext = parent.context
        return ViewHolder(
            LayoutInflater
                .from(parent.context)
                .inflate(R.layout.language_view, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return languagesList.size
    }

    /**
     * The caller's list object becomes the backing list, so later changes the caller makes to it
     * appear on the next bind.
     */
    fun notifyData(collection: ArrayList<LanguageModel>) {
        languagesList = collection
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = languagesList[position]
        holder.itemView.findViewById<TextView>(R.id.langName).text = item.name
        holder.itemView.findViewById<TextView>(R.id.localeName).text = item.localeName
        if(Dependencies.hasLocale(mContext) && item.androidIdent == Dependencies.getLocale(mContext)){
            holder.itemView.findViewById<ImageView>(R.id.ivSelected).visibility = View.VISIBLE
        }else if(!Dependencies.hasLocale(mContext) && item.androidIdent == Dependencies.getConfig(mContext).defaultLocale!!.androidIdent){
            holder.itemView.findViewById<ImageView>(R.id.ivSelected).visibility = View.VISIBLE
        } else {
            // Hiding the mark explicitly keeps a rebound holder from showing a mark left over from
            // an earlier bind.
            holder.itemView.findViewById<ImageView>(R.id.ivSelected).visibility = View.GONE
        }
    }


    /**
     * Returning the position makes each row its own view type, so RecyclerView never reuses a
     * holder from one position for another.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {
                // The mark's visibility, as set in onBindViewHolder, acts as the selection state,
                // so tapping the active language does nothing.
                if (itemView.findViewById<ImageView>(R.id.ivSelected).visibility == View.GONE) {
                    onItemClickListener.onItemClick(languagesList[adapterPosition], adapterPosition)
                }
            }
        }
    }
    interface OnItemClickListener {
        fun onItemClick(languageModel: LanguageModel,position:Int)
    }

}
