/*
 * Renders one row per PersonCustomField file-upload field. Each row has a heading, with an
 * asterisk when the field is required, the file name, and an area that shows a type icon, a
 * progress indicator or nothing, chosen from the field's evnet and viewType. Tapping the
 * choose-file area passes the row position to the listener, which is expected to supply a new list
 * through updateAdapter. The list may be null when the adapter is built, but getItemCount and
 * onBindViewHolder force-unwrap it. The locale is read once at construction and reapplied on every
 * bind before the "choose file" string is loaded.
 */
package com.valvovo.merchant.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.valvovo.merchant.Module.AppConfig.PersonCustomField
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.Log
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.appdata.Codes
import com.valvovo.merchant.appdata.Dependencies
import com.talreRix.listeners.OnCustomeFieldTextChangedListener

import java.util.Locale

class FileUploadAdapter(
    private val context: Context,
    private var arrayListFileUpload: ArrayList<PersonCustomField>?,
    private val customFieldTextListener: OnCustomeFieldTextChangedListener,
) : RecyclerView.Adapter<FileUploadAdapter.ViewHolder>() {
    private val applocal: Locale

    init {
        // The locale code is read only here, so a later change is not picked up until a new
        // adapter is created.
        applocal = Locale(Dependencies.getLocale(context))
    }

    /**
     * This swaps the list reference and redraws all rows; the adapter keeps no other per-row
     * state.
     */
    fun updateAdapter(arrayListFileUpload: ArrayList<PersonCustomField>) {
        this.arrayListFileUpload = arrayListFileUpload
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        // The view is inflated without a parent, so the layout_ attributes on the item's root in
        // XML are not applied.
        val view =
            LayoutInflater.from(context).inflate(R.layout.layout_custom_field_file_upload, null)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val arrayListFileUploadd: ArrayList<PersonCustomField>? = this.arrayListFileUpload
        val field = arrayListFileUploadd!![position]
        // The divider is hidden only on the first row. Both branches set it because holders are
        // recycled between positions.
        if(viewHolder.adapterPosition==0) {
            viewHolder.viewDividerFileupload?.setVisibility(View.GONE)
        }else{
            viewHolder.viewDividerFileupload?.setVisibility(View.VISIBLE)
        }
        viewHolder.tvFileUploadHeading.text=field.name
        // A null required flag throws. The heading text is reset on every bind, so the asterisk
        // never stacks on recycled rows.
        if(field.required!!){
            Utils.setAsterRistikMark(viewHolder.tvFileUploadHeading,viewHolder.tvFileUploadHeading.text.toString())
        }
        // The locale is forced before getString so the label resolves in the app's chosen
        // language, not the system one.
        Utils.forceLocale(context, applocal)
        (viewHolder.itemView.findViewById(R.id.tvChooseFile) as TextView).text = context.getString(R.string.choose_file_)
        viewHolder.tvFileType.text = arrayListFileUploadd!![viewHolder.adapterPosition].filenName
        // Three states are possible. UPLOADED shows the document area, IN_PROGESS shows only the
        // progress area, and any other event, including null, hides both.
        if ((if (arrayListFileUploadd!![viewHolder.adapterPosition].evnet != null) arrayListFileUploadd!![viewHolder.adapterPosition].evnet else null) == Codes.Event.UPLOADED) {
            viewHolder.rlProgressBar?.setVisibility(View.GONE)
            viewHolder.rlImageDoc?.setVisibility(View.VISIBLE)
            // For NONE the document container stays visible, but its icon and file name are
            // hidden.
            if (arrayListFileUploadd!![viewHolder.adapterPosition].viewType == Codes.ViewType.NONE) {
                viewHolder.imageDoc.visibility = View.GONE
                viewHolder.tvFileType.visibility = View.GONE
            } else {
                viewHolder.imageDoc.visibility = View.VISIBLE
                viewHolder.tvFileType.visibility = View.VISIBLE
                // Each viewType code picks an icon. For example, 1 shows ic_pdf, while 8, 10 and
                // any unlisted value fall to else and show ic_file, the same icon as 9.
                when (arrayListFileUploadd!![viewHolder.adapterPosition].viewType) {
                    0 -> viewHolder.imageDoc.setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.ic_png
                        )
                    )
                    1 -> viewHolder.imageDoc.setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.ic_pdf
                        )
                    )
                    2 -> viewHolder.imageDoc.setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.ic_doc
                        )
                    )
                    3 -> viewHolder.imageDoc.setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.ic_mp4
                        )
                    )
                    4 -> viewHolder.imageDoc.setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.ic_mp3
                        )
                    )
                    5 -> viewHolder.imageDoc.setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.ic_csv
                        )
                    )
                    6 -> viewHolder.imageDoc.setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.ic_zip
                        )
                    )
                    7 -> viewHolder.imageDoc.setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.ic_ppt
                        )
                    )
                    9 -> viewHolder.imageDoc.setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.ic_file
                        )
                    )
                    // Code 11 shows both the progress area and the document container, with the
                    // icon and file name hidden.
                    11 -> {
                        viewHolder.imageDoc.visibility = View.GONE
                        viewHolder.tvFileType.visibility = View.GONE
                        viewHolder.rlProgressBar?.setVisibility(View.VISIBLE)
                        viewHolder.rlImageDoc?.setVisibility(View.VISIBLE)
                    }
                    else -> viewHolder.imageDoc.setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.ic_file
                        )
                    )
                }
            }
        } else if ((if (arrayListFileUploadd!![viewHolder.adapterPosition].evnet != null) arrayListFileUploadd!![viewHolder.adapterPosition].evnet else null) == Codes.Event.IN_PROGESS) {
            viewHolder.rlImageDoc?.setVisibility(View.GONE)
            viewHolder.rlProgressBar?.setVisibility(View.VISIBLE)
        } else {
            viewHolder.rlProgressBar?.setVisibility(View.GONE)
            viewHolder.rlImageDoc?.setVisibility(View.GONE)
        }
        // adapterPosition is read at click time, so the reported index matches the row's current
        // place even if items moved after binding.
        viewHolder.rlChooseFile.setOnClickListener {
            customFieldTextListener.onCustomeFieldTextChanged(
                viewHolder.adapterPosition
            )
        }

    }

    override fun getItemCount(): Int {
        val arrayListFileUploadd = arrayListFileUpload
        // The whole list is logged on every call. A null list throws here before any row is bound.
        Log.e("arrayListFile", arrayListFileUploadd!!.toString() + "")
        return arrayListFileUploadd!!.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvFileUploadHeading:TextView
        val imageDoc: ImageView
        var tvFileType: TextView
        val param1: OnCustomeFieldTextChangedListener? = null
        val rlChooseFile: LinearLayout
        var rlProgressBar:RelativeLayout?
        var rlImageDoc:RelativeLayout?
        var viewDividerFileupload:View?
        init {
            tvFileUploadHeading = itemView.findViewById(R.id.tvFileUploadHeading)
            imageDoc = itemView.findViewById(R.id.imageDoc)
            tvFileType = itemView.findViewById(R.id.tvFileType)
            rlChooseFile = itemView.findViewById(R.id.rlChooseFile)
            tvFileUploadHeading=itemView.findViewById(R.id.tvFileUploadHeading)
            // These non-null casts throw if the layout lacks the id, so the ?. calls in
            // onBindViewHolder never receive null from these two fields.
            rlProgressBar=itemView.findViewById<View>(R.id.rlProgressBar) as RelativeLayout
            rlImageDoc=itemView.findViewById<View>(R.id.rlImageDoc) as RelativeLayout
            // The divider is looked up without a cast, and onBindViewHolder uses ?. so a layout
            // without it is tolerated.
            viewDividerFileupload=itemView.findViewById(R.id.viewDividerFileupload)
        }
    }
}
