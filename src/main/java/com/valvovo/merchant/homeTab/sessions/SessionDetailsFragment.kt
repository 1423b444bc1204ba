/*
 * Shows one session's details for the merchant. On view creation it reads the session id from the
 * arguments and fetches the session from the server. setData then fills the screen from the
 * returned ListingSession, and the session is also kept in sessionDetail for edit and delete. The
 * join button, share icon, status badge and edit/delete row are driven by roomType, tense and
 * isEditable. Delete confirms in a bottom sheet, calls the delete API, sets RESULT_OK and goes
 * back. Edit opens another screen for a result, and on return the details are reloaded and
 * RESULT_OK is set.
 */
package com.valvovo.merchant.homeTab.sessions

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import at.blogc.android.views.ExpandableTextView

import com.bumptech.glide.Glide
import com.eltabex.HippoConfig
import com.valvovo.merchant.Module.AppConfig.BaseModel
import com.valvovo.merchant.Module.AppConfig.DeepLinkingConifg
import com.valvovo.merchant.Module.AppConfig.ListingSession
import com.valvovo.merchant.NextActivity
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.DateUtils
import com.valvovo.merchant.Utility.DeeplinkingUtils
import com.valvovo.merchant.Utility.Transition
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.appdata.Keys
import com.valvovo.merchant.listeners.DialogButtonCallBack
import com.valvovo.merchant.profile.DialogBottomSheetFragment
import com.valvovo.merchant.retrofit2.APIError
import com.valvovo.merchant.retrofit2.CommonParams
import com.valvovo.merchant.retrofit2.ResponseResolver
import com.valvovo.merchant.retrofit2.RestClient
import com.valvovo.merchant.structure.BaseActivity
import com.valvovo.merchant.structure.BaseFragment

class SessionDetailsFragment : BaseFragment() {

