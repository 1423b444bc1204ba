/*
 * Shows the signed-in expert's profile screen: a header image or initials, counts and labels read
 * from the locally stored customer info and app config, and cards of which most open
 * OtherProfileScreenActivity on a chosen screen type. onViewCreated sets which cards are visible
 * from config and customer flags. onResume calls setProfileData, so the text is reread from
 * Dependencies each time the user returns to this screen. Tapping the image checks permissions and
 * opens the picker; the result goes from onImageSelected to apiUploadImage, then to
 * updateLinkToServer, which posts the uploaded url and saves the returned customer data locally.
 * uploadingcall lets onDestroyView cancel a pending update, and the popup field lets onPause
 * dismiss a tutorial popup that is still showing.
 */
package com.valvovo.merchant.homeTab.home

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView

import com.bumptech.glide.Glide
import com.valvovo.merchant.Module.AppConfig.BaseModel
import com.valvovo.merchant.Module.AppConfig.userdata.CustomerData
import com.valvovo.merchant.Module.AppConfig.userdata.CustomerModel
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.SelectImageUtils
import com.valvovo.merchant.Utility.Transition
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.appdata.AppManager
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.appdata.Keys
import com.valvovo.merchant.listeners.PermCallback
import com.valvovo.merchant.profile.OtherProfileScreenActivity
import com.valvovo.merchant.retrofit2.APIError
import com.valvovo.merchant.retrofit2.CommonParams
import com.valvovo.merchant.retrofit2.ResponseResolver
import com.valvovo.merchant.retrofit2.RestClient
import com.valvovo.merchant.structure.BaseFragment
import com.talreRix.listeners.AWSUploadListener

import java.util.Locale

import org.json.JSONObject

import retrofit2.Call

/**
 * Acts as click listener for its cards, as ImageSelectCallback for the picker and as PermCallback
 * for permission results, so all three kinds of events come back into this one instance.
 */
