/*
 * Lists the fields of a booking (MybookingModel.Fields) in a RecyclerView. Each row shows either a
 * field name with its value or, when the field type is "FileUpload", a file row with the file name
 * and an icon chosen from the file extension. Extension parsing, file-name extraction and the
 * mapping from extension to an icon index all come from the BaseFragment passed in. Taps on a file
 * row go to the listener set with setOnItemClickListener, which receives the adapter position.
 */
package com.valvovo.merchant.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.valvovo.merchant.Module.AppConfig.mybooking.MybookingModel
import com.valvovo.merchant.R
import com.valvovo.merchant.structure.BaseFragment

class BookingDetailAdapter(
    var fieldsList: ArrayList<MybookingModel.Fields>,
    var baseFragment: BaseFragment
) : RecyclerView.Adapter<BookingDetailAdapter.ViewHolder>() {


    /**
     * Set from the parent in onCreateViewHolder, so it exists only after a holder has been
     * created. onBindViewHolder reads it to load drawables and relies on that order.
     */
    private lateinit var mContext: Context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        mContext = parent.context
        return ViewHolder(
            LayoutInflater.from(
                parent.context
            ).inflate(R.layout.booking_detail_adapter, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return fieldsList.size
    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // Attached once per holder. It reads adapterPosition at tap time, so it reports the
            // row's current position rather than the position it was first bound at. It uses !!,
            // so a tap before setOnItemClickListener is called throws.
            itemView.findViewById<RelativeLayout>(R.id.fileNameRL).setOnClickListener {
                onItemClickListener!!.onItemClick(adapterPosition)
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val fieldsData = fieldsList[position]
        // Both branches set the visibility of the text views and the file layout, because a
        // recycled row may last have shown the other kind of field.
        if (fieldsList[position].type.equals("FileUpload")) {
            holder.itemView.findViewById<TextView>(R.id.fieldvalueTV).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.fieldNameTV).visibility = View.GONE
            holder.itemView.findViewById<RelativeLayout>(R.id.fileRL).visibility = View.VISIBLE
            // The extension returned by getfileExt has its dots removed before getViewType maps it
            // to an icon index. A null result from getfileExt throws through !!.
            val ext = baseFragment!!.getfileExt(fieldsData.finalValue)!!
                .replace(".", "")
            val fileName = baseFragment!!.getViewType(ext)
            holder.itemView.findViewById<TextView>(R.id.fileNameTV).text =
                baseFragment!!.getFileName(fieldsData.finalValue)
            // Indexes 0 to 7 each pick a specific icon; for example, 1 shows the PDF icon. Index 9
            // and any unlisted index, such as 8 or 10, use the generic file icon, and 11 hides the
            // icon.
            when (fileName) {
                0 -> {
                    holder.itemView.findViewById<ImageView>(R.id.fileIconIV).setImageDrawable(
                        ContextCompat.getDrawable(
                            mContext,
                            R.drawable.ic_png
                        )
                    )
                }
                1 -> {
                    holder.itemView.findViewById<ImageView>(R.id.fileIconIV).setImageDrawable(
                        ContextCompat.getDrawable(
                            mContext,
                            R.drawable.ic_pdf
                        )
                    )
                }
                2 -> {
                    holder.itemView.findViewById<ImageView>(R.id.fileIconIV).setImageDrawable(
                        ContextCompat.getDrawable(
                            mContext,
                            R.drawable.ic_doc
                        )
                    )
                }
                3 -> {
                    holder.itemView.findViewById<ImageView>(R.id.fileIconIV).setImageDrawable(
                        ContextCompat.getDrawable(
                            mContext,
                            R.drawable.ic_mp4
                        )
                    )
                }
                4 -> {
                    holder.itemView.findViewById<ImageView>(R.id.fileIconIV).setImageDrawable(
                        ContextCompat.getDrawable(
                            mContext,
                            R.drawable.ic_mp3
                        )
                    )
                }
                5 -> {
                    holder.itemView.findViewById<ImageView>(R.id.fileIconIV).setImageDrawable(
                        ContextCompat.getDrawable(
                            mContext,
                            R.drawable.ic_csv
                        )
                    )
                }
                6 -> {
                    holder.itemView.findViewById<ImageView>(R.id.fileIconIV).setImageDrawable(
                        ContextCompat.getDrawable(
                            mContext,
                            R.drawable.ic_zip
                        )
                    )
                }
                7 -> {
                    holder.itemView.findViewById<ImageView>(R.id.fileIconIV).setImageDrawable(
                        ContextCompat.getDrawable(
                            mContext,
                            R.drawable.ic_ppt
                        )
                    )
                }
                9 -> {
                    holder.itemView.findViewById<ImageView>(R.id.fileIconIV).setImageDrawable(
                        ContextCompat.getDrawable(
                            mContext,
                            R.drawable.ic_file
                        )
                    )
                }
                11 -> holder.itemView.findViewById<ImageView>(R.id.fileIconIV).visibility =
                    View.GONE
                else -> {
                    holder.itemView.findViewById<ImageView>(R.id.fileIconIV).setImageDrawable(
                        ContextCompat.getDrawable(
                            mContext,
                            R.drawable.ic_file
                        )
                    )
                }
            }
        } else {
            holder.itemView.findViewById<TextView>(R.id.fieldvalueTV).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.fieldNameTV).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.fieldvalueTV).text = fieldsData.finalValue
            holder.itemView.findViewById<TextView>(R.id.fieldNameTV).text = fieldsData.cname
            holder.itemView.findViewById<RelativeLayout>(R.id.fileRL).visibility = View.GONE
        }
    }

    /**
     * Notified with the adapter position when a file entry is tapped.
     */
    private var onItemClickListener: OnItemClickListener? = null

    /**
     * Keeps only one listener, so each call replaces any earlier one.
     */
    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    /**
     * The single argument carries the adapter position of the tapped row, which can be used to
     * index fieldsList.
     */
    interface OnItemClickListener {
        fun onItemClick(promoData: Int)
    }

}
