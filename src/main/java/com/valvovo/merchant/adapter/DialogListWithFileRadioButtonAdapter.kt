/*
 * Shows File entries as a single-choice radio list, labelling each row with the file's type. The
 * choice is kept in each File's isSelected flag, so the list passed in can preselect a row and the
 * caller sees the result in the same objects. A tap clears every flag and sets the tapped one. It
 * then passes the whole list and the row's adapter position to OnFileItemSelectedListeners and
 * redraws every row.
 */
package com.valvovo.merchant.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.valvovo.merchant.Module.AppConfig.File
import com.valvovo.merchant.R
import com.valvovo.merchant.listeners.OnFileItemSelectedListeners
import kotlinx.android.synthetic.main.item_dialog_with_list_and_radio_buttons.view.*

class DialogListWithFileRadioButtonAdapter(
    var context: Context,
    private var onFileItemSelectedListeners: OnFileItemSelectedListeners,
    private var listOfFile: ArrayList<File>
) :
    RecyclerView.Adapter<DialogListWithFileRadioButtonAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(
            R.layout.item_dialog_with_list_and_radio_buttons,
            parent, false
        )
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listOfFile.size
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.itemView.dialog_list_button_tv_name.text = listOfFile[position].type
        if (listOfFile[position].isSelected) {
            viewHolder.itemView.ivButtonOff.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_radio_button_on
                )
            )
        } else {
            viewHolder.itemView.ivButtonOff.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_radio_button_off
                )
            )
        }
        viewHolder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Clearing every flag first leaves exactly one File selected after a tap. For
                // example, tapping row 2 after row 0 leaves only row 2 set.
                for (i in 0..listOfFile.size - 1) {
                    listOfFile[i].isSelected = false
                }
                listOfFile[position].isSelected = true
                // The listener gets the holder's current adapterPosition, not the position
                // captured at bind time. The two are the same while the list is unchanged.
                onFileItemSelectedListeners.onFileItemSelected(listOfFile, viewHolder.adapterPosition)
                notifyDataSetChanged()
            }
        })

    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