    /**
     * Id of the session to show. It is filled from the "product_id" argument and sent as
     * session_id when fetching details.
     */
    var sessionID: String = ""
    /**
     * Assigned only inside the details success callback, after setData returns. onEditClick and
     * the delete confirmation read it, so they need a finished, successful fetch first.
     */
    private lateinit var sessionDetail: ListingSession

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_session_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The key is "product_id" and an absent value gives an empty string. The fragment must be
        // created with an arguments bundle.
        sessionID = arguments!!.getString("product_id", "")
        // The join label is the start string, a space, then the configured session label, so with
        // the label "Session" it ends in " Session".
        requireView().findViewById<Button>(R.id.sessionJoinBT).text =
            getString(R.string.start) + " " + Dependencies.getConfig(activity!!).sessionLabel
        // The listeners set below do not depend on the fetch result; only the edit and delete
        // paths later need sessionDetail.
        getSessionDetails()
        requireView().findViewById<ImageView>(R.id.backIV).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                activity!!.onBackPressed()
            }
        })
        requireView().findViewById<RelativeLayout>(R.id.deleteRL).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                onDeleteClick()
            }
        })
        requireView().findViewById<RelativeLayout>(R.id.editSession).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                onEditClick()
            }
        })
    }

    /**
     * Sends session_id together with getHeaderValues() to the details endpoint and handles the
     * reply asynchronously through ResponseResolver.
     */
    private fun getSessionDetails() {
        val params = CommonParams.Builder().add("session_id", sessionID).build()
        val call =
            RestClient.getApiInterface(activity!!)
                .getSessionDetails(params.map, getHeaderValues())
        call.enqueue(object : ResponseResolver<BaseModel>(activity!!, true, true) {
            override fun success(result: BaseModel) {
                // setData runs before the field is assigned, so if setData throws (for example on
                // null attendees), sessionDetail stays unset.
                val sessionData = result.toResponseModel(ListingSession::class.java)
                setData(sessionData)
                this@SessionDetailsFragment.sessionDetail = sessionData
            }

            // On failure only a toast is shown, and the views keep their layout defaults.
            override fun failure(error: APIError) {
                showToast(error.message)
            }
        })
    }

    /**
     * Writes every view from one loaded session. It runs again after an edit returns, so each call
     * replaces the adapter, texts and click listeners.
     */
    private fun setData(sessionData: ListingSession) {
        // attendees must be non-null here and in the count check below.
        requireView().findViewById<RecyclerView>(R.id.attendessRC).adapter =
            SessionAttendeesAdapter(sessionData.attendees!!)
        requireView().findViewById<TextView>(R.id.sessionNameTV).text = sessionData.name
        // Buffer time is shown only when positive. For 10 the text is the buffer_time string, "
        // 10", then the mins string. At zero or below, visibility stays as the layout sets it.
        if (sessionData.bufferTime > 0) {
            requireView().findViewById<TextView>(R.id.bufferTimeTV).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.bufferTimeTV).text =
                getString(R.string.buffer_time) + " " + sessionData.bufferTime + getString(R.string.mins)
        }
        // enrollmentTime is shown under the duration label, e.g. 30 gives the duration string, ":
        // 30", then mins.
        requireView().findViewById<TextView>(R.id.enrollmentTV).text =
            getString(R.string.duration) + ": " + sessionData.enrollmentTime + getString(R.string.mins)
        // With 3 attendees both count views read "3 " plus the attendees string. An empty list
        // hides both views.
        if (sessionData.attendees!!.isNotEmpty()){
            requireView().findViewById<TextView>(R.id.tvAttendeesCount).text =
                sessionData.attendees!!.size.toString() + " " + getString(R.string.attendees)
            requireView().findViewById<TextView>(R.id.attendeesTV).text = sessionData.attendees!!.size.toString() + " " +getString(
                R.string.attendees
            )
        }
        else{
            requireView().findViewById<TextView>(R.id.tvAttendeesCount).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.attendeesTV).visibility = View.GONE
        }

        requireView().findViewById<ExpandableTextView>(R.id.tvLongDescription).text =
            sessionData.description
        // price must be non-null. A price of 25 with symbol "$" shows "$ 25"; zero or a negative
        // price shows the free string.
        if (sessionData.price!! > 0) {
            requireView().findViewById<TextView>(R.id.sessionPriceTV).text =
                sessionData.currencySymbol!! + " " + sessionData.price
        } else {
            requireView().findViewById<TextView>(R.id.sessionPriceTV).text =
                activity!!.getString(R.string.free)
        }
        // A non-empty cover URL is loaded by Glide with the default image as placeholder. A null
        // or empty URL sets the default drawable directly.
        if (sessionData.coverPictureUrl != null && sessionData.coverPictureUrl!!.isNotEmpty()) {
            Glide.with(requireView().findViewById<ImageView>(R.id.listingImage).context)
                .load(sessionData.coverPictureUrl).placeholder(
                R.drawable.default_image
            )
                .into(requireView().findViewById<ImageView>(R.id.listingImage))
        } else {
            requireView().findViewById<ImageView>(R.id.listingImage).setImageDrawable(
                ContextCompat.getDrawable(
                    requireView().findViewById<ImageView>(R.id.listingImage).context,
                    R.drawable.default_image
                )
            )
        }

        // Both timestamps are parsed as UTC in the pattern yyyy-MM-dd'T'HH:mm:ss.SSS'Z'. The start
        // is formatted with date and time, the end with time only, and they are joined by "-",
        // giving text shaped like "dd MMM yyyy, hh:mm aa-hh:mm aa".
        val dateRange = DateUtils.getFormattedDateUTC(
            sessionData.startTime!!,
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMM yyyy, hh:mm aa"
        ) + "-" + DateUtils.getFormattedDateUTC(
            sessionData.endTime!!,
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            "hh:mm aa"
        )

        // isEditable must be non-null; it alone decides whether the edit/delete row is visible.
        if (sessionData.isEditable!!) {
            requireView().findViewById<LinearLayout>(R.id.llEditDelete).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.llEditDelete).visibility = View.GONE
        }
        requireView().findViewById<TextView>(R.id.dateTV).text = dateRange
        // The listener captures the sessionData of this load, so a reload replaces it with the
        // newer session.
        requireView().findViewById<ImageView>(R.id.ivShare).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(p0: View?) {
                shareSession(sessionData)
            }
        })
        // roomType 1 connects through HippoConfig with hippoLink and channelId, then calls
        // markExpertJoinApi with the session id. Type 2 passes zoomLink to goToZoom and type 4
        // passes meetLink. Every other value, including 3, passes dailyLink.
        requireView().findViewById<Button>(R.id.sessionJoinBT).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(p0: View?) {
                if (sessionData.roomType == 1) {

                    HippoConfig.getInstance().connectCallWithUrl(
                        activity, sessionData.hippoLink, sessionData.channelId
                    )
                    markExpertJoinApi(sessionData.id.toString())
                } else if (sessionData.roomType == 2) {
                    goToZoom(sessionData.zoomLink)
                } else if (sessionData.roomType == 4) {
                    goToZoom(sessionData.meetLink)
                } else {
                    goToZoom(sessionData.dailyLink)
                }
            }
        })
        // tense 0 marks the session past and hides join. For 1, an editable session hides the
        // badge and leaves join as it was; otherwise it shows the ongoing badge and join. For 2 it
        // shows the upcoming badge and hides join. Any other value hides the badge.
        when (sessionData.tense) {
            0 -> {
                requireView().findViewById<TextView>(R.id.statusTV).text = getString(R.string.past)
                requireView().findViewById<Button>(R.id.sessionJoinBT).visibility = View.GONE
            }
            1 -> {
                if (sessionData.isEditable!!) {
                    requireView().findViewById<TextView>(R.id.statusTV).visibility = View.GONE
                } else {
                    requireView().findViewById<TextView>(R.id.statusTV).text =
                        getString(R.string.ongoing)
                    requireView().findViewById<TextView>(R.id.statusTV).backgroundTintList =
                        activity!!.resources.getColorStateList(R.color.ongoing)
                    requireView().findViewById<Button>(R.id.sessionJoinBT).visibility = View.VISIBLE
                }
            }
            2 -> {
                requireView().findViewById<TextView>(R.id.statusTV).text =
                    getString(R.string.upcoming)
                requireView().findViewById<TextView>(R.id.statusTV).backgroundTintList =
                    activity!!.resources.getColorStateList(R.color.upcoming)
                requireView().findViewById<Button>(R.id.sessionJoinBT).visibility = View.GONE
                // The icon is made visible first, and shareOptionEnable may then hide it again, so
                // the config decides the final state. Outside tense 2 the icon keeps whatever
                // visibility it already had.
                requireView().findViewById<ImageView>(R.id.ivShare).visibility = View.VISIBLE
                shareOptionEnable()
            }
            else ->
                requireView().findViewById<TextView>(R.id.statusTV).visibility = View.GONE
        }

        // Runs after the description is set, so the posted line count measures the new text.
        setReadMore()
    }


    /**
     * Clicking the more row toggles the description. When it collapses, the arrow goes to 0° and
     * the label to the more string; when it expands, the arrow goes to -180° and the label to the
     * less string.
     */
    private fun setReadMore() {
        requireView().findViewById<RelativeLayout>(R.id.rlMore).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                if (requireView().findViewById<ExpandableTextView>(R.id.tvLongDescription).isExpanded()){
                    requireView().findViewById<ExpandableTextView>(R.id.tvLongDescription).collapse()
                    requireView().findViewById<ImageView>(R.id.arrow).setRotation(0f);
                    requireView().findViewById<TextView>(R.id.readMore).text = getString(R.string.more)
                }
                else{
                    requireView().findViewById<ImageView>(R.id.arrow).setRotation(-180f);
                    requireView().findViewById<ExpandableTextView>(R.id.tvLongDescription).expand()
                    requireView().findViewById<TextView>(R.id.readMore).text = getString(R.string.less)
                }
            }
        })

        // post defers the check until after layout so lineCount is measured. 7 or more lines shows
        // the label and arrow; 6 lines hides both.
        requireView().findViewById<ExpandableTextView>(R.id.tvLongDescription).post(Runnable {
            val lineCount = requireView().findViewById<ExpandableTextView>(R.id.tvLongDescription).lineCount
            if (lineCount >= 7) {
                requireView().findViewById<TextView>(R.id.readMore).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.arrow).visibility = View.VISIBLE
            } else {
                requireView().findViewById<ImageView>(R.id.arrow).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.readMore).visibility = View.GONE
            }
        })
    }

    /**
     * The share icon shows only when deepLinkingData is present and enabled. Any exception,
     * including a null deepLinkingData hitting !!, hides it.
     */
    private fun shareOptionEnable() {
        try {
            val config = Dependencies.getConfig(baseActivity!!)
            val deepLinkingData: DeepLinkingConifg = config.deepLinkingData!!
            if (deepLinkingData.isEnabled){
                requireView().findViewById<ImageView>(R.id.ivShare).visibility = View.VISIBLE
            }
            else{
                requireView().findViewById<ImageView>(R.id.ivShare).visibility = View.GONE
            }
        } catch (e: Exception) {
            requireView().findViewById<ImageView>(R.id.ivShare).visibility = View.GONE
        }
    }

    /**
     * Creates a dynamic link for the given session through the shared DeeplinkingUtils instance,
     * passing the id as a string.
     */
    fun shareSession(sessionDetail: ListingSession) {
        // Name and description must be non-null here, or sharing throws; a missing cover URL is
        // passed as empty.
        DeeplinkingUtils.getInstance(baseActivity!!)!!.createDynamicSessionLink(sessionDetail.id.toString(),
            sessionDetail.name!!, sessionDetail.description!!, sessionDetail.coverPictureUrl ?: "")
    }

    /**
     * Opens the edit screen with the screen type, isEdit true and the serialized loaded session.
     * The request code SESSION_EDIT is the value onActivityResult checks.
     */
    private fun onEditClick() {
        val bundle = Bundle()
        bundle.putInt("profileScreenOpen", Keys.SCREEN_TYPES.SESSION_EDIT)
        bundle.putBoolean("isEdit", true)
        bundle.putSerializable("sessionData", sessionDetail)
        Transition.transitForResult(
            activity!!,
            NextActivity::class.java,
            Keys.SCREEN_TYPES.SESSION_EDIT,
            bundle,
            false
        )
    }

    private fun onDeleteClick() {
        // The title is the delete prompt, a space, the configured session label and "?", e.g.
        // ending "Session?" for that label.
        val title = getString(R.string.are_you_sure_want_to_delete_this) + ' ' + Dependencies.getConfig(activity!!).sessionLabel + "?"
        val cancelMessage = getString(R.string.no)
        val successMessage = getString(R.string.yes_text)
        // Submit dismisses the dialog, then deletes the loaded session's id. Cancel only dismisses
        // it.
        val back = object : DialogButtonCallBack{
            override fun onSubmit(dialogFragment: Dialog?) {
                dialogFragment!!.dismiss()
                deleteSession(sessionDetail.id)
            }

            override fun onCancel(dialogFragment: Dialog?) {
                dialogFragment!!.dismiss()
            }
        }
        // The sheet is shown on the child fragment manager with an empty tag.
        DialogBottomSheetFragment(title,cancelMessage,successMessage,back,"")
            .show(childFragmentManager, "")
    }

    /**
     * The id must be non-null. On success the server message is toasted, the host activity's
     * result is set to RESULT_OK with an empty intent, and the screen backs out; on failure the
     * error message is toasted.
     */
    private fun deleteSession(integer: Int?) {
        val params = CommonParams.Builder().add("session_id", integer!!).build()
        val call =
            RestClient.getApiInterface(activity!!).deleteSession(params.map, getHeaderValues())
        // The host activity must be a BaseActivity for this cast to succeed.
        call.enqueue(object : ResponseResolver<BaseModel>(activity!! as BaseActivity, true, true) {
            override fun success(result: BaseModel?) {
                Toast.makeText(activity!!, result!!.message, Toast.LENGTH_SHORT).show()
                val data = Intent()
                activity!!.setResult(Activity.RESULT_OK, data)
                baseActivity!!.onBackPressed()
            }

            override fun failure(error: APIError?) {
                Toast.makeText(activity, error!!.message, Toast.LENGTH_SHORT).show()
            }
        })
    }


    /**
     * Any result for the SESSION_EDIT request, whatever its resultCode, reloads the details (which
     * reruns setData) and marks the host's result RESULT_OK.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Keys.SCREEN_TYPES.SESSION_EDIT) {
            getSessionDetails()
            val intent = Intent()
            activity!!.setResult(Activity.RESULT_OK, intent)
        }
    }


}
