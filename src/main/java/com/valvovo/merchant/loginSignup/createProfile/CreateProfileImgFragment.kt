/*
 * Lets the user pick a profile picture from the camera or the gallery after a permission check,
 * shows it, and uploads it straight away. The permission result comes back through permGranted,
 * which uses the request code to choose between camera and gallery. The picked image arrives in
 * onImageSelected, which shows a preview and starts apiUploadImage. imageLink stays empty until an
 * upload reports success, and the continue and skip controls are disabled while the upload runs.
 * gotToAboutUS writes image_link and image_path into this fragment's own arguments bundle and
 * hands the same bundle on, so the username set earlier goes along with it.
 */
package com.valvovo.merchant.loginSignup.createProfile

import android.Manifest
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.bumptech.glide.Glide
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.SelectImageUtils
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.appdata.AppManager
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.listeners.PermCallback
import com.valvovo.merchant.structure.BaseFragment
import com.talreRix.listeners.AWSUploadListener

 class CreateProfileImgFragment  : BaseFragment(),SelectImageUtils.ImageSelectCallback,PermCallback {




     /**
      * Local file path from the picker; it stays null until an image is chosen.
      */
     private var imagePath: String?=null
          /**
           * URL from a finished upload; an empty string means no upload has succeeded yet.
           */
          private var imageLink=""
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater!!.inflate(R.layout.fragment_create_profile_img, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.stepTV).text=getString(R.string.profile)
        requireView().findViewById<ImageView>(R.id.cameraTV).setOnClickListener { view -> action() }
        requireView().findViewById<TextView>(R.id.selectYourGallery).setOnClickListener { view -> actionGallery() }
        // Skip clears imageLink but not imagePath, so an earlier pick still reaches the next step
        // as image_path.
        requireView().findViewById<TextView>(R.id.skipTV).setOnClickListener { view ->
            imageLink=""
            gotToAboutUS() }
        // Continuing needs only inputUri to be set. While an upload runs, isProgressStart keeps
        // this button disabled.
        requireView().findViewById<Button>(R.id.continuePBT).setOnClickListener{ _->
            if(inputUri==null&&inputUri==null){
                showToast(getString(R.string.please_select_profile_image))
            }else{
                gotToAboutUS()

            }
        }

        requireView().findViewById<ImageView>(R.id.backIV).setOnClickListener {
            Utils.hideSoftKeyboard(baseActivity!!)
            activity!!.onBackPressed()
        }

        requireView().findViewById<TextView>(R.id.previousTV).setOnClickListener {
            Utils.hideSoftKeyboard(baseActivity!!)
            activity!!.onBackPressed()
        }

    }

    /**
     * arguments must be non-null here. The new fragment receives this same bundle, and it is added
     * to the back stack so that going back returns to this screen.
     */
    private fun gotToAboutUS() {
        val fragment=CreateProfileAboutFragment()
            arguments!!.putString("image_link",imageLink)
            arguments!!.putString("image_path",imagePath)

        fragment.arguments=arguments
        addFragmentToBackStack(fragment,R.id.frame_setupProfile)

    }

    // Request code 123 opens the camera, 432 the gallery (see permGranted)
    private fun action(){
        // When checkPermissions returns true, the camera picker opens at once. Otherwise this
        // fragment is the callback, and permGranted later opens the picker chosen by the code.
        if (baseActivity!!.checkPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA),123,this))
            selectImageDialog()
    }

    private fun actionGallery(){
        // The gallery path asks for the same permission pair as the camera path and differs only
        // in its request code.
        if (baseActivity!!.checkPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA),432,this))
            selectImageGalleryDialog()
    }

    private fun selectImageDialog() {
        // Both pickers crop the image and use request code 543. onImageSelected ignores
        // requestCode, so images from either source are handled alike.
        SelectImageUtils.ImageSelect.Builder(baseActivity, this, 543)
            .onlyCamera(true)
            .crop().start()
    }
     private fun selectImageGalleryDialog() {
         SelectImageUtils.ImageSelect.Builder(baseActivity, this, 543)
             .onlyGallery(true)
             .crop().start()
     }

    /**
     * Any code other than 432, including 123, opens the camera picker.
     */
    override fun permGranted(resultCode: Int) {
        if(resultCode==432){
            selectImageGalleryDialog()
        }else{
            selectImageDialog()
        }
    }
    override fun permDenied(resultCode: Int) {
        // A denial only shows a toast; the request is not retried.
        showToast("Permission denied !!")
    }

    /**
     * Picked image Uri, used for the preview and as the check in the continue button.
     */
    private var inputUri: Uri?=null

    override fun onImageSelected(path: String?, requestCode: Int, uri: Uri?) {
        imagePath=path
        inputUri=uri
        Glide.with(activity!!).load(inputUri).placeholder(R.drawable.vw_placeholder).into(requireView().findViewById<ImageView>(R.id.userImagee))
        // An upload starts after every selection, and path must be non-null at this point.
        apiUploadImage(path!!)
     }



    private fun apiUploadImage(imageFile: String) {
        isProgressStart()
        // The upload config comes from Dependencies, and its own key is passed as the upload key.
        var prfoileUploadConfig=Dependencies.getConfig(baseActivity!!).prfoileUploadConfig!!
        AppManager.getInstance().uploadFile(activity!!, prfoileUploadConfig, imageFile,prfoileUploadConfig.key,object :
            AWSUploadListener {
            // imageLink is set only here, after the URL is logged and the controls are enabled
            // again.
            override fun onUploaded(url: String) {
                Log.d("url",url)
                isProgressStop()
                imageLink=url

            }

            // On error, imageLink keeps its earlier value, which is empty unless a previous upload
            // succeeded.
            override fun onError(error: String) {
                Log.d("Failed",error)
                showToast(error)
                isProgressStop()
            }

        })
    }



    /**
     * Dims the camera icon, shows the progress bar and disables continue and skip; the gallery
     * text stays enabled. Exceptions are swallowed because requireView throws
     * IllegalStateException if the callback arrives after the view is gone.
     */
    private fun isProgressStart() {
        try {
            requireView().findViewById<ImageView>(R.id.cameraTV).alpha=0.5f
            requireView().findViewById<ProgressBar>(R.id.imageProgressBr)!!.visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.continuePBT).isEnabled=false
            requireView().findViewById<Button>(R.id.continuePBT).alpha=0.7f
            requireView().findViewById<TextView>(R.id.skipTV).isEnabled=false
        }catch (e:Exception){
        }
    }
    /**
     * Reverses each change made by isProgressStart. INVISIBLE keeps the progress bar's layout
     * space, so the layout does not shift.
     */
    private fun isProgressStop() {
        try {
            requireView().findViewById<ImageView>(R.id.cameraTV).alpha=1f
            requireView().findViewById<ProgressBar>(R.id.imageProgressBr)!!.visibility = View.INVISIBLE
            requireView().findViewById<Button>(R.id.continuePBT).isEnabled=true
            requireView().findViewById<Button>(R.id.continuePBT).alpha=1f
            requireView().findViewById<TextView>(R.id.skipTV).isEnabled=true
        }catch (e:Exception){

        }




    }
}
