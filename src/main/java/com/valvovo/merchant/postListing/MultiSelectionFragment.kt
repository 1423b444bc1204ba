/*
 * Shows a dialog where several custom field options can be picked and returns the choice to a
 * caller-supplied listener. The options, the ids to preselect, the listener and a title all come
 * in as constructor properties and are read once the view exists. MultiSelectionAdapter draws the
 * list from the preselected ids and reports its current selection back, and that selection
 * replaces selectedList each time. Pressing Done matches every option against selectedList and
 * hands two lists to the listener, titles and ids in the same order, then closes the dialog.
 */
package com.valvovo.merchant.postListing

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.valvovo.merchant.R
import com.valvovo.merchant.listeners.OnListItemSelectedListeners
import com.valvovo.merchant.listeners.OnListMultipleItemSelectedListeners
import com.talreRix.models.AppConfig.CustomFieldOption
import java.util.ArrayList

class MultiSelectionFragment(

    var arrayListCategory:ArrayList<CustomFieldOption>? = null,
    var onlistinClickCallBack: OnListMultipleItemSelectedListeners? = null,
    var selectedcatId:ArrayList<String>? = null,
    var title: String = ""

) : DialogFragment() {

    /**
     * Holds the selected option ids. It starts empty, is seeded from selectedcatId, and is then
     * replaced whole by each adapter callback.
     */
    var selectedList=ArrayList<Any>()




    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The dialog has no frame and uses the app's dialog theme.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppThemeDialog)

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog: Dialog = super.onCreateDialog(savedInstanceState)
        return dialog
    }






    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(com.valvovo.merchant.R.layout.fragment_multi_selection, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a listener there is nowhere to send the result, so the dialog closes at once.
        if (onlistinClickCallBack == null) {
            dismiss()
            return
        }
        requireView().findViewById<TextView>(R.id.tvHeading).text=getString(R.string.select_)+" "+title

        // An empty option list shows the "no <title> found" message; a null list throws here
        // because of the `!!`.
        if(arrayListCategory!!.isEmpty()){
            requireView().findViewById<TextView>(R.id.errorTV).visibility=View.VISIBLE
            requireView().findViewById<TextView>(R.id.errorTV).text=getString(R.string.no)+" "+title+" "+getString(R.string.found)
        }

        // Seeding the selection means pressing Done with no changes still returns the preselected
        // ids.
        selectedList.addAll(selectedcatId!!)
        val categoryAdp= MultiSelectionAdapter(requireActivity(),arrayListCategory,selectedcatId!!)

        requireView().findViewById<RecyclerView>(R.id.catMultiSRecycler).adapter=categoryAdp
        categoryAdp.setOnClickCallBacK(object : OnListItemSelectedListeners {
            override fun onListItemSelected(item: String, arrayListCategory: ArrayList<Any>?, postion: Int) {
                // The adapter passes its whole selection list, so this assignment replaces the
                // earlier selection rather than adding to it.
                selectedList = arrayListCategory!!
            }
        })

        requireView().findViewById<RelativeLayout>(R.id.llBack).setOnClickListener {
            dismiss()
        }


        requireView().findViewById<Button>(R.id.doneBT).setOnClickListener {
            var arrayListSelected = ArrayList<String>()
            var idsSelected= ArrayList<String>()

            // collect titles and ids of the options whose id is in the selection
            var i = 0
            // The output follows option order, not selection order. For example, options with ids
            // 3, 5, 7 and a selection of "7", "3" give the titles of 3 and then 7. An id listed
            // twice in the selection is added twice.
            while (i < arrayListCategory!!.size) {

                var j = 0
                while (j < selectedList.size) {
                    // The id's string form is compared with each entry, so selection entries that
                    // are not Strings never match.
                    if (arrayListCategory!!.get(i).id.toString().equals(selectedList.get(j))) {
                        arrayListSelected.add(arrayListCategory!!.get(i).title!!)
                        idsSelected.add(arrayListCategory!!.get(i).id!!.toString())
                    }
                    j++
                }

                i++

            }
            if(onlistinClickCallBack!=null){
                onlistinClickCallBack!!.onListItemSelected(arrayListSelected,idsSelected)
            }
            dismiss()
        }



    }




}
