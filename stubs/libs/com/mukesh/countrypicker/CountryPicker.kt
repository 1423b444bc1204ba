// Stands in for the country-picker library (com.mukesh.countrypicker), which no registry serves:
// a dialog listing the countries with their dial codes, filtered by a search box, that hands the
// chosen one to its listener.
package com.mukesh.countrypicker

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import androidx.fragment.app.DialogFragment

interface CountryPickerListener {
    fun onSelectCountry(name: String?, code: String?, dialCode: String?, flagDrawableResID: Int)
}

class CountryPicker : DialogFragment() {
    private var listener: CountryPickerListener? = null

    fun setListener(listener: CountryPickerListener) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, Country.all())
        val search = EditText(context).apply {
            setHint(android.R.string.search_go)
            isSingleLine = true
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) = adapter.filter.filter(s)
            })
        }
        val list = ListView(context).apply {
            this.adapter = adapter
            setOnItemClickListener { _, _, position, _ ->
                val country = adapter.getItem(position)!!
                // The flag id is always 0 here, which names no drawable; the library passes the
                // country's flag image.
                listener?.onSelectCountry(country.name, country.code, country.dialCode, 0)
            }
        }
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(search)
            addView(list)
        }
        return AlertDialog.Builder(context)
            .setTitle(requireArguments().getString("title"))
            .setView(content)
            .create()
    }

    companion object {
        @JvmStatic
        fun newInstance(title: String) = CountryPicker().apply {
            arguments = Bundle().apply { putString("title", title) }
        }
    }
}
