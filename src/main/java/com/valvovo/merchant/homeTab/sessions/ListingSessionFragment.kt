/*
 * Shows the merchant's sessions as a list fetched from the server, ordered as ongoing, then
 * upcoming, then past. Fetched rows are kept in sessionList in server order and copied into
 * sortedList in display order; the adapter shows sortedList, and its edit, delete and detail
 * callbacks index into it. A confirmed delete calls the server, and on success removes the row
 * from both lists and saves the new count into the stored customer info. A local
 * "profile_approved" broadcast re-checks whether posting is allowed, and returning from the detail
 * screen reloads the whole list.
 */
package com.valvovo.merchant.homeTab.sessions

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvovo.merchant.Module.AppConfig.BaseModel
import com.valvovo.merchant.Module.AppConfig.ListingSession
import com.valvovo.merchant.Module.AppConfig.product.ProductDescription
import com.valvovo.merchant.NextActivity
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.Transition
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.appdata.Keys
import com.valvovo.merchant.listeners.DialogButtonCallBack
import com.valvovo.merchant.postListing.ContactAdminFragment
import com.valvovo.merchant.profile.DialogBottomSheetFragment
import com.valvovo.merchant.retrofit2.APIError
import com.valvovo.merchant.retrofit2.CommonParams
import com.valvovo.merchant.retrofit2.ResponseResolver
import com.valvovo.merchant.retrofit2.RestClient
import com.valvovo.merchant.structure.BaseActivity
import com.valvovo.merchant.structure.BaseFragment

import java.text.SimpleDateFormat
import java.util.Locale

import retrofit2.Call

