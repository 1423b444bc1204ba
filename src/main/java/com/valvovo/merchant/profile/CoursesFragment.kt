/*
 * Shows the merchant's courses fetched from the server, or an empty-state panel when the server
 * returns none. onViewCreated loads the stored config, fills in the header and then starts the
 * request. On success the response replaces the contents of allCoursesList and a new
 * CoursesAdapter is attached; the adapter is given this fragment. goDetailPage opens the detail
 * screen with the COURSE_DETAIL request code, and onActivityResult matches that code to fetch the
 * list again.
 */
package com.valvovo.merchant.profile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvovo.merchant.Module.AppConfig.AppConfig
import com.valvovo.merchant.Module.AppConfig.BaseModel
import com.valvovo.merchant.Module.AppConfig.Courses
import com.valvovo.merchant.NextActivity
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.Transition
import com.valvovo.merchant.adapter.CoursesAdapter
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.appdata.Keys
import com.valvovo.merchant.retrofit2.APIError
import com.valvovo.merchant.retrofit2.ResponseResolver
import com.valvovo.merchant.retrofit2.RestClient
import com.valvovo.merchant.structure.BaseFragment

class CoursesFragment : BaseFragment() {

    /**
     * Holds the courses from the latest successful response. It is cleared and refilled on each
     * load, and the adapter is handed this same list instance.
     */
    var allCoursesList: ArrayList<Courses>? = ArrayList()
    /**
     * Replaced in onViewCreated by the stored config, whose course labels build the empty-state
     * texts.
     */
    var appconfig: AppConfig = AppConfig()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_courses, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before getCourses, because the success callback reads the course labels from
        // appconfig.
        appconfig = baseActivity?.let { Dependencies.getConfig(it) }!!
        setHeader()
        getCourses()
    }

    private fun getCourses() {
        val call  = RestClient.getApiInterface(activity as Context).getCourses(headerValues)
        // The callback can run after the view is gone; success then returns without touching it.
        call.enqueue(object : ResponseResolver<BaseModel>(activity as Activity, true, true) {
            override fun success(data: BaseModel?) {
                if (view == null) return
                // Only status 200 changes the screen; any other status leaves the previous list
                // and panel as they were.
                if (data!!.status ==200) {
                    // Cleared first so that a reload after returning from the detail screen does
                    // not append duplicates.
                    allCoursesList!!.clear()
                    val coursess = data.toResponseModel(Array<Courses>::class.java)
                    if(coursess.isEmpty()){

                        // Each text joins string resources around the configured label. For
                        // example, a label of "Class" gives "<you_can_now_create_> Class
                        // <and_upload_tutorial>".
                        view!!.findViewById<TextView>(R.id.noDesTV).text = "${getString(R.string.you_can_now_create_)} ${appconfig.courseLabel} ${getString(R.string.and_upload_tutorial)}"
                        view!!.findViewById<TextView>(R.id.noCourseTV).text = "${getString(R.string.no_)} ${appconfig.courseSLabel} ${getString(R.string._added_yet)}"
                        view!!.findViewById<TextView>(R.id.createNewCoursesTv).text = "${getString(R.string.to_create_new)} ${appconfig.courseLabel}${" "}${getString(R.string._use_web_app)}"


                        view!!.findViewById<LinearLayout>(R.id.llNoCourses).visibility = View.VISIBLE
                    }else {
                        // Hides the panel in case an earlier empty load showed it.
                        view!!.findViewById<LinearLayout>(R.id.llNoCourses).visibility = View.GONE
                        allCoursesList!!.addAll(coursess)
                        // A new layout manager and adapter are set on every load, rather than an
                        // existing adapter being updated.
                        view!!.findViewById<RecyclerView>(R.id.rvCourses).layoutManager = LinearLayoutManager(activity as Context, RecyclerView.VERTICAL, false)
                        view!!.findViewById<RecyclerView>(R.id.rvCourses).adapter = CoursesAdapter(activity as Context, allCoursesList!!, this@CoursesFragment)
                    }
                }
            }

            override fun failure(error: APIError?) {
                // The toast shows the error message; the list and views are not changed.
                showToast(error!!.message)
            }
        })
    }

    private fun setHeader() {
        // The heading reads courseSLabel directly from Dependencies, not from the appconfig field.
        view!!.findViewById<TextView>(R.id.tvHeading).text = Dependencies.getConfig(baseActivity as Context).courseSLabel
        view!!.findViewById<ImageView>(R.id.ivBack).visibility = View.VISIBLE
        view!!.findViewById<ImageView>(R.id.menuRightIV).visibility = View.GONE

        view!!.findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            activity!!.onBackPressed()
        }
    }



    /**
     * Sends the course id and the screen type in a Bundle. The request code COURSE_DETAIL is the
     * value onActivityResult checks in order to reload.
     */
    public fun goDetailPage(courseId:Int){
        val b = Bundle()
        b.putInt("Course_id", courseId)
        b.putInt("profileScreenOpen",Keys.SCREEN_TYPES.COURSE_DETAIL)
      Transition.transitForResult(
            activity as Activity,
            NextActivity::class.java, Keys.SCREEN_TYPES.COURSE_DETAIL, b, false
        )
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code is ignored, so every return from the detail screen triggers a new fetch.
        if (requestCode == Keys.SCREEN_TYPES.COURSE_DETAIL) {
            getCourses()
        }
    }
}
