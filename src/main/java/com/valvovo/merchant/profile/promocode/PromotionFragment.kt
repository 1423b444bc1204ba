/*
 * Shows the merchant's promo codes in a list and lets the user pause or activate, view, edit,
 * delete and add them through server calls. One list, arrExpertPromos, is handed to the adapter at
 * setup. Every server result (load, status change, delete) edits that same list in place and then
 * refreshes the adapter. Loads and deletes also write the new promo count into the saved customer
 * info. The adapter calls back into activePromoCode and viewDetail, and the detail dialog leads on
 * to editPromoCode or deletePromoCode.
 */
package com.valvovo.merchant.profile.promocode

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvovo.merchant.Module.AppConfig.BaseModel
import com.valvovo.merchant.Module.AppConfig.promocode.ExpertPromo
import com.valvovo.merchant.NextActivity
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.DateUtils
import com.valvovo.merchant.Utility.Transition
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.appdata.Keys
import com.valvovo.merchant.listeners.DialogButtonCallBack
import com.valvovo.merchant.profile.DialogBottomSheetFragment
import com.valvovo.merchant.retrofit2.APIError
import com.valvovo.merchant.retrofit2.CommonParams
import com.valvovo.merchant.retrofit2.ResponseResolver
import com.valvovo.merchant.retrofit2.RestClient
import com.valvovo.merchant.structure.BaseFragment

import kotlinx.android.synthetic.main.fragment_promotion.*

