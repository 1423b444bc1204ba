/*
 * Shows a bottom sheet where the user types a place query. After a pause the query goes to the
 * Google Places autocomplete service and the predictions are listed. When the user picks one, that
 * place's geometry is fetched, and an address label plus the geometry go to the listener passed to
 * the constructor. Each text change goes through afterTextChanged, which reschedules one shared
 * Runnable on a Handler; the Runnable reads the field and calls apiSearchUpdate, whose response
 * feeds onListRefreshed and the adapter. A tapped row comes back through onAddressSelected into
 * apiGetPlaceDetails, which notifies the listener and then dismisses the sheet.
 */
package com.valvovo.merchant.profile

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.Utility.placeapi.AutoComplete
import com.valvovo.merchant.Utility.placeapi.CustomPlacemodel
import com.valvovo.merchant.adapter.PlaceSearchAdapter
import com.valvovo.merchant.appdata.Constants
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.listeners.OnItemListener
import com.valvovo.merchant.listeners.OnLocationSelectionListener
import com.valvovo.merchant.retrofit2.CommonParams
import com.valvovo.merchant.retrofit2.RestClient
import com.talreRix.Utility.placeapi.Predictions

import java.util.ArrayList

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The listener is required: without it, onViewCreated closes the sheet before any views are wired.
 */
