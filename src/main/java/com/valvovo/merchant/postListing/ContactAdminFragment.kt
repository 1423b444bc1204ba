/*
 * Bottom sheet where the user types a message and sends it through the getSendFeedBack call.
 * onViewCreated builds the title from the cached customer's community name, keeps the send button
 * disabled and dimmed while the text field is empty, and wires the send and cancel controls.
 * adminContact posts the text with the activity's header values and closes the sheet only when the
 * call succeeds. It must be shown from a BaseActivity, which supplies the API client context,
 * headers and toasts.
 */
package com.valvovo.merchant.postListing

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.valvovo.merchant.Module.AppConfig.BaseModel
import com.valvovo.merchant.R
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.retrofit2.APIError
import com.valvovo.merchant.retrofit2.CommonParams
import com.valvovo.merchant.retrofit2.ResponseResolver
import com.valvovo.merchant.retrofit2.RestClient
import com.valvovo.merchant.structure.BaseActivity

class ContactAdminFragment : BottomSheetDialogFragment() {
    /**
     * Set in onViewCreated; adminContact and its callbacks unwrap it with !!, so they rely on that
     * having run first.
     */
    var baseActivity: BaseActivity? = null
    /**
     * theme resolves through getTheme to BottomSheetDialogTheme, so the dialog uses that style.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext(), theme)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_contact_admin,
            container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws ClassCastException if the host activity is not a BaseActivity.
        baseActivity = activity as BaseActivity

        // The !! chain requires cached customer info with community customizations; any missing
        // level throws instead of leaving the layout's default title.
        requireView().findViewById<TextView>(R.id.titleTVV)?.let { titleTV ->
            val str = getString(R.string.your_message_to_the) +
                    Dependencies.getCustomerInfo(baseActivity!!)!!.data!!.communityCustomizations!!.name + " " +
                    getString(R.string.tema)
            titleTV.text = str
        }
        // Starts disabled at half opacity because the field is empty when the sheet opens; the
        // watcher below keeps the button in step with the text.
        requireView().findViewById<Button>(R.id.btnCheckout).isEnabled = false
        requireView().findViewById<Button>(R.id.btnCheckout).alpha = 0.5f

        requireView().findViewById<AppCompatEditText>(R.id.commentEt).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun afterTextChanged(p0: Editable?) {

                // Only an empty string disables the button; whitespace such as two spaces counts
                // as text and enables it.
                if (p0.toString().isEmpty()) {
                    requireView().findViewById<Button>(R.id.btnCheckout).isEnabled = false
                    requireView().findViewById<Button>(R.id.btnCheckout).alpha = 0.5f
                } else {
                    requireView().findViewById<Button>(R.id.btnCheckout).isEnabled = true
                    requireView().findViewById<Button>(R.id.btnCheckout).alpha = 1f
                }
            }
        })
        requireView().findViewById<Button>(R.id.btnCheckout).setOnClickListener {
              adminContact()
        }
        requireView().findViewById<ImageView>(R.id.cancelIV).setOnClickListener {
            dismiss()
        }
    }

    private fun adminContact(){
        // The "content" field carries the raw, untrimmed text of commentEt, and the builder's map
        // is what the request sends.
        CommonParams.Builder().apply {
            add("content", requireView().findViewById<AppCompatEditText>(R.id.commentEt).text.toString()).build()
        }.apply {

            RestClient.getApiInterface(baseActivity!!).getSendFeedBack(
                    this.map,baseActivity!!.headerValues
            ).enqueue(object :
                    ResponseResolver<BaseModel>(baseActivity!!, true, true) {
                    override fun success(t: BaseModel) {
                        // Dismissing only on success means a failed send leaves the sheet open
                        // with the typed text, so the user can tap send again.
                        dismiss()
                        baseActivity!!.showToast(t.message)
                    }

                override fun failure(error: APIError) {
                    baseActivity!!.showToast(error.message)
                }
            })
        }
    }
    /**
     * Read by onCreateDialog through theme.
     */
    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTheme
    }
}