class ProfileFragment : BaseFragment(), View.OnClickListener,
    SelectImageUtils.ImageSelectCallback,
    PermCallback {
    /**
     * Cached customer info, read in onViewCreated and reread at the start of setProfileData; most
     * uses dereference it with !!, so those paths need stored customer info with non-null data.
     */
    private var userData: CustomerModel? = null

    /**
     * Only filled by getDeviceHight, which runs only while the profile tutorial has not been
     * marked as seen.
     */
    private var deviceHeight = 0
    private var isImageSeelction = false
    /**
     * Set in onImageSelected together with imagePath; Glide shows this local uri while the file at
     * imagePath is uploaded.
     */
    private var inputUri: Uri? = null
    private var imagePath: String? = null
    /**
     * Held so onDestroyView can cancel the profile update request if it is still in flight when
     * the view goes away.
     */
    private var uploadingcall: Call<BaseModel>? = null
    /**
     * Starts as an empty PopupWindow, so onPause can check isShowing even if
     * workingHoursPopupWindow has never built the real one.
     */
    var popup = PopupWindow()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val imageRl = requireView().findViewById<RelativeLayout>(R.id.imageRL)
        val editProfileCard = requireView().findViewById<CardView>(R.id.ediProfileCard)
        val accountCard = requireView().findViewById<CardView>(R.id.accountCard)
        val mylisting = requireView().findViewById<CardView>(R.id.mylisting)
        val workingHours = requireView().findViewById<CardView>(R.id.workingHours)
        val myCourses = requireView().findViewById<CardView>(R.id.myCourses)
        val tvlogout = requireView().findViewById<TextView>(R.id.logoutTV)
        val subsciptionCard = requireView().findViewById<CardView>(R.id.subsciptionCard)
        val payoutCard = requireView().findViewById<CardView>(R.id.payoutCard)
        val myPromo = requireView().findViewById<CardView>(R.id.myPromo)
        val myPackages = requireView().findViewById<CardView>(R.id.myPackages)
        val mySubscribers = requireView().findViewById<CardView>(R.id.mySubscribers)
        val support = requireView().findViewById<CardView>(R.id.support)
        val groupSessionsCard = requireView().findViewById<CardView>(R.id.groupSessionsCard)

        // Passes this fragment and every card to Utils.setOnClickListener; onClick below
        // dispatches on these view ids.
        Utils.setOnClickListener(this, imageRl, editProfileCard, accountCard, mylisting, workingHours,myCourses,tvlogout,subsciptionCard,payoutCard,myPromo , myPackages,mySubscribers,support,groupSessionsCard)
        userData = Dependencies.getCustomerInfo(getBaseActivity()!!)

        // setImage runs only here, not in onResume, so the header image or initials is drawn once
        // per view; a later pick updates the ImageView directly in onImageSelected.
        setImage()

        // The height is measured only while the tutorial flag is still false; the popup's gotIT
        // and outside-touch handlers set it to true.
        if(!Dependencies.getProfileTutorial(getBaseActivity()!!))
            getDeviceHight()

        // Each of these visibility blocks reads its flag with !!, so a null promoEnabled,
        // showSubscribers or expertPackagesEnabled, or missing customer data, throws here instead
        // of hiding the card.
        if(Dependencies.getConfig(getBaseActivity()!!).promoEnabled!!){
            requireView().findViewById<CardView>(R.id.myPromo).visibility=View.VISIBLE
        }else {
            requireView().findViewById<CardView>(R.id.myPromo).visibility= View.GONE
        }


       if(Dependencies.getCustomerInfo(getBaseActivity()!!)!!.data!!.hasSubscriptionPlans){
                requireView().findViewById<CardView>(R.id.subsciptionCard).visibility=View.VISIBLE
        }else {
            requireView().findViewById<CardView>(R.id.subsciptionCard).visibility= View.GONE
        }

        if(Dependencies.getCustomerInfo(getBaseActivity()!!)!!.data!!.showSubscribers!!){
            requireView().findViewById<CardView>(R.id.mySubscribers).visibility=View.VISIBLE
        }else {
            requireView().findViewById<CardView>(R.id.mySubscribers).visibility= View.GONE
        }

        if(Dependencies.getConfig(getBaseActivity()!!).expertPackagesEnabled!!){
            requireView().findViewById<CardView>(R.id.myPackages).visibility=View.VISIBLE
        }else {
            requireView().findViewById<CardView>(R.id.myPackages).visibility= View.GONE
        }


        // Only the values 1, 2 and 3 change visibility; any other marketPlaceType leaves these
        // cards as the layout declares them. Value 1 hides courses and shows listing and hours, 3
        // shows all three, and 2 shows courses and hides listing and hours. Branch 2 is also the
        // only one that touches groupSessionsCard, hiding it.
        when(Dependencies.getConfig(getBaseActivity()!!).marketPlaceType){
            1 ->{
                requireView().findViewById<CardView>(R.id.myCourses).visibility=View.GONE
                requireView().findViewById<CardView>(R.id.mylisting).visibility=View.VISIBLE
                requireView().findViewById<CardView>(R.id.workingHours).visibility=View.VISIBLE
            }
            3 ->{
                requireView().findViewById<CardView>(R.id.myCourses).visibility=View.VISIBLE
                requireView().findViewById<CardView>(R.id.mylisting).visibility=View.VISIBLE
                requireView().findViewById<CardView>(R.id.workingHours).visibility=View.VISIBLE
            }
            2 ->{
                requireView().findViewById<CardView>(R.id.myCourses).visibility=View.VISIBLE
                requireView().findViewById<CardView>(R.id.mylisting).visibility=View.GONE
                requireView().findViewById<CardView>(R.id.workingHours).visibility=View.GONE
                requireView().findViewById<CardView>(R.id.groupSessionsCard).visibility=View.GONE
            }
        }

        // section titles use the labels from the app config
        requireView().findViewById<TextView>(R.id.tvCourses).text = getString(R.string.my_)+" "+Dependencies.getConfig(getBaseActivity()!!).courseSLabel
        requireView().findViewById<TextView>(R.id.myGroupSessionTV).text = getString(R.string.my_)+" "+Dependencies.getConfig(getBaseActivity()!!).sessionLabel
        requireView().findViewById<TextView>(R.id.myListing).text = getString(R.string.my_)+" "+Dependencies.getConfig(getBaseActivity()!!).listingsLabel

    }

    /**
     * Shows or hides payoutCard from showPayout, then turns allConnectedPgIds into display names
     * joined by " | ". Ids that match none of the five Keys.PAYOUT_METHOD values add nothing, and
     * a null list is treated like an empty one.
     */
    private fun setPayoutName() {
        if (Dependencies.getCustomerInfo(getBaseActivity()!!)!!.data!!.showPayout) {
            requireView().findViewById<CardView>(R.id.payoutCard).visibility = View.VISIBLE
        } else {
            requireView().findViewById<CardView>(R.id.payoutCard).visibility = View.GONE
        }

        val allConnectedPgIds =
            Dependencies.getCustomerInfo(getBaseActivity()!!)!!.data!!.allConnectedPgIds

        val pgStrName = java.lang.StringBuilder()

        if (allConnectedPgIds != null) {
            for (i in allConnectedPgIds.indices) {
                val currenPgId = allConnectedPgIds[i]
                when (currenPgId) {
                    Keys.PAYOUT_METHOD.STRIPE -> {
                        pgStrName.append(resources.getString(R.string.strip))
                        pgStrName.append(" | ")
                    }

                    Keys.PAYOUT_METHOD.RAZORPAY -> {
                        pgStrName.append(resources.getString(R.string.razorapy))
                        pgStrName.append(" | ")
                    }

                    Keys.PAYOUT_METHOD.PAYPAL -> {
                        pgStrName.append(resources.getString(R.string.paypal))
                        pgStrName.append(" | ")
                    }

                    Keys.PAYOUT_METHOD.PAGAR -> {
                        pgStrName.append(resources.getString(R.string.pagar))
                        pgStrName.append(" | ")
                    }

                    Keys.PAYOUT_METHOD.PAYFAST -> {
                        pgStrName.append(resources.getString(R.string.payfast))
                        pgStrName.append(" | ")
                    }
                }
            }
        }

        // Empty when the list is null, empty or holds only unmatched ids; in that case the
        // no_payment_accounts text is shown.
        if (pgStrName.isEmpty()) {

            requireView().findViewById<TextView>(R.id.payoutNameTV).text =
                resources.getString(R.string.no_payment_accounts)

        } else {
            // Removes the pipe of the last " | " separator, which sits two characters from the
            // end: "A | B | " becomes "A | B  ", and the two spaces are kept.
            pgStrName.deleteCharAt(pgStrName.length - 2)
            requireView().findViewById<TextView>(R.id.payoutNameTV).text = pgStrName
        }

    }

    /**
     * Reads the display height in pixels from the activity's default display into deviceHeight.
     */
    private fun getDeviceHight() {
        val displayMetrics = DisplayMetrics()
        getBaseActivity()!!.windowManager.defaultDisplay.getMetrics(displayMetrics)
        deviceHeight = displayMetrics.heightPixels
    }


    /**
     * An image url that is non-empty and does not contain "/images/original/missing.png" is loaded
     * with Glide. Any other value shows noImageTV with the user's initials on a color from
     * getRandomAndroidColor.
     */
    private fun setImage() {
        if (userData!!.data!!.image.isNotEmpty() && !userData!!.data!!.image
                .contains("/images/original/missing.png")
        ) {
            requireView().findViewById<TextView>(R.id.noImageTV).visibility = View.GONE
            Glide.with(getBaseActivity()!!).load(userData!!.data!!.image)
                .placeholder(R.drawable.vw_placeholder)
                .into(requireView().findViewById(R.id.userImageProfile))
        } else {
            requireView().findViewById<TextView>(R.id.noImageTV).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.noImageTV)
                .setBackgroundColor(getRandomAndroidColor())
            // Initials are the first letter of givenName and of familyName, uppercased in the
            // default locale: "ana" and "lee" give "AL". Both names must be non-null and at least
            // one character long here.
            val txt =
                userData!!.data!!.givenName!!.substring(0, 1).uppercase(Locale.getDefault()) +
                        userData!!.data!!.familyName!!.substring(0, 1).uppercase(Locale.getDefault())
            requireView().findViewById<TextView>(R.id.noImageTV).text = txt
        }
    }

    /**
     * Runs after onViewCreated and again each time the fragment resumes, so counts and labels
     * changed in OtherProfileScreenActivity show up on return.
     */
    override fun onResume() {
        super.onResume()
        setProfileData()
    }


    /**
     * Rereads customer info into userData, then writes the name, counts with their labels,
     * location, available days, plan name and payout text. Every count is dereferenced with !!, so
     * the stored data must carry all of them.
     */
    private fun setProfileData() {
        userData = Dependencies.getCustomerInfo(getBaseActivity()!!)
        requireView().findViewById<TextView>(R.id.nameTV).text =
            userData!!.data!!.givenName + " " + userData!!.data!!.familyName

        // For example, listingsCount 3 with listingsLabel "Listings" shows "3 Listings".
        requireView().findViewById<TextView>(R.id.listingCountTV).text =
            userData!!.data!!.listingsCount!!.toString()+" "+Dependencies.getConfig(getBaseActivity()!!).listingsLabel


        requireView().findViewById<TextView>(R.id.tvCoursesCount).text =
            userData!!.data!!.coursesCount!!.toString()+" "+Dependencies.getConfig(getBaseActivity()!!).courseSLabel

        requireView().findViewById<TextView>(R.id.tvPromoCount).text =
            userData!!.data!!.promoCount!!.toString()+" "+getString(R.string.promos)

        requireView().findViewById<TextView>(R.id.packageCountTV).text =
            userData!!.data!!.packagesCount!!.toString()+" "+getString(R.string.packages)

        requireView().findViewById<TextView>(R.id.sessionCountTV).text =
            userData!!.data!!.sessionCount!!.toString()+" "+Dependencies.getConfig(getBaseActivity()!!).sessionLabel


        // When the map is removed, location is not read and locationTV keeps its current text.
        if(!Dependencies.getConfig(getBaseActivity()!!).mapRemoved)
            requireView().findViewById<TextView>(R.id.locationTV).text =
                userData!!.data!!.location!!.address

        var hoursStr = java.lang.StringBuilder()
        val nonAvlWeekDays = Dependencies.getCustomerInfo(getBaseActivity()!!)!!.data!!.nonAvlWeekDays
        if (nonAvlWeekDays !=null) {

            // Maps 1 to 7 onto the strings m, t, w, th, f, s and su in that order, and appends
            // every day missing from nonAvlWeekDays followed by " | ". With nonAvlWeekDays [6, 7],
            // days 1 to 5 are listed, each with its separator.
            for(i in 1 .. 7){
                if(!nonAvlWeekDays.contains(i)){
                    if(i == 1)
                    {
                        hoursStr.append(getString(R.string.m))
                        hoursStr.append(" | ")
                    }
                    else if(i == 2)
                    {
                        hoursStr.append(getString(R.string.t))
                        hoursStr.append(" | ")
                    }
                    else if(i == 3)
                    {
                        hoursStr.append(getString(R.string.w))
                        hoursStr.append(" | ")
                    }
                    else if(i == 4)
                    {
                        hoursStr.append(getString(R.string.th))
                        hoursStr.append(" | ")
                    }
                    else if(i == 5)
                    {
                        hoursStr.append(getString(R.string.f))
                        hoursStr.append(" | ")
                    }
                    else if(i == 6)
                    {
                        hoursStr.append(getString(R.string.s))
                        hoursStr.append(" | ")
                    }
                    else if(i == 7)
                    {
                        hoursStr.append(getString(R.string.su))
                        hoursStr.append(" | ")
                    }
                }
            }
            requireView().findViewById<TextView>(R.id.hoursTV).text = hoursStr
        }
        else
            requireView().findViewById<TextView>(R.id.hoursTV).text = ""

        // There are three outcomes: no plan bought gives no_membership, a bought but expired plan
        // gives membership_expert, and otherwise the stored selectedMembershipName is shown.
        if( !Dependencies.getCustomerInfo(getBaseActivity()!!)!!.data!!.subscriptionPlanBought)
            requireView().findViewById<TextView>(R.id.planName).text = getString(R.string.no_membership)
        else {
            if(Dependencies.getCustomerInfo(getBaseActivity()!!)!!.data!!.subscriptionExpired){
                requireView().findViewById<TextView>(R.id.planName).text = getString(R.string.membership_expert)
            }else{
                requireView().findViewById<TextView>(R.id.planName).text = Dependencies.getCustomerInfo(getBaseActivity()!!)!!.data!!.selectedMembershipName
            }
        }

        // The payout text is rebuilt on every resume together with the rest of the profile.
        setPayoutName()
    }

    /**
     * Shows the picked image at once from the local uri, then uploads the file at imagePath.
     * imagePath must be non-null or the !! at the upload call throws; resultCode is not used.
     */
    override fun onImageSelected(imagePath: String?, resultCode: Int, uri: Uri?) {
        isImageSeelction = false
        this.imagePath = imagePath
        inputUri = uri
        requireView().findViewById<TextView>(R.id.noImageTV).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.userImageProfile).visibility =  View.VISIBLE
        Glide.with(getBaseActivity()!!).load(uri)
            .placeholder(R.drawable.vw_placeholder)
            .into(requireView().findViewById(R.id.userImageProfile))
        apiUploadImage(imagePath!!)
    }

    /**
     * This is the first step of the image update: it dims the camera icon, shows the spinner and
     * hands the file to AppManager.uploadFile with the config's upload settings and key. Only
     * onUploaded leads on to updateLinkToServer. onError shows a toast and stops the spinner,
     * leaving the locally picked image on screen.
     */
    private fun apiUploadImage(imageFile: String) {
        isProgressStart()
        val uploadConfig = Dependencies.getConfig(getBaseActivity()!!).prfoileUploadConfig
        AppManager.getInstance().uploadFile(
            getBaseActivity()!!,
            uploadConfig!!,
            imageFile,
            uploadConfig.key,
            object : AWSUploadListener {
                override fun onUploaded(url: String) {
                    Log.d("url", url)
                    // The spinner is stopped here and again in the update callbacks; calling
                    // isProgressStop twice just reapplies the same values.
                    isProgressStop()
                    updateLinkToServer(url)
                }

                override fun onError(error: String) {
                    Log.d("Failed", error)
                    // This callback can arrive after the view is destroyed, so the activity and
                    // view are checked for null before the toast instead of going through
                    // requireView.
                    val act = getActivity()
                    val root = getView()
                    if (act != null && root != null) {
                        Utils.showToast(
                            act,
                            getString(R.string.something_went_wrong),
                            root.findViewById<TextView>(R.id.noImageTV),
                            Toast.LENGTH_SHORT
                        )
                    }
                    isProgressStop()
                }
            })
    }

    /**
     * This is the second step: it sends the uploaded url as {"expert": {"image": url}} through
     * updateProfileinTab with the header values and keeps the call in uploadingcall. It returns
     * early when the fragment has no context.
     */
    private fun updateLinkToServer(url: String) {
        if (context == null) return
        val builder = CommonParams.Builder()
        builder.addObj(
            "expert", JSONObject().put(
                "image",
                url
            )
        )
        // buildObj runs before objMap is read, because the request body is taken from that map.
        builder.buildObj()
        uploadingcall = RestClient.getApiInterface(getBaseActivity()!!)
            .updateProfileinTab(builder.objMap, getHeaderValues())

        // The success path replaces the stored customer info with the response, so later reads of
        // Dependencies.getCustomerInfo, such as setProfileData on resume, see the new image.
        uploadingcall!!.enqueue(object : ResponseResolver<BaseModel?>(getBaseActivity()!!, false, true) {
            override fun success(baseModel: BaseModel?) {
                isProgressStop()
                val updateProfileModel = CustomerModel()
                try {
                    updateProfileModel.data = baseModel!!.toResponseModel(CustomerData::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // The saved image is the uploaded url. If
                // toResponseModel threw above, data is still null here and this !! throws.
                updateProfileModel.data!!.image=url
                // keep the locally stored non-available week days
                updateProfileModel.data!!.nonAvlWeekDays=  Dependencies.getCustomerInfo(getBaseActivity()!!)!!.data!!.nonAvlWeekDays
                // getActivity()!! throws if the fragment was detached while the request ran.
                Utils.saveCustomerInfo(getActivity()!!, updateProfileModel)

            }

            // error!! means a null APIError throws instead of showing a toast.
            override fun failure(error: APIError?) {
                isProgressStop()
                showToast(error!!.message)
            }
        })


    }

    /**
     * Retrofit's isExecuted is true once enqueue has run, so a started update request is cancelled
     * when the view is torn down. If no update was ever started, uploadingcall is null and nothing
     * happens.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        uploadingcall?.let {
            if (it.isExecuted)
                it.cancel()
        }
    }


    /**
     * Both progress helpers catch exceptions because requireView throws once the view is gone, and
     * upload and network callbacks can call them after that.
     */
    private fun isProgressStop() {
        try {
            requireView().findViewById<ImageView>(R.id.cameraIV).alpha = 1.0f
            requireView().findViewById<ProgressBar>(R.id.progressBarProfile).visibility = View.GONE
        } catch (e: Exception) {

        }
    }

    private fun isProgressStart() {
        try {
            // Alpha 0.5 dims the camera icon while an upload runs; isProgressStop restores it to
            // 1.0.
            requireView().findViewById<ImageView>(R.id.cameraIV).alpha = 0.5f
            requireView().findViewById<ProgressBar>(R.id.progressBarProfile).visibility =
                View.VISIBLE
        } catch (e: Exception) {

        }
    }

    /**
     * A fresh Bundle per click carries the "profileScreenOpen" screen type to
     * OtherProfileScreenActivity; every branch passes false as the last argument to
     * Transition.startActivity.
     */
    override fun onClick(v: View?) {
        val bundle = Bundle()
        when (v?.id) {
            R.id.imageRL -> {
                // Asks for the storage and camera permissions with request code 123. When
                // checkPermissions returns true the picker opens at once; otherwise nothing more
                // happens here, and permGranted is the other path that calls selectImageDialog.
                if(getBaseActivity()!!.
                checkPermissions(
                        arrayOf(
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.CAMERA"
                ), 123, this)) {
                    selectImageDialog()
                }
            }



            R.id.workingHours -> {
                bundle.putInt("profileScreenOpen", Keys.SCREEN_TYPES.WORKING_HOURS)
                Transition.startActivity(
                getBaseActivity()!!,
                OtherProfileScreenActivity::class.java,
                bundle,
                false
            )
            }

            R.id.mylisting -> {
                bundle.putInt("profileScreenOpen", Keys.SCREEN_TYPES.MYLISTING)
                Transition.startActivity(
                    getBaseActivity()!!,
                    OtherProfileScreenActivity::class.java,
                    bundle,
                    false
                )
            }
            R.id.accountCard -> {
                bundle.putInt("profileScreenOpen", Keys.SCREEN_TYPES.ACCOUNT)
                Transition.startActivity(
                    getBaseActivity()!!,
                    OtherProfileScreenActivity::class.java,
                    bundle,
                    false
                )
            }

            R.id.groupSessionsCard ->{
                bundle.putInt("profileScreenOpen", Keys.SCREEN_TYPES.GROUP_SESSIONS)
                Transition.startActivity(
                    getBaseActivity()!!,
                    OtherProfileScreenActivity::class.java,
                    bundle,
                    false
                )

            }
            R.id.ediProfileCard -> {
                bundle.putInt("profileScreenOpen", Keys.SCREEN_TYPES.EDIT_SCREEN)
                Transition.startActivity(
                    getBaseActivity()!!,
                    OtherProfileScreenActivity::class.java,
                    bundle,
                    false
                )

            }
            R.id.myCourses ->{
                bundle.putInt("profileScreenOpen", Keys.SCREEN_TYPES.COURSES)
                Transition.startActivity(
                    getBaseActivity()!!,
                    OtherProfileScreenActivity::class.java,
                    bundle,
                    false
                )
            }

            R.id.logoutTV ->{ logoutDialog() }

            // Only this branch adds an extra besides the screen type: "callFrom" set to "profile".
            R.id.subsciptionCard ->{
                bundle.putString("callFrom","profile")
                bundle.putInt("profileScreenOpen",Keys.SCREEN_TYPES.SUBSCRIPTION_PLAN)
                Transition.startActivity(
                    getBaseActivity()!!,
                    OtherProfileScreenActivity::class.java,
                    bundle,
                    false
                )
            }

            R.id.payoutCard ->{
                bundle.putInt("profileScreenOpen",Keys.SCREEN_TYPES.PAYOUT)
                Transition.startActivity(
                    getBaseActivity()!!,
                    OtherProfileScreenActivity::class.java,
                    bundle,
                    false
                )
            }
            R.id.myPromo ->{
                bundle.putInt("profileScreenOpen",Keys.SCREEN_TYPES.PROMOCODE)
                Transition.startActivity(
                    getBaseActivity()!!,
                    OtherProfileScreenActivity::class.java,
                    bundle,
                    false
                )
            }
            R.id.myPackages ->{
                bundle.putInt("profileScreenOpen",Keys.SCREEN_TYPES.MY_PACKAGES)

                Transition.startActivity(
                    getBaseActivity()!!,
                    OtherProfileScreenActivity::class.java,
                    bundle,
                    false
                )

            }

            R.id.mySubscribers ->{
                bundle.putInt("profileScreenOpen",Keys.SCREEN_TYPES.PACKAGES_SUBSCRIBERS)
                Transition.startActivity(
                    getBaseActivity()!!,
                    OtherProfileScreenActivity::class.java,
                    bundle,
                    false
                )

            }

            // Builds one tag and a customer id from the ids: config userId "u1" and personId 42
            // give id "u1_42" and tag "GT_42". emailAddress must be non-null for this call.
            R.id.support ->{
                val listOfTags=ArrayList<String>()
                listOfTags.add("GT_${userData!!.data!!.personId}")
                var customerId: String ="${Dependencies.getConfig(getBaseActivity()!!).userId}_${userData!!.data!!.personId}"
               Utils.supportChannel(getBaseActivity()!!,customerId,userData!!.data!!.emailAddress!!,listOfTags)
            }
        }
    }


    /**
     * Starts the picker with request code 543 and cropping; the chosen image comes back through
     * onImageSelected on this fragment.
     */
    private fun selectImageDialog() {
        SelectImageUtils.ImageSelect.Builder(activity, this, 543)
            .crop()
            .start()
    }

    /**
     * resultCode is not checked, so any grant reported here opens the picker.
     */
    override fun permGranted(resultCode: Int) {
        selectImageDialog()
    }

    override fun permDenied(resultCode: Int) {

    }


    /**
     * Builds the working hours tutorial popup, shows it below anchorView and replaces the popup
     * field, so onPause can dismiss it. Both the gotIT button and the touch interceptor save the
     * profile tutorial flag as true before dismissing, which stops onViewCreated from measuring
     * for it again.
     */
    private fun workingHoursPopupWindow(anchorView: View?) {

        // initialize a pop up window type
        popup = PopupWindow(getBaseActivity()!!)

        // inflate the layout of the popup window
        val inflater = layoutInflater
        // Inflated with a null parent because the popup supplies its own window, so layout params
        // from the XML root are not applied.
        val popupView: View? = inflater.inflate(R.layout.working_hours_popup, null)

        // set the inflated view to the popup window
        popup.contentView = popupView

        // set height and width of the popup window
        popup.height = ViewGroup.LayoutParams.WRAP_CONTENT
        popup.width = ViewGroup.LayoutParams.MATCH_PARENT

        // outside touches and focus are disabled
        popup.isOutsideTouchable = false
        popup.isFocusable = false
        popupView!!.findViewById<Button>(R.id.gotIT).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                Dependencies.saveProfileTutorial(getBaseActivity()!!,true)
                popup.dismiss()
            }

        })

        // set the background drawable of the popup window
        popup.setBackgroundDrawable(BitmapDrawable() as Drawable)

        popup.showAsDropDown(anchorView)
        // Returning true consumes an ACTION_OUTSIDE event after dismissing the popup; false lets
        // every other touch reach the popup as usual.
        popup.setTouchInterceptor(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_OUTSIDE) {
                    Dependencies.saveProfileTutorial(getBaseActivity()!!,true)
                    popup.dismiss()
                    return true
                }
                return false
            }
        })
    }

    /**
     * Dismisses a popup that is still showing when the fragment pauses. This path does not save
     * the tutorial flag, so the tutorial still counts as not seen.
     */
    override fun onPause() {
        super.onPause()
        if(popup.isShowing)
                popup.dismiss()
    }

    /**
     * Only forwards to the base class; picker results are handled in onImageSelected.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }
}