class SearchBottomSheetFragment(var locationCallBack:OnLocationSelectionListener? = null) : BottomSheetDialogFragment(),
    TextWatcher, View.OnClickListener, OnItemListener {

    /**
     * Holds the list last passed to onListRefreshed; it becomes null after a clear, a failure or a
     * search with no results.
     */
    private var predictionList: ArrayList<Predictions>? = null
    /**
     * A single instance is reused so that removeCallbacks can cancel the one pending search; it is
     * assigned in setHandlers.
     */
    private lateinit var searchRunnable: Runnable
    private var searchHandler: Handler? = null
    private var placeSearchAdapter: PlaceSearchAdapter? = null
    /**
     * Text of the most recent query actually sent to the autocomplete service.
     */
    private var lastSearch = ""
    private var isFromHome = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the dialog adds the returned view itself.
        return inflater.inflate(R.layout.fragment_search_sheet, container, false)
    }

    override fun onDestroyView() {
        // Cancels a pending delayed search so the Runnable does not call requireView after the
        // view is gone, where requireView would throw.
        searchHandler?.removeCallbacks(searchRunnable)
        super.onDestroyView()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The sheet is built with the style returned by getTheme.
        return BottomSheetDialog(requireContext(), theme)
    }

    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTheme
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no listener a chosen place has nowhere to go, so the sheet closes and skips all
        // setup.
        if (locationCallBack == null) {
            dismiss()
            return
        }
        setListeners()
        setAdapters()
        setHandlers()
        Utils.hideSoftKeyboard(activity!!)
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable) {
        // Each edit first cancels the pending search, so only the last edit within 800 ms sends a
        // request; typing "pari" and then "paris" 300 ms later sends one request for "paris", 800
        // ms after the last key.
        searchHandler!!.removeCallbacks(searchRunnable)
        // Three or more characters schedule a search; one or two characters only cancel the
        // pending one and leave the current list; empty text clears the list and hides the delete
        // button.
        if (s.toString().length > 2) {
            if (searchHandler != null && searchRunnable != null) searchHandler!!.postDelayed(
                searchRunnable,
                800
            )            // search delay time = 800ms
        } else if (s.toString().length == 0) {
            onListRefreshed(null)
        }

    }

    private fun setView() {

        requireView().findViewById<RecyclerView>(R.id.rvSearchList).visibility = View.VISIBLE
        requireView().findViewById<RelativeLayout>(R.id.rlNoSearchResult).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llSearch).visibility = View.INVISIBLE

    }


    /**
     * The delete button and the back row both route to onClick.
     */
    private fun setListeners() {
        requireView().findViewById<AppCompatEditText>(R.id.etSearch).addTextChangedListener(this)
        Utils.setOnClickListener(
            this,
            requireView().findViewById<AppCompatImageButton>(R.id.ivDelete),
            requireView().findViewById<LinearLayout>(R.id.llBack)
        )
    }


    private fun setAdapters() {
        // The list was just created empty, so the first branch runs here and the no-results panel
        // shows until a search returns.
        predictionList = ArrayList()
        if (predictionList!!.size <= 0) {
            requireView().findViewById<RelativeLayout>(R.id.rlNoSearchResult).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.rlNoSearchResult).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.llAddressListParent).visibility =
                View.VISIBLE
        }
        // The adapter gets this fragment as its OnItemListener, so row taps arrive in
        // onAddressSelected.
        placeSearchAdapter = PlaceSearchAdapter(this, requireContext(), predictionList)
        requireView().findViewById<RecyclerView>(R.id.rvSearchList).layoutManager =
            LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rvSearchList).adapter = placeSearchAdapter
    }

    private fun setHandlers() {
        searchRunnable =
            Runnable {
                // The text is read when the Runnable runs, not when it is posted, so the delayed
                // search uses the latest text.
                lastSearch = requireView().findViewById<AppCompatEditText>(R.id.etSearch).text!!.toString()
                apiSearchUpdate(lastSearch)
            }
        // A Handler made without a looper binds to the current thread's looper, here the main
        // thread that runs onViewCreated.
        searchHandler = Handler()
    }

    override fun onAddressSelected(prediction: Predictions) {
        Utils.hideSoftKeyboard(activity!!)
        apiGetPlaceDetails(prediction)
    }

    private fun apiSearchUpdate(searchKeyword: String) {
        if (isInternetAndMapKeyNotAvailable()) {
            return
        }
        // The radius of 25000 is sent with the query; the Places API reads radius in meters.
        val params =
            CommonParams.Builder()
                .add("input", searchKeyword)
                .add("key", Dependencies.getMapKeys(requireContext())?.googleKey!!)
                .add(
                    "radius",
                    25000
                )
                .add(
                    "channel",
                    Dependencies.getChannel(requireContext())
                )
                .build()
        // The progress row shows and the no-results panel hides while the request is in flight.
        requireView().findViewById<LinearLayout>(R.id.llSearch).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.rvSearchList).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.llAddressListParent).visibility =
            View.VISIBLE
        requireView().findViewById<RelativeLayout>(R.id.rlNoSearchResult).visibility = View.GONE

        RestClient.getGoogleApiInterface().getAddressFromGooglePlaceApi(params.map)
            .enqueue(object :
                Callback<AutoComplete?> {

                override fun onResponse(
                    call: Call<AutoComplete?>,
                    response: Response<AutoComplete?>
                ) {
                    // The response can arrive after the view has been destroyed; returning early
                    // keeps requireView from throwing.
                    if (view == null) return

                    requireView().findViewById<LinearLayout>(R.id.llSearch).visibility = View.GONE
                    try {
                        if (response.body() != null) {
                            val res = response.body()!!
                            // Status strings are compared without regard to case.
                            if (res.status!!.equals(
                                    Constants.GoogleApiResultStatus.OK,
                                    ignoreCase = true
                                )
                            ) {
                                // An OK status with no predictions leaves the previous list on
                                // screen.
                                if (res.predictions != null && !res.predictions!!.isEmpty()) {
                                    onListRefreshed(res.predictions)
                                }

                            } else if (res.status!!.equals(
                                    Constants.GoogleApiResultStatus.ZERO_RESULTS,
                                    ignoreCase = true
                                )
                            ) {

                                // For ZERO_RESULTS the list hides and the message names the
                                // keyword that was sent, not the current text; a query "xyz" shows
                                // the no_results_for string followed by " xyz".
                                requireView().findViewById<RecyclerView>(R.id.rvSearchList).visibility = View.GONE
                                requireView().findViewById<LinearLayout>(R.id.llAddressListParent).visibility =
                                    View.GONE
                                requireView().findViewById<RelativeLayout>(R.id.rlNoSearchResult).visibility =
                                    View.VISIBLE
                                requireView().findViewById<TextView>(R.id.tvNoSearchResults).text =
                                    getString(R.string.no_results_for) + " " + searchKeyword

                                onListRefreshed(null)

                            } else if (res.status!!.equals(
                                    Constants.GoogleApiResultStatus.REQUEST_DENIED,
                                    ignoreCase = true
                                )
                            ) {
                                // REQUEST_DENIED only hides the keyboard and shows no message; any
                                // other status is shown as the toast text.
                                Utils.hideSoftKeyboard(activity!!)
                            } else {
                                Utils.showToast(activity!!, res.status!!, Toast.LENGTH_SHORT)
                            }
                        }

                    } catch (e: Exception) {
                        // Any exception thrown while reading the body is printed and swallowed,
                        // and the views stay as set above.
                        e.printStackTrace()
                    }
                }

                // On a network failure the progress row and the list hide, the error is shown, and
                // the predictions are cleared.
                override fun onFailure(call: Call<AutoComplete?>, t: Throwable) {
                    if (view == null) return
                    requireView().findViewById<LinearLayout>(R.id.llSearch).visibility = View.GONE
                    requireView().findViewById<RecyclerView>(R.id.rvSearchList).visibility = View.GONE

                    // A Throwable with no message is shown by its string form instead.
                    Utils.showToast(activity!!, t.message ?: t.toString(), Toast.LENGTH_SHORT)

                    onListRefreshed(null)
                }
            })

    }


    /**
     * Returns true after showing a toast when the device is offline or no map key is set; callers
     * stop on true. Connectivity is checked first, so when the device is offline and has no key,
     * only the offline message appears.
     */
    private fun isInternetAndMapKeyNotAvailable(): Boolean {
        if (!Utils.internetCheck(requireContext())) {
            Utils.showToast(
                activity!!,
                getString(R.string.not_connected_to_internet_text),
                Toast.LENGTH_SHORT
            )
            return true
        }
        if (Dependencies.getMapKeys(requireContext()) == null || Utils.isEmpty(
                Dependencies.getMapKeys(
                    activity!!
                )?.googleKey
            )
        ) {
            Utils.showToast(
                activity!!,
                getString(R.string.google_map_key_is_empty),
                Toast.LENGTH_SHORT
            )
            return true
        }

        return false
    }

    /**
     * Stores the list and shows the delete button only when the list is non-empty. INVISIBLE keeps
     * the button's layout space, so the search field does not shift.
     */
    private fun onListRefreshed(predictions: ArrayList<Predictions>?) {
        predictionList = predictions
        requireView().findViewById<AppCompatImageButton>(R.id.ivDelete).visibility =
            if (predictions != null && !predictions.isEmpty()) View.VISIBLE else View.INVISIBLE

        // Creates and attaches an adapter if none exists yet; otherwise the new list, which may be
        // null, goes into the existing adapter.
        if (placeSearchAdapter == null) {
            placeSearchAdapter =
                PlaceSearchAdapter(this, requireContext(), predictions)
            requireView().findViewById<RecyclerView>(R.id.rvSearchList).adapter = placeSearchAdapter
        } else {
            placeSearchAdapter?.refreshAdapterDataSet(predictions)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The delete button clears the search; the back row closes the sheet without notifying
            // the listener.
            com.dietbuddy.expert.R.id.ivDelete -> onDeleteSearch()
            com.dietbuddy.expert.R.id.llBack -> dismiss()
        }
    }

    /* method : onDeleteSearch
    * purpose : clear and delete google place api autocomplete predictions
    * */
    private fun onDeleteSearch() {
        // setText("") also fires afterTextChanged with empty text, which clears the list there;
        // the explicit call below does the same directly.
        requireView().findViewById<AppCompatEditText>(R.id.etSearch).setText("")
        onListRefreshed(null)
    }

    /**
     * Requests only the geometry field for the chosen prediction's place id, then builds an
     * address label from the prediction's own text.
     */
    private fun  apiGetPlaceDetails(value: Predictions){
        Utils.hideSoftKeyboard(activity!!)
        if (isInternetAndMapKeyNotAvailable())
            return

        // The keyboard is hidden again after 200 ms, because it can reappear after the first hide
        // while focus settles; by then the sheet may be gone, once the place details have come.
        Handler().postDelayed({ activity?.let { Utils.hideSoftKeyboard(it) } }, 200)
        val params =
            CommonParams.Builder()
                .add("placeid", value.placeId.toString())
                .add("fields", "geometry")
                .add(
                    "key",
                    Dependencies.getMapKeys(requireContext())?.googleKey.toString())
                .add("channel", Dependencies.getChannel(requireContext()))
                .build()

        // The progress row shows while the details request is in flight.
        requireView().findViewById<LinearLayout>(R.id.llSearch).visibility = View.VISIBLE
        RestClient.getGoogleApiInterface().getPlaceDetailsFromPlaceID(params.map)
            .enqueue(object : Callback<CustomPlacemodel.Response?> {
                override fun onResponse(
                    call: Call<CustomPlacemodel.Response?>,
                    response: Response<CustomPlacemodel.Response?>
                ) {
                    if (view == null) return
                    requireView().findViewById<LinearLayout>(R.id.llSearch).visibility =
                        View.INVISIBLE
                    try {
                        if (response.body() != null) {
                            val res = response.body()

                            // Here the status must equal OK exactly, so case is not ignored as it
                            // is in the autocomplete callback.
                            if (res!!.status == Constants.GoogleApiResultStatus.OK) {

                                val geometry = res.result.geometry
                                val args = Bundle()

                                // Label rule: if the secondary text is empty, the main text is
                                // used; if it already contains the main text, it is used as is;
                                // otherwise the main text is prefixed. For main "Eiffel Tower" and
                                // secondary "Paris, France" the label is "Eiffel Tower, Paris,
                                // France".
                                var addressName: String? = value.structuredFormatting!!.secondaryText
                                if (!addressName.isNullOrEmpty()) {
                                    // to check whether secondaryText is already containing the mainText
                                    if (addressName!!.contains(value.structuredFormatting!!.mainText!!)) {
                                        // no need to convert it
                                    } else {
                                        addressName =
                                            value.structuredFormatting!!.mainText + ", " + addressName
                                    }
                                } else {
                                    addressName = value.structuredFormatting!!.mainText
                                }

                                Utils.hideSoftKeyboard(activity!!)
                                // The listener is called before dismiss, so it receives the result
                                // while the fragment is still attached.
                                locationCallBack!!.onSelectedLocatoin(addressName!!,geometry)
                                dismiss()

                            } else {
                                // Any status other than OK is shown as a toast, and the sheet
                                // stays open.
                                Utils.showToast(activity!!, res.status, Toast.LENGTH_SHORT)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(
                    call: Call<CustomPlacemodel.Response?>,
                    t: Throwable
                ) {
                    // On failure the progress row hides and the predictions are cleared without a
                    // message, so the user must search again.
                    if (view == null) return
                    requireView().findViewById<LinearLayout>(R.id.llSearch).visibility =
                        View.INVISIBLE
                    onListRefreshed(null)
                }
            })
    }

}
