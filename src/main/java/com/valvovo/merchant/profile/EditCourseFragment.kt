/*
 * Edits an existing course that arrives as a serialized CoursesDetail under the "Course_data"
 * argument. It fills the form from that object, fetches the course category list and marks the
 * course's current category and subcategory in it. Category and subcategory dialogs, the language
 * screen and the image picker each write their choice back into fields of the fragment. A new
 * image is uploaded at once, and its URL replaces courseImage. Save checks the inputs in a fixed
 * order and posts every field together; on status 200 it returns RESULT_OK to the host activity
 * and closes.
 */
package com.valvovo.merchant.profile

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.github.dhaval2404.imagepicker.ImagePicker
import com.valvovo.merchant.Module.AppConfig.AppConfig
import com.valvovo.merchant.Module.AppConfig.BaseModel
import com.valvovo.merchant.Module.AppConfig.Category
import com.valvovo.merchant.Module.AppConfig.CoursesDetail
import com.valvovo.merchant.Module.AppConfig.ListingShape
import com.valvovo.merchant.Module.AppConfig.SubcategoriesModule
import com.valvovo.merchant.NextActivity
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.Transition
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.appdata.AppManager
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.appdata.Keys
import com.valvovo.merchant.listeners.OnListItemSelectedListeners
import com.valvovo.merchant.postListing.SelectCategoryFragment
import com.valvovo.merchant.postListing.SelectListingShapFragment
import com.valvovo.merchant.postListing.SelectSubCategoryFragment
import com.valvovo.merchant.retrofit2.APIError
import com.valvovo.merchant.retrofit2.CommonParams
import com.valvovo.merchant.retrofit2.ResponseResolver
import com.valvovo.merchant.retrofit2.RestClient
import com.valvovo.merchant.structure.BaseFragment
import com.talreRix.listeners.AWSUploadListener

import kotlinx.android.synthetic.main.fragment_edit_course.*