class PromotionFragment : BaseFragment() {
    // Assigned only in setAdapter; notifyAdapter and activePromoCode use it, so touching it before
    // setAdapter throws UninitializedPropertyAccessException.
    private lateinit var promoAdapter: PromotionAdapter
    // The same list object is shared with the adapter, and the positions the adapter passes back
    // index into it, so it is only mutated in place, never reassigned.
    private var arrExpertPromos = ArrayList<ExpertPromo>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_promotion, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setAdapter must run before getPromoCodes, because the load callback calls notifyAdapter,
        // which needs promoAdapter to be initialised.
        setAdapter()
        getPromoCodes()
    }

    private fun setAdapter() {
        rvPromocode.layoutManager = LinearLayoutManager(activity!!, RecyclerView.VERTICAL, false)
        promoAdapter = PromotionAdapter(this, arrExpertPromos)
        rvPromocode.adapter = promoAdapter
        // Opens the add screen with ADD_PROMO as the request code; onActivityResult reloads the
        // list when that screen returns RESULT_OK.
        tvAddPromo.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("profileScreenOpen", Keys.SCREEN_TYPES.ADD_PROMO)
            Transition.Transition.transitForResult(
                activity!!,
                NextActivity::class.java,
                Keys.SCREEN_TYPES.ADD_PROMO,
                bundle,
                false
            )
        }
        backTv.setOnClickListener {
            activity!!.onBackPressed()
        }
    }

    private fun getPromoCodes() {
        // The response body is converted into an array of promos, and the list shown is replaced
        // by it as a whole.
        RestClient.getApiInterface(activity!!).getExpertPromo(headerValues).enqueue(object :
            ResponseResolver<BaseModel>(activity!!, true, true) {
            override fun success(t: BaseModel?) {
                val promos =
                    t!!.toResponseModel(Array<ExpertPromo>::class.java)
                // Clearing and refilling keeps the adapter's reference valid instead of swapping
                // in a new list.
                arrExpertPromos.clear()
                arrExpertPromos.addAll(promos)
                // The stored count follows the server's result, so a response holding 3 promos
                // sets promoCount to 3.
                updatePromoCount(promos.size)
                notifyAdapter()
            }

            // Any failure only shows the error message; the current list is left as it was.
            override fun failure(error: APIError?) {
                showToast(error!!.message)
            }
        })
    }

    private fun updatePromoCount(size: Int) {
        // Reads the saved customer info, changes only promoCount and saves it back; the non-null
        // assertions throw if no customer info or data is stored.
        val customerInfo = Dependencies.getCustomerInfo(activity!!)!!
        customerInfo.data!!.promoCount = size
        Dependencies.saveCustomerInfo(baseActivity!!, customerInfo)
    }

    fun activePromoCode(isActive: Boolean, position: Int) {
        // The switch state is sent as a string flag, so turning a promo on sends status "1" along
        // with that promo's id.
        val isStatus = if (isActive) "1" else "0"
        val params =
            CommonParams.Builder().add("status", isStatus)
                .add("id", arrExpertPromos[position].id!!).build()
        RestClient.getApiInterface(activity!!).updatePromoStatus(params.map, headerValues)
            .enqueue(object :
                ResponseResolver<BaseModel>(activity!!, true, true) {
                override fun success(t: BaseModel?) {
                    val promo = t!!.toResponseModel(ExpertPromo::class.java)
                    // The row is replaced by the promo the server returns, so it shows the saved
                    // state rather than the local toggle.
                    arrExpertPromos[position] = promo
                    promoAdapter.notifyItemChangedd(arrExpertPromos, position)
                }

                override fun failure(error: APIError?) {
                    showToast(error!!.message)
                }
            })
    }

    @SuppressLint("SetTextI18n")
    fun viewDetail(position: Int) {
        // The position must be a valid index into arrExpertPromos, or this throws.
        val promo = arrExpertPromos[position]
        val mDialog = Dialog(activity!!)
        // The transparent window background lets the layout's own shape show, and FLAG_DIM_BEHIND
        // darkens the list behind the dialog.
        mDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mDialog.setContentView(R.layout.dialog_promo_view_detail)
        mDialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        mDialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        mDialog.setCancelable(true)
        mDialog.setCanceledOnTouchOutside(true)
        val tvDelete = mDialog.findViewById<TextView>(R.id.tvDelete)
        val tvEdit = mDialog.findViewById<TextView>(R.id.tvedit)
        val cancelTV = mDialog.findViewById<ImageView>(com.dietbuddy.expert.R.id.cancelTV)

        val tvPromoCode = mDialog.findViewById<TextView>(R.id.tvPromoCode)
        tvPromoCode.text = promo.promo_code
        // Sets the status badge before the other fields are filled.
        activePromo(promo, mDialog)
        val maxAmountTV = mDialog.findViewById<TextView>(R.id.maxAmountTV)
        maxAmountTV.text = String.format("%s", promo.min_order_value)
        val maxDiscountTV = mDialog.findViewById<TextView>(R.id.maxDiscountTV)
        maxDiscountTV.text = String.format("%s", promo.max_discount_value)
        val typeTV = mDialog.findViewById<TextView>(R.id.typeTV)
        // The raw type number set here stays only when the when-block below has no matching case
        // for it.
        typeTV.text = String.format("%s", promo.promo_type)
        val promoValueTV = mDialog.findViewById<TextView>(R.id.promoValueTV)
        promoValueTV.text = String.format("%s", promo.promo_value)
        val tvTitle = mDialog.findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = promo.description

        // Parses a timestamp with milliseconds and a literal Z suffix and reformats it as
        // abbreviated month, day and year; a null start or end time throws on the non-null
        // assertion.
        val apiDateFromate = DateUtils.getApiDateFromate(
            promo.start_datetime!!,
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            "MMM dd, yyyy"
        )
        val apiDateFromate1 = DateUtils.getApiDateFromate(
            promo.end_datetime!!,
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            "MMM dd, yyyy"
        )

        val startDateTV = mDialog.findViewById<TextView>(R.id.startDateTV)
        startDateTV.text = apiDateFromate
        val endDateTV = mDialog.findViewById<TextView>(R.id.endDateTV)
        endDateTV.text = apiDateFromate1
        // Type 0 shows the percentage label and type 1 the flat label; any other value keeps the
        // number set earlier.
        when (promo.promo_type) {
            0 -> {
                typeTV.text = getString(R.string.percentage_discount)
            }
            1 -> {
                typeTV.text = getString(R.string.flat_discount)
            }
        }

        val promoTypeTV = mDialog.findViewById<TextView>(R.id.promoTypeTV)
        // Modes 0, 1 and 2 map to public, auto apply and hidden; other values leave whatever text
        // the layout gives.
        when (promo.promoMode) {
            0 -> {
                promoTypeTV.text = getString(R.string.public_)
            }
            1 -> {
                promoTypeTV.text = getString(R.string.auto_apply)
            }
            2 -> {
                promoTypeTV.text = getString(R.string.hidden)
            }
        }
        cancelTV.setOnClickListener {
            mDialog.dismiss()
        }
        // The detail dialog closes first, so only the confirmation sheet is on screen before
        // anything is deleted.
        tvDelete.setOnClickListener {
            mDialog.dismiss()
            deletePromoCode(position)
        }
        tvEdit.setOnClickListener {
            mDialog.dismiss()
            editPromoCode(position)
        }
        mDialog.show()
    }

    private fun activePromo(promoData: ExpertPromo, mDialog: Dialog) {
        // disabled false shows the active label and colours, true shows paused; a null value
        // throws on the non-null assertion.
        if (!promoData.disabled!!) {

            mDialog.findViewById<TextView>(R.id.activeTV).text = activity!!.getString(R.string.active)
            mDialog.findViewById<TextView>(R.id.activeTV)
                .setBackgroundColor(ContextCompat.getColor(activity!!, R.color.active_bg))
            mDialog.findViewById<TextView>(R.id.activeTV)
                .setTextColor(ContextCompat.getColor(activity!!, R.color.active_text))
        } else {
            mDialog.findViewById<TextView>(R.id.activeTV).text = activity!!.getString(R.string.paused)
            mDialog.findViewById<TextView>(R.id.activeTV)
                .setBackgroundColor(ContextCompat.getColor(activity!!, R.color.pause_bg))
            mDialog.findViewById<TextView>(R.id.activeTV)
                .setTextColor(ContextCompat.getColor(activity!!, R.color.pause_text))
        }
    }

    // Reuses the add screen's request code, so a RESULT_OK return reloads the list just as adding
    // does; the promo travels as a Serializable extra together with the edit_task flag.
    fun editPromoCode(position: Int) {
        val bundle = Bundle()
        bundle.putSerializable("promoData", arrExpertPromos[position])
        bundle.putBoolean("edit_task", true)
        bundle.putInt("profileScreenOpen", Keys.SCREEN_TYPES.ADD_PROMO)
        Transition.Transition.transitForResult(
            activity!!,
            NextActivity::class.java,
            Keys.SCREEN_TYPES.ADD_PROMO,
            bundle,
            false
        )
    }

    // Nothing is deleted here; only the confirmation's submit button goes on to call
    // deletePromoCodeAPI with the same position.
    fun deletePromoCode(position: Int) {
        val msg = getString(R.string.are_you_sure_want_to_delete_promocode)
        val cancelString = getString(R.string.no)
        val yesString = getString(R.string.yes_text)
        val back = object : DialogButtonCallBack {
            override fun onSubmit(dialogFragment: Dialog?) {
                dialogFragment!!.dismiss()
                deletePromoCodeAPI(position)
            }

            override fun onCancel(dialogFragment: Dialog?) {
                dialogFragment!!.dismiss()
            }
        }
        DialogBottomSheetFragment(msg, cancelString, yesString, back, "")
            .show(
                childFragmentManager,
                ""
            )
    }

    private fun deletePromoCodeAPI(position: Int) {
        // Only the promo's id is sent; a null id throws before the request is made.
        val params = CommonParams.Builder().add("id", arrExpertPromos[position].id!!).build()
        RestClient.getApiInterface(activity!!).deletePromo(params.map, headerValues)
            .enqueue(object :
                ResponseResolver<BaseModel>(activity!!, true, true) {
                override fun success(t: BaseModel?) {
                    // The local row is removed only after the server confirms, and the count is
                    // then taken from what remains, so removing one of 4 promos stores 3.
                    arrExpertPromos.removeAt(position)
                    notifyAdapter()
                    updatePromoCount(arrExpertPromos.size)
                }

                override fun failure(error: APIError?) {
                    showToast(error!!.message)
                }
            })
    }

    // The empty message is shown exactly when the list has no items, for example after the last
    // promo is deleted.
    private fun notifyAdapter() {
        if (arrExpertPromos.size > 0) {
            errorTV.visibility = View.GONE
        } else {
            errorTV.visibility = View.VISIBLE
        }
        promoAdapter.notifyData(arrExpertPromos)
    }

    // A reload happens only for RESULT_OK on the ADD_PROMO request code; cancelled or unrelated
    // results leave the list untouched.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                Keys.SCREEN_TYPES.ADD_PROMO -> getPromoCodes()
            }
        }
    }
}