class ListingSessionFragment : BaseFragment() {
    val sdf = SimpleDateFormat("dd MMM yyyy",Locale.ENGLISH)
    /**
     * Server order as last fetched; the three buckets and sortedList are rebuilt from it on every
     * sort, so it is the source for the saved session count.
     */
    var sessionList = ArrayList<ListingSession>()
    var productDtl = ProductDescription()
    var ongoingSession = ArrayList<ListingSession>()
    var upcomingSession = ArrayList<ListingSession>()
    var pastSession = ArrayList<ListingSession>()
    var sortedList = ArrayList<ListingSession>()
    /**
     * Created only in setAdapter, which runs only after a non-empty fetch; deleteSession can use
     * it because deletes come only from rows of that adapter.
     */
    private lateinit var sessionAdapter: SessionListingAdapter
    /**
     * Registered in notificationBroadCast and unregistered in onDestroyView, so the two must stay
     * paired for each created view.
     */
    private lateinit var bReceiver: BroadcastReceiver
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_listing_session, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.sessionRC).layoutManager = LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
        // Each heading is a string resource joined by a space to the configured session label, so
        // the wording follows the server config.
        requireView().findViewById<TextView>(R.id.title).text =getString(R.string.my_)+" "+Dependencies.getConfig(baseActivity!!).sessionLabel
        requireView().findViewById<TextView>(R.id.tvNoSession).text =getString(R.string.you_have_no_)+" "+Dependencies.getConfig(baseActivity!!).sessionLabel
        requireView().findViewById<TextView>(R.id.errrorDesTV).text =getString(R.string.add_a)+" "+Dependencies.getConfig(baseActivity!!).sessionLabel+" "+getString(R.string.start_earning_more_in_less_time)
        // The posting check runs before the fetch; the fetch's success handler later sets the
        // list's visibility again from whether rows came back.
        allowPostSession();
        getSessionListing()
        notificationBroadCast()

        requireView().findViewById<ImageView>(R.id.addSessionTV).setOnClickListener {
            // When all 7 weekdays are listed as unavailable, adding is blocked with a toast; the
            // !! chain throws if no customer info is stored.
            if(Dependencies.getCustomerInfo(baseActivity!!)!!.data!!.nonAvlWeekDays!!.size == 7){
                showToast(getString(R.string.setworking_hours_to_add))
            }else {
                replaceFragmentToBackStack(
                    AddSessionFragment().apply {
                        val bundle = Bundle()
                        // isEdit false with no sessionData puts AddSessionFragment in add mode;
                        // the edit path below sends both keys.
                        bundle.putBoolean("isEdit", false)
                        arguments=bundle
                    }, R.id.frame_otherProfile
                )
            }
        }

        requireView().findViewById<TextView>(R.id.contactToAdminTV).setOnClickListener {
            ContactAdminFragment().show(childFragmentManager,"")
        }

        requireView().findViewById<ImageView>(R.id.backTv).setOnClickListener { activity!!.onBackPressed() }

    }

    private fun getSessionListing() {
        // The device's timezone offset is sent with the request.
        val param = CommonParams.Builder().add("offset",Utils.getCurrentTimezoneOffset()).build().map

        val call: Call<BaseModel> = RestClient.getApiInterface(requireActivity()).getSession(
            param,getHeaderValues()
        )
        call.enqueue(object : ResponseResolver<BaseModel>(requireActivity(), true,true) {
            override fun success(baseModel: BaseModel) {
                // Cleared before filling, so repeated reloads from onActivityResult do not
                // duplicate rows.
                sessionList.clear()
                val sessionListItem =
                    baseModel.toResponseModel(Array<ListingSession>::class.java)
                // An empty result shows the error panel and hides the list, and sessionList stays
                // empty, so the saved count becomes 0.
                if(sessionListItem.isNotEmpty()){
                    requireView().findViewById<RecyclerView>(R.id.sessionRC).visibility =VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.errorTV).visibility =GONE
                    sessionList.addAll(sessionListItem)
                    sortSessionList()
                }else{
                    requireView().findViewById<LinearLayout>(R.id.errorTV).visibility =VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.sessionRC).visibility =GONE
                }
                // Runs on both branches, so the stored count always matches this fetch.
                updateSessionsCount(sessionList.size)
            }
            override fun failure(error: APIError) {
                Utils.showToast(requireActivity(), error.message)
            }
        })
    }

    /**
     * A stable split by tense, with the past bucket reversed. Example: tenses [3,1,2,3,1] for
     * s1..s5 give ongoing [s2,s5], upcoming [s3], past [s1,s4] reversed to [s4,s1], so sortedList
     * is [s2,s5,s3,s4,s1].
     */
    private fun sortSessionList(){
        ongoingSession.clear()
        upcomingSession.clear()
        pastSession.clear()
        sortedList.clear()
        val sessionListSize = sessionList.size
        // tense 1 = ongoing, 2 = upcoming, anything else = past
        for(i in 0 until sessionListSize ){
            if(sessionList[i].tense == 1){
                ongoingSession.add(sessionList[i])
            }else if(sessionList[i].tense == 2){
                upcomingSession.add(sessionList[i])
            }else{
                pastSession.add(sessionList[i])
            }
        }
        // Past sessions appear in the reverse of their server order.
        pastSession.reverse()

        sortedList.addAll(ongoingSession)
        sortedList.addAll(upcomingSession)
        sortedList.addAll(pastSession)
        setAdapter(sortedList)
    }

    private fun setAdapter(session: ArrayList<ListingSession>) {
        // A new adapter is built on every sort and given sortedList itself, so later changes to
        // sortedList must be followed by notifyData.
        sessionAdapter = SessionListingAdapter(session)
        requireView().findViewById<RecyclerView>(R.id.sessionRC).adapter = sessionAdapter
        sessionAdapter.setClickCallBack(object : SessionListingAdapter.OnItemClickListener{
            override fun onEditClick(
                sessionData: ListingSession,
                position: Int
            ) {
                replaceFragmentToBackStack(AddSessionFragment().apply {
                    val bundle = Bundle()
                    // The whole session is passed serialized so the edit screen can prefill it;
                    // isEdit true selects edit mode.
                    bundle.putSerializable("sessionData", sessionData)
                    bundle.putBoolean("isEdit",true)
                    arguments=bundle
                },R.id.frame_otherProfile)
            }

            override fun onDeleteClick(
                sessionData: ListingSession,
                position: Int
            ) {

                // Builds "<question> <session label>?" from a resource and the configured label.
                var message = getString(R.string.are_you_sure_want_to_delete_this)+" "
                message+=Dependencies.getConfig(requireActivity()).sessionLabel+"?"
                DialogBottomSheetFragment(message,
                    getString(R.string.no), getString(R.string.yes_text),
                    object :
                        DialogButtonCallBack {
                        // The dialog is dismissed before the delete call; the row position is
                        // passed on so the success handler can find the row in sortedList.
                        override fun onSubmit(dialogFragment: Dialog?) {
                            dialogFragment!!.dismiss()
                            deleteSession(
                                sessionData.id, position
                            )
                        }
                        override fun onCancel(dialogFragment: Dialog?) {
                            dialogFragment!!.dismiss()
                        }
                    },"").show(childFragmentManager, "")

            }

            // The id is read from sortedList at the tapped position and sent as a string under
            // "product_id".
            override fun onViewDetail(position: Int) {
                val intent = Bundle()
                intent.putInt(
                    "profileScreenOpen",
                    Keys.SCREEN_TYPES.SESSIONS_DETAIL
                )
                intent.putString(
                    "product_id",
                    sortedList[position].id.toString()
                )
                // The request code is SESSIONS_DETAIL, the same value onActivityResult checks to
                // trigger a reload.
                Transition.transitForResult(
                    requireActivity(),
                    NextActivity::class.java,
                    Keys.SCREEN_TYPES.SESSIONS_DETAIL,
                    intent,
                    false
                )
            }

        })

    }
    /**
     * sessionId!! throws on a null id. position must still index the same row of sortedList when
     * the response arrives.
     */
    internal fun deleteSession(sessionId: Int?, position: Int) {
        val param = CommonParams.Builder().add("session_id", sessionId!!).build().map
        val call: Call<BaseModel> = RestClient.getApiInterface(requireActivity()!!).deleteSession(
            param,getHeaderValues()
        )
        call.enqueue(object : ResponseResolver<BaseModel>(requireActivity()!! as BaseActivity, true,true) {
            override fun success(baseModel: BaseModel) {
                    // position indexes the sorted list that the adapter shows.
                    sessionList.remove(sortedList.removeAt(position))
                    // The adapter is refreshed with the shortened display list.
                    sessionAdapter.notifyData(sortedList)
                    // When the last session is deleted, only the empty-state panel is shown; the
                    // list view keeps its current visibility.
                    if (sessionList.size == 0) {
                        requireView().findViewById<LinearLayout>(R.id.errorTV).visibility= VISIBLE
                    }
                    Toast.makeText(requireActivity(), baseModel.message, Toast.LENGTH_SHORT)
                        .show()
                    // Same counting rule as after a fetch: the number of rows left in sessionList.
                    updateSessionsCount(sessionList.size)
                }

                override fun failure(error: APIError) {
                    Toast.makeText(requireActivity(), error.message, Toast.LENGTH_SHORT)
                        .show()
                }
            })
    }

    /**
     * Reads the stored customer info, overwrites its session count and saves it back; the !! calls
     * throw if no info or data is stored.
     */
    private fun updateSessionsCount(sessionCount: Int) {
        val customerInfo = Dependencies.getCustomerInfo(requireActivity())
        customerInfo!!.data!!.sessionCount = sessionCount
        Dependencies.saveCustomerInfo(baseActivity!!,customerInfo)
    }

    /**
     * The filter accepts only "profile_approved", and onReceive checks the action again before
     * acting.
     */
    private fun notificationBroadCast(): Unit {
        bReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Approval can arrive while this screen is open, so the add button and list are
                // re-toggled without a reload.
                if (intent.action.equals("profile_approved")) {
                    allowPostSession()
                }
            }
        }
        LocalBroadcastManager.getInstance(baseActivity!!).registerReceiver(
            bReceiver, IntentFilter().apply {addAction("profile_approved")})
    }

    /**
     * isPostListingAllowed decides between two layouts: the add button, list and divider line, or
     * the account verification panel alone. A null flag throws through !!.
     */
    private fun allowPostSession(): Unit {
        if(Dependencies.getCustomerInfo(baseActivity!!)!!.data!!.isPostListingAllowed!!){
            requireView().findViewById<ImageView>(R.id.addSessionTV).visibility = VISIBLE
            requireView().findViewById<RecyclerView>(R.id.sessionRC).visibility = VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.accountverifyRL).visibility = GONE
            requireView().findViewById<ImageView>(R.id.lineIV).visibility = VISIBLE
        }else{
            requireView().findViewById<ImageView>(R.id.addSessionTV).visibility = GONE
            requireView().findViewById<RecyclerView>(R.id.sessionRC).visibility = GONE
            requireView().findViewById<RelativeLayout>(R.id.accountverifyRL).visibility = VISIBLE
            requireView().findViewById<ImageView>(R.id.lineIV).visibility = GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result code from the detail screen triggers a full refetch, so edits or deletes made
        // there show up here.
        if(requestCode==Keys.SCREEN_TYPES.SESSIONS_DETAIL){
            getSessionListing()
        }

    }

    override fun onDestroyView() {
        // Pairs with the registration in onViewCreated, so a closed screen gets no more broadcasts.
        LocalBroadcastManager.getInstance(baseActivity!!).unregisterReceiver(bReceiver)
        super.onDestroyView()
    }

}