class EditCourseFragment : BaseFragment() {
    // Stays null until setCourseData runs, and changeCertificateBoolean and callEditApi unwrap it
    // with !!, so it must be set before either runs.
    private var iscertificateIncluded: Boolean? = null
    private var arrayListSubCategory: ArrayList<ListingShape> = ArrayList()
    private val arrayListCategory = ArrayList<Category>()
    // Top-level category id given to the category dialog as its preselection; 0 means no category
    // is selected.
    private var isSeletedcatId = 0
    private var isSeletedcatShapeId = 0
    // Subcategory id given to the subcategory dialog as its preselection; it is reset to 0
    // whenever a different top-level category is picked.
    private var isSeletedSubCateId = 0
    private var selectedCategory: Category? = null
    private var dialog: SelectCategoryFragment? = null
    private var dialogShape: SelectListingShapFragment? = null
    private var dialogSubCat: SelectSubCategoryFragment? = null
    private var selectedSubcategory: SubcategoriesModule? = null
    // True when the chosen category has no subcategories, so categoryId holds the category's own
    // id.
    private var isSubCatgerySkip = false
    // Value sent as category_id: the subcategory id when one is chosen, otherwise the top-level
    // id. It is null while a subcategory choice is pending, and Save is blocked in that state.
    private var categoryId: Int? = null
    private var category: ArrayList<Category>? = null
    // Value sent as cover_picture_url. It starts as the course's current picture and is replaced
    // only by a finished upload.
    private var courseImage: String?=null
    private var catogeryAppConfig: AppConfig? = null
    private lateinit var courseDetail:CoursesDetail
    // Assigned in setHints; checkEditData and the edit success toast read it, so setHints must run
    // before either can fire.
    private lateinit var appConfig:AppConfig

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    )
            : View? {
        return inflater.inflate(R.layout.fragment_edit_course, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // courseDetail has to be read first, because setCourseData and the category callback both
        // depend on it.
        courseDetail = arguments!!.getSerializable("Course_data") as CoursesDetail
        Utils.setOnClickListener(this, edLongDescription, tvUpload, swCertificate,tvSave,categoryRL,ivBack,tvLanguage,next)
        webSiteTV.text= Dependencies.getConfig(baseActivity!!).domain
        setCourseData()
        // The request runs asynchronously, so the current category is marked only after the list
        // arrives in setCategoryData.
        categoryApi()
        // Keeps the parent from stealing touches so the long description can scroll
        edLongDescription.setOnTouchListener(object: View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                v!!.parent.requestDisallowInterceptTouchEvent(true)
            // ACTION_MASK removes the pointer-index bits, so an up event from any pointer gives
            // interception back to the parent. Returning false lets the EditText handle the event
            // as usual.
            if ((event!!.action and MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                v.parent.requestDisallowInterceptTouchEvent(false)
            }
            return false
        }
        })
        setHints()
    }

    // Builds the labels and hints from string resources joined with the course and lesson labels
    // in the app config.
    private fun setHints() {
     appConfig = Dependencies.getConfig(baseActivity!!)
        edCourseTitle.setHint(getString(R.string.enter_)+" "+appConfig.courseLabel + " " + getString(R.string.title))
        courseFeeTv.setText(appConfig.courseLabel+ " "+ getString(R.string.course_fee_)+ " "+ appConfig.courseLabel+ " )")
        courseCertificationTV.setText(getString(R.string.certified_)+ " "+appConfig.courseLabel+ " ")
        courseDesTv.setText(getString(R.string.to_edit_more_detail_)+ " "+appConfig.courseLabel+ " "+appConfig.lessonLabel+ " "+
                getString(R.string._course_lesson_and_quizes))
        edCourseFee.setHint(getString(R.string.enter_)+" "+appConfig.courseLabel+ " "+
                getString(R.string.fee))
        tvPreview.setText(getString(R.string.certified_)+" "+appConfig.courseLabel)
    }

    private fun setCourseData() {
        edCourseTitle.setText(courseDetail.courseTitle)
        edShortDescription.setText(courseDetail.shortDescription)
        tvCurrency.text = Dependencies.getCurrencySymbol(activity!!)
        // The fee is shown as price.toString() and later sent back as the raw text of the field.
        edCourseFee.setText(courseDetail.price.toString())
        tvLanguage.text=courseDetail.language
        edLongDescription.setText(courseDetail.longDescription)
        Glide.with(activity!!).load(courseDetail.coursePicture).placeholder(R.drawable.default_image).into(ivCoursePicture)
        setCertificate(courseDetail.certificateIncluded!!)
        courseImage = courseDetail.coursePicture
        categoryId=courseDetail.categoryId
    }

    // Keeps the flag, the switch and the preview label in step. When no certificate is included,
    // the preview is disabled and dimmed to alpha 0.5.
    private fun setCertificate(certificateIncluded: Boolean) {
        if(certificateIncluded){iscertificateIncluded = true
        tvPreview.isEnabled = true
            tvPreview.alpha=1.0f
        swCertificate.isChecked= iscertificateIncluded!!}else{
            iscertificateIncluded = false
            tvPreview.isEnabled = false
            tvPreview.alpha = 0.5f
            swCertificate.isChecked= iscertificateIncluded!!
        }
    }

    private fun openCatogeyDialog() {
        dialog = SelectCategoryFragment(arrayListCategory, object : OnListItemSelectedListeners {
            // Only a category with a different id clears the subcategory and shape ids. Choosing
            // the same category again keeps the earlier subcategory preselected.
            override fun onListItemSelected(item: String, arrayListListingShape: ArrayList<Any>?, postion: Int) {
                selectedCategory = arrayListCategory[postion]
                // Example: the course is in category 5 and the user picks category 8, so the
                // subcategory preselection resets to 0. isSeletedcatId stays 5 until a final
                // choice is made.
                if (selectedCategory != null && (selectedCategory!!.id == null || selectedCategory!!.id != isSeletedcatId)) {
                    isSeletedSubCateId = 0
                    isSeletedcatShapeId = 0
                }
                if (selectedCategory!!.subCategories!!.isEmpty()) {
                    setCategoryName(selectedCategory!!.name)
                    subCategoryTV.visibility=View.GONE
                    categoryId = selectedCategory!!.id
                    isSeletedcatId = categoryId!!
                    isSubCatgerySkip = true
                    allDialogDismiss()
                } else {
                    // categoryId is cleared until a subcategory is picked. If the subcategory
                    // dialog is dismissed without a choice, Save opens it again.
                    categoryId=null
                    isSubCatgerySkip = false
                    openSubCatogery()
                }
            }
        }, isSeletedcatId)
        dialog!!.show(childFragmentManager, "")
    }

    // Reads selectedCategory, which setCategoryData or the category dialog has set. A choice here
    // stores the subcategory id as categoryId and the parent id as isSeletedcatId.
    private fun openSubCatogery() {
        val subCategories = selectedCategory!!.subCategories
        dialogSubCat = SelectSubCategoryFragment(subCategories, object : OnListItemSelectedListeners {
            override fun onListItemSelected(item: String, arrayListListingShape: ArrayList<Any>?, postion: Int) {
                isSeletedSubCateId = selectedCategory!!.subCategories!![postion].id!!
                selectedSubcategory = selectedCategory!!.subCategories!![postion]
                setCategoryName(selectedCategory!!.name)
                setSubCategoryName(selectedSubcategory!!.name)
                categoryId = selectedSubcategory!!.id
                isSeletedcatId = selectedCategory!!.id!!
                allDialogDismiss()
            }
        }, isSeletedSubCateId,selectedCategory!!.name)
        dialogSubCat!!.show(childFragmentManager, "")
    }

    // After a subcategory pick this closes both the category dialog and the subcategory dialog on
    // top of it.
    private fun allDialogDismiss() {
        if (dialog != null) {
            dialog!!.dismiss()
        }
        if (dialogSubCat != null) {
            dialogSubCat!!.dismiss()
        }
    }

    // Gives the category label the rounded background and white text that mark it as chosen.
    private fun setCategoryName(item: String?) {
        selectCategoryTV.text = item
        selectCategoryTV.setBackground(ContextCompat.getDrawable(baseActivity!!, R.drawable.button_rounded))
        selectCategoryTV.setTextColor(ContextCompat.getColor(baseActivity!!, R.color.white))
    }

    private fun setSubCategoryName(item: String?) {
        subCategoryTV.visibility=View.VISIBLE
        subCategoryTV.text = item
    }

    override fun onClick(v: View?) {
        when (v!!.getId()) {
            R.id.tvUpload -> {
                setCourseImage()
            }
            R.id.swCertificate -> {
                changeCertificateBoolean()
            }
            R.id.tvSave ->checkEditData()
            // The category row and the next button open the same dialog.
            R.id.categoryRL -> openCatogeyDialog()
            R.id.ivBack -> activity!!.onBackPressed()
            R.id.tvLanguage -> openLanguageFragment()
            R.id.next -> openCatogeyDialog()
        }
    }

    // The result comes back in onActivityResult under the COURSE_LANGUAGE request code, with the
    // choice in the "Language" extra.
    private fun openLanguageFragment() {
        val data=Bundle()
        data.putInt("profileScreenOpen",Keys.SCREEN_TYPES.COURSE_LANGUAGE)
        Transition.transitForResult(activity!!, NextActivity::class.java,Keys.SCREEN_TYPES.COURSE_LANGUAGE,data,false)
    }

    private fun setCourseImage() {
        ImagePicker.with(this)
            .cropSquare()	    			//Crop square image, its same as crop(1f, 1f)
            .compress(1024)			//Final image size will be less than 1 MB(Optional)
            .maxResultSize(1080, 720)	//Final image resolution will be less than 1080 x 720(Optional)
            .start(Keys.Extras.PICKER_REQUEST_CODE)

    }

    // The flag is flipped from its own value rather than read from the switch, and setCertificate
    // then sets the switch and preview to match.
    private fun changeCertificateBoolean() {
        iscertificateIncluded=!iscertificateIncluded!!
        setCertificate(iscertificateIncluded!!)
    }

    // Fields are checked in this order, and only the first failing one shows a toast. A field of
    // only spaces is not empty, so it passes.
    private fun checkEditData() {
        if (edCourseTitle.text == null || edCourseTitle.text!!.isEmpty()) {
            showToast(getString(R.string.please_enter)+" "+appConfig.courseLabel+" "+getString(R.string.title_))
        } else if(edShortDescription.text == null || edShortDescription.text!!.isEmpty()){
            showToast(getString(R.string.short_description_is_required))
        }
        else if(edCourseFee.text == null || edCourseFee.text!!.isEmpty()){
            showToast(getString(R.string.please_enter)+" "+appConfig.courseLabel+ " "+
                    getString(R.string.fee))
        }else if(edLongDescription.text == null || edLongDescription.text!!.isEmpty()){
            showToast(getString(R.string.long_description_required))
        } else if(categoryId == null){
            openSubCatogery()
        } else{
            callEditApi()
        }
    }

    private fun categoryApi() {
        val commonParams = CommonParams.Builder()
            .add(
                "session_token",
                Dependencies.getSessionToken(activity!!)
            )
            .add(
                "locale",
                if (Dependencies.hasLocale(activity!!)) Dependencies.getLocale(activity!!) else Dependencies.getConfig(activity!!).defaultLocale!!.ident!!
            )
            .build()
        val call = RestClient.getApiInterface(activity!!).getCourseCategory(commonParams.map)
        call.enqueue(object : ResponseResolver<BaseModel?>(activity!!, true, true) {
            override fun success(data: BaseModel?) {
                catogeryAppConfig = data!!.toResponseModel(AppConfig::class.java)
                if (catogeryAppConfig!!.courseCategories != null) {
                    // Categories are appended to the list. If courseCategories is null the list
                    // stays empty, and setCategoryData then marks nothing.
                    arrayListCategory.addAll(catogeryAppConfig!!.courseCategories!!)
                }
                setCategoryData()
            }
            override fun failure(error: APIError?) {
                showToast(error!!.message)
            }
        })
    }

    // Example: parentId 5 and categoryId 12 select category 5 and label subcategory 12. When
    // parentId is null or 0 and categoryId is 7, category 7 is selected and childId is -1, so no
    // subcategory matches.
    private fun setCategoryData() {
        val parentId:Int
     val childId:Int
         if(courseDetail.parentId!=null && courseDetail.parentId!! >0)
         {parentId=courseDetail.parentId!!
          childId=courseDetail.categoryId!!}
         else{
             childId=-1
             parentId=courseDetail.categoryId!!
         }
            loop@for (i in 0 until arrayListCategory.size) {
                if (arrayListCategory[i].id != null && arrayListCategory[i].id==parentId) {
                    arrayListCategory[i].isSelected = true
                    selectedCategory = arrayListCategory[i]
                    setCategoryName(arrayListCategory[i].name)
                    isSeletedcatId = arrayListCategory[i].id!!
                  // This label is the innermost loop@, so break@loop inside it ends only the
                  // subcategory search. The break after it then ends the category search.
                  loop@for(j in 0 until selectedCategory!!.subCategories!!.size){
                     if(selectedCategory!!.subCategories!![j].id!=null && childId==selectedCategory!!.subCategories!![j].id) {
                          setSubCategoryName(selectedCategory!!.subCategories!![j].name)
                         isSeletedSubCateId=selectedCategory!!.subCategories!![j].id!!
                         selectedSubcategory=selectedCategory!!.subCategories!![j];
                         break@loop
                     }
                 }
                    break@loop
                }
            }
           }

    // Sends every field, edited or not, in one request together with getHeaderValues().
    private fun callEditApi() {
        val commonParams = CommonParams.Builder()
            .add("course_id",courseDetail.courseId!!)
            .add("title",edCourseTitle.text.toString())
            .add("short_description",edShortDescription.text.toString())
            .add("long_description",edLongDescription.text.toString())
            .add("language",tvLanguage.text.toString())
            .add("price",edCourseFee.text.toString())
            .add("category_id",categoryId!!)
            .add("cover_picture_url",courseImage!!)
            .add("certificate_included",iscertificateIncluded!!)
            .build()
        val call = RestClient.getApiInterface(activity!!).editCourse(commonParams.map,getHeaderValues())
        call.enqueue(object : ResponseResolver<BaseModel?>(activity!!, true, true) {
            override fun success(data: BaseModel?) {
                // Only status 200 sets RESULT_OK and leaves the screen; any other status in a
                // success callback leaves the form open with no message.
                if(data!!.status==200) {
                    showToast(getString(R.string.update)+" "+appConfig.courseLabel)
                    val resultIntent = Intent()
                    activity!!.setResult(Activity.RESULT_OK, resultIntent)
                    activity!!.onBackPressed()
                }
            }
            override fun failure(error: APIError?) {
                showToast(error!!.message)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // PICKER_REQUEST_CODE is the request code passed to ImagePicker.start in setCourseImage; the two must stay
        // equal. Only RESULT_OK takes the picked image, so a cancelled or failed pick keeps the
        // current image.
        if(requestCode== Keys.Extras.PICKER_REQUEST_CODE){
            if(data!=null && resultCode==Activity.RESULT_OK){
                // The local file path is used only for the preview. The upload listener sets
                // courseImage to the uploaded URL, and Save stays disabled while the upload
                // runs.
                val imagePath = ImagePicker.getFilePath(data)!!
                Glide.with(activity!!).load(imagePath).placeholder(R.drawable.default_image).into(ivCoursePicture)
                apiCheckoutFileUpload(imagePath)
            }
        }else if(requestCode == Keys.SCREEN_TYPES.COURSE_LANGUAGE){
            // Any result code is accepted here as long as data is present. A missing "Language"
            // extra sets the label to null.
            if(data!=null) {
                val language = data.getStringExtra("Language")
                tvLanguage.setText(language)
            }
        }
    }

    // The upload uses the listing upload config and its key from the app config. progressShow
    // hides the upload button, so a second pick cannot start while this upload runs.
    private fun apiCheckoutFileUpload(path: String?) {
        progressShow()
        val llistingUploadConfig = Dependencies.getConfig(baseActivity!!).llistingUploadConfig
        AppManager.getInstance().uploadFile(getBaseActivity()!!, llistingUploadConfig!!, path!!, llistingUploadConfig!!.key, object : AWSUploadListener {
            override fun onUploaded(url: String) {
                // progressHide runs on both success and error, so Save and the upload button
                // always come back.
                progressHide()
                courseImage=url
            }
            // On failure courseImage keeps the previous picture, and the preview returns to it.
            override fun onError(error: String) {
                showToast(getString(R.string.something_went_wrong))
                Glide.with(activity!!).load(courseImage).placeholder(R.drawable.default_image).into(ivCoursePicture)
                progressHide()
            }
        })
    }


    // Dims and disables Save and hides the upload button until progressHide reverses each of these
    // changes.
    private fun progressShow() {
        progressLLL.setVisibility(View.VISIBLE)
        tvUpload.visibility=View.GONE
        tvSave.alpha=0.7f
        tvSave.isEnabled=false
    }

    private fun progressHide() {
        progressLLL.setVisibility(View.GONE)
        tvUpload.visibility=View.VISIBLE
        tvSave.alpha=1.0f
        tvSave.isEnabled=true
    }
    }
