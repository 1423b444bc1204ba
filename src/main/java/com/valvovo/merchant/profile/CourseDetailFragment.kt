/*
 * Shows one course, fetched by the id passed in the arguments, and lets its owner edit, publish or
 * unpublish, share it, preview its intro video and manage its reviews. onViewCreated starts the
 * detail request, and its success handler stores courseDetail and fills every view through
 * setDetailUI, which in turn builds the description toggle, the publish button, the lesson list
 * and the review list. Click handlers, the publish call and the comment calls all read that stored
 * courseDetail, so until the first load succeeds only the back button does anything. Edits and
 * publish changes are passed back to the host activity as RESULT_OK.
 */
package com.valvovo.merchant.profile

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import at.blogc.android.views.ExpandableTextView

import com.bumptech.glide.Glide
import com.valvovo.merchant.Module.AppConfig.BaseModel
import com.valvovo.merchant.Module.AppConfig.Courses
import com.valvovo.merchant.Module.AppConfig.CoursesDetail
import com.valvovo.merchant.Module.AppConfig.Lessons
import com.valvovo.merchant.Module.AppConfig.product.Comment
import com.valvovo.merchant.NextActivity
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.DeeplinkingUtils
import com.valvovo.merchant.Utility.Transition
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.adapter.ReviewAdapter
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.appdata.Keys
import com.valvovo.merchant.dialog.AllReviewFragment
import com.valvovo.merchant.listeners.OnCommentDeletedListener
import com.valvovo.merchant.retrofit2.APIError
import com.valvovo.merchant.retrofit2.CommonParams
import com.valvovo.merchant.retrofit2.ResponseResolver
import com.valvovo.merchant.retrofit2.RestClient
import com.valvovo.merchant.structure.BaseFragment

class CourseDetailFragment : BaseFragment(), View.OnClickListener {

    /**
     * Assigned only in getCourseData's success handler and read by every click handler. onClick
     * checks isInitialized so that clicks that arrive before the first response do not throw.
     */
    private lateinit var courseDetail: CoursesDetail
    /**
     * Read from the "Course_id" argument. getCourseData and callPublishApi dereference it with !!,
     * so the fragment must be opened with that key.
     */
    private var courseId: Int? = null
    /**
     * Assigned only when the course has at least one lesson. A reload builds a new adapter rather
     * than reusing this one.
     */
    private lateinit var adapter: LessonAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_course_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // All six views share this fragment as their listener, and onClick tells them apart by
        // view id.
        Utils.setOnClickListener(this, requireView().findViewById<ImageView>(R.id.ivEdit), requireView().findViewById<TextView>(R.id.tvPublish), requireView().findViewById<ImageView>(R.id.ivShare),
                requireView().findViewById<ImageView>(R.id.ivBack), requireView().findViewById<TextView>(R.id.viewAllComment), requireView().findViewById<RelativeLayout>(R.id.previewRL))
        // The fragment must be created with an arguments bundle, because the !! here throws when
        // it is null.
        if (arguments!!.containsKey("Course_id")) {
            courseId = arguments!!.getInt("Course_id")
        }

        // The detail request is asynchronous, so shareOptionEnable runs first. Once data arrives,
        // setPublish sets ivShare again from the published flag, and that value replaces the one
        // derived from the config.
        getCourseData()
        shareOptionEnable()
    }

    override fun onClick(view: View?) {
        // Back is the only action allowed before courseDetail is loaded. Any other click is
        // dropped silently.
        if (view!!.id != R.id.ivBack && !this::courseDetail.isInitialized) return
        when (view.id) {
            R.id.ivEdit -> openEditFragment()
            R.id.tvPublish ->
                if (courseDetail.lessonsCount!! + courseDetail.quizCount!! > 0)
                    callPublishApi()
                else {
                    showToast(getString(R.string.add_one_lesson))
                }

            R.id.ivShare -> {
                shareCourse(courseDetail)
            }
            R.id.ivBack -> baseActivity!!.onBackPressed()
            R.id.viewAllComment ->
                viewAllCommnt()
            R.id.previewRL ->
                previewVideo()
        }
    }

    private fun previewVideo() {
        val bundle = Bundle()
        // Video type 0 is played from its YouTube id, any other type from its URL
        if (courseDetail.introVideoType != null && courseDetail.introVideoType == 0) {
            bundle.putString("VideoIdURL", courseDetail.introVideoYoutubeId)
        } else {
            bundle.putString("VideoIdURL", courseDetail.introVideoUrl)
        }
        // VideoType is sent in every case so the player knows whether VideoIdURL holds a YouTube
        // id or a URL; a course without one is played from its URL.
        bundle.putInt("VideoType", courseDetail.introVideoType ?: 1)
        com.valvovo.merchant.Utility.Transition.Transition.startActivity(activity!!, FullVideoActivity::class.java, bundle, false)
    }

    /**
     * Runs only after a successful load with the view still attached. It expects starRating,
     * enrolledCount, certificateIncluded, published, lessons, comments and both intro video fields
     * to be non-null in the response.
     */
    private fun setDetailUI() {
        requireView().findViewById<TextView>(R.id.tvTitle).text = courseDetail.courseTitle
        requireView().findViewById<TextView>(R.id.tvShortDescription).text = courseDetail.shortDescription
        requireView().findViewById<ExpandableTextView>(R.id.tvLongDescription).text = courseDetail.longDescription
        Glide.with(activity!!)
                .load(courseDetail.coursePicture)
                .placeholder(R.drawable.default_image)
                .into(requireView().findViewById<ImageView>(R.id.ivCoursePicture))
        requireView().findViewById<TextView>(R.id.tvCourseFee).text = courseDetail.currencySymbol + courseDetail.price.toString()
        // A rating of zero or below hides the label. Otherwise a rating of 4 with 12 reviews shows
        // as "4.0 (12)".
        if (courseDetail.starRating!! <= 0) {
            requireView().findViewById<AppCompatTextView>(R.id.ratingTV).visibility = View.GONE
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.ratingTV).visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.ratingTV).text = courseDetail.starRating!!.toFloat().toString() + " (" + courseDetail.reviewsCount + ")"
        }
        // The enrolled label is shown only for a positive count.
        if (courseDetail.enrolledCount!! <= 0) {
            requireView().findViewById<AppCompatTextView>(R.id.tvEnrolled).visibility = View.GONE
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.tvEnrolled).visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.tvEnrolled).text = courseDetail.enrolledCount.toString() + " " + activity!!.getString(R.string.enrolled)
        }
        requireView().findViewById<TextView>(R.id.tvLanguage).text = courseDetail.language
        requireView().findViewById<TextView>(R.id.tvVideoHours).text = courseDetail.lessonsDuration.toString() + " " + activity!!.getString(R.string.total_hours_of_video)
        requireView().findViewById<TextView>(R.id.tvResourses).text = courseDetail.resourcesCount.toString() + " " + activity!!.getString(R.string.resources)
        requireView().findViewById<TextView>(R.id.tvQuiz).text = courseDetail.quizCount.toString() + " " + activity!!.getString(R.string.Quizes)
        if (courseDetail.certificateIncluded!!) {
            requireView().findViewById<TextView>(R.id.tvCertificate).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tvCertificate).visibility = View.GONE
        }
        // These helpers all use the courseDetail that has just been stored, so they must run after
        // it is assigned.
        setReadMore()
        setPublish(courseDetail.published!!)
        setLessonData(courseDetail.lessons!!)
        setCommentData(courseDetail.comments!!)
        // The preview area is hidden only when both the URL and the YouTube id are empty. If
        // either one is present, the layout's own visibility stays.
        if (courseDetail.introVideoUrl!!.isEmpty() && courseDetail.introVideoYoutubeId!!.isEmpty()) {
            requireView().findViewById<RelativeLayout>(R.id.previewRL).visibility = View.GONE
        }
    }


    /**
     * Numbers the lessons in place, which changes the same list objects that courseDetail holds,
     * and then shows the list or hides the lessons section.
     */
    private fun setLessonData(lessons: ArrayList<Lessons>) {
        requireView().findViewById<TextView>(R.id.tvLessons).text = Dependencies.getConfig(activity!!).lessonLabel
        // Only video and text lessons get a running number
        var posLesson = 1
        for (i in lessons.indices) {
            if (lessons[i].lessonType == CoursesDetail.LESSON || lessons[i].lessonType == CoursesDetail.TEXT_LESSON) {
                lessons[i].lessonNo = posLesson
                posLesson++
            }
        }
        if (!lessons.isEmpty()) {
            val linearLayoutManager = LinearLayoutManager(baseActivity!!)
            requireView().findViewById<RecyclerView>(R.id.rvLesson).layoutManager = linearLayoutManager
            adapter = LessonAdapter(lessons, courseDetail)
            requireView().findViewById<RecyclerView>(R.id.rvLesson).apply { this.adapter = this@CourseDetailFragment.adapter }
            requireView().findViewById<LinearLayout>(R.id.llLessons).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.llLessons).visibility = View.GONE
        }
    }

    /**
     * Has three outcomes. If comments are turned off in the config, the whole review section is
     * hidden. If the list is empty, the "no reviews" message is shown. Otherwise the list is
     * shown. This method is also called again after a comment is deleted.
     */
    fun setCommentData(comments: ArrayList<Comment>) {
        if (Dependencies.getConfig(activity!!).showComments!!) {
            if (!comments.isEmpty()) {
                // The decision uses the server's reviewsCount, not the list size. A count of 3
                // hides "view all" and a count of 4 shows it.
                if (courseDetail.reviewsCount!! > 3) {
                    requireView().findViewById<TextView>(R.id.viewAllComment).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<TextView>(R.id.viewAllComment).visibility = View.GONE
                }
                requireView().findViewById<RecyclerView>(R.id.rvReview).visibility = View.VISIBLE
                setCustomReviewUI(comments)
            } else {
                hideCommentRecycalVIew()
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.llReview).visibility = View.GONE
        }

    }

    /**
     * Keeps the review container visible so that the empty message inside it can be seen, while
     * hiding the list and the "view all" link.
     */
    private fun hideCommentRecycalVIew() {
        requireView().findViewById<TextView>(R.id.viewAllComment).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.rvReview).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llReview).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.noReviewFoundTV).visibility = View.VISIBLE
    }

    /**
     * Builds a new ReviewAdapter on each call. Delete requests from a row go to apiDeleteComment,
     * and edit requests are ignored on this screen.
     */
    private fun setCustomReviewUI(comments: ArrayList<Comment>) {
        requireView().findViewById<LinearLayout>(R.id.llReview).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.rvReview).layoutManager = LinearLayoutManager(activity!!)
        val reviewAdapter = ReviewAdapter(activity!!, comments, courseDetail.courseId, Dependencies.getPersonID(activity!!),
                object : OnCommentDeletedListener {
                    override fun onCommentDeleted(comt: Comment, position: Int) {
                        apiDeleteComment(comt, position)
                    }

                    override fun onCommentEdit(comment: Comment, position: Int) {}
                }, "detailsComments")
        requireView().findViewById<RecyclerView>(R.id.rvReview).apply { adapter = reviewAdapter }

    }

    /**
     * Hands the whole course to the edit screen as a Serializable. The COURSE_EDIT request code is
     * the one matched in onActivityResult.
     */
    private fun openEditFragment() {
        val bundle = Bundle()
        bundle.putSerializable("Course_data", courseDetail)
        bundle.putInt("profileScreenOpen", Keys.SCREEN_TYPES.COURSE_EDIT)
        Transition.Transition.transitForResult(activity!!, NextActivity::class.java, Keys.SCREEN_TYPES.COURSE_EDIT, bundle, false)
    }

    /**
     * Loads the course by courseId. Both the first load and the reload after an edit go through
     * this method.
     */
    private fun getCourseData() {
        val params = CommonParams.Builder().add("course_id", courseId!!).build()
        RestClient.getApiInterface(activity).getCoursesDetail(params.map, headerValues).enqueue(object : ResponseResolver<BaseModel>(activity!!, true, true) {
            override fun success(t: BaseModel?) {
                // The response can arrive after the view is destroyed. setDetailUI calls
                // requireView, which would throw in that case, so the handler returns early.
                if (view == null) return
                // A status other than 200 is ignored without a message. On the first load this
                // leaves courseDetail unset, so only back keeps working.
                if (t!!.status == 200) {
                    courseDetail = t.toResponseModel(CoursesDetail::class.java)
                    setDetailUI()
                }
            }

            override fun failure(error: APIError?) {
                showToast(error!!.message)
            }
        })
    }

    /**
     * Sends the session token, course id and comment id. The response body is read as the
     * remaining comments for the course.
     */
    private fun apiDeleteComment(comment: Comment, position: Int) {
        val params = CommonParams.Builder()
                .add("session_token", Dependencies.getSessionToken(activity!!))
                .add("course_id", courseDetail.courseId!!)
                .add("comment_id", comment.id!!)
                .build()
        RestClient.getApiInterface(activity!!).deleteCourseComment(params.map).enqueue(object : ResponseResolver<BaseModel>(activity!!, true, true) {
            override fun success(baseModel: BaseModel) {
                val comments = baseModel.toResponseModel(Array<Comment>::class.java)
                // Clearing and refilling keeps the same list object that courseDetail refers to,
                // rather than replacing it.
                courseDetail.comments!!.clear()
                courseDetail.comments!!.addAll(comments)
                // The count is lowered locally by one instead of being reloaded. For example,
                // going from 4 to 3 hides "view all" in the setCommentData call that follows.
                courseDetail.reviewsCount = courseDetail.reviewsCount!! - 1
                setCommentData(courseDetail.comments!!)
            }

            override fun failure(error: APIError) {
                Utils.showToast(activity!!, error.message, Toast.LENGTH_SHORT)
            }
        })

    }

    /**
     * Toggles the course's published state on the server and shows whatever state comes back.
     */
    private fun callPublishApi() {
        val params = CommonParams.Builder().add("course_id", courseId!!).build()
        RestClient.getApiInterface(activity!!).publishCourse(params.map, headerValues).enqueue(object : ResponseResolver<BaseModel>(activity!!, true, true) {
            override fun success(t: BaseModel?) {

                if (t!!.status == 200) {
                    val courses = t.toResponseModel(Courses::class.java)
                    // The button and share icon follow the published flag in the response, not the
                    // state before the click.
                    setPublish(courses.published!!)
                    val data = Intent()
                    // Marks the host activity's result as changed, so the screen that opened it
                    // can react when it finishes.
                    activity!!.setResult(Activity.RESULT_OK, data)
                }

            }

            override fun failure(error: APIError?) {
                showToast(error.toString())
            }
        })
    }

    /**
     * Fetches the comment list and the average rating, and copies the comments into courseDetail
     * before the dialog opens.
     */
    private fun viewAllCommnt() {
        val params = CommonParams.Builder().add("course_id", courseDetail.courseId!!).build()
        RestClient.getApiInterface(activity!!).getCoursesComments(params.map, headerValues).enqueue(object : ResponseResolver<BaseModel>(activity!!, true, true) {
            override fun failure(error: APIError?) {
                Toast.makeText(activity!!, error!!.message, Toast.LENGTH_SHORT).show()
            }

            override fun success(baseModel: BaseModel?) {
                val comments = baseModel!!.toResponseModel(Array<Comment>::class.java)
                // The list is replaced in place, so courseDetail.comments now holds this
                // response's comments.
                courseDetail!!.comments!!.clear()
                courseDetail!!.comments!!.addAll(comments)
                openViewAllFragment(courseDetail.comments!!, baseModel.listAvgRating)
            }
        })
    }

    /**
     * The dialog reads these exact keys, including "product_id" for the course id and
     * "avg_rarting" as spelled here.
     */
    private fun openViewAllFragment(comments: ArrayList<Comment>, listAvgRating: Double) {
        val bundle = Bundle()
        bundle.putSerializable("commentData", comments)
        bundle.putInt("product_id", courseDetail!!.courseId!!)
        // The count passed is the size of the fetched list, not the stored reviewsCount.
        bundle.putInt("review_count", comments!!.size)
        bundle.putString("conversation_name", courseDetail!!.courseTitle!!)
        bundle.putDouble("avg_rarting",listAvgRating!!)
        val fragment = AllReviewFragment()
        fragment.arguments = bundle
        // Shown as a dialog through the activity's fragment manager, using the tag "comments".
        fragment.show(activity!!.supportFragmentManager, "comments")
    }

    /**
     * A published course shows an "unpublish" label in the accent color on status_bg, with sharing
     * visible. An unpublished course shows "publish" in white on button_rounded, with sharing
     * hidden.
     */
    private fun setPublish(isPublished: Boolean) {
        if (isPublished) {
            requireView().findViewById<TextView>(R.id.tvPublish).text = getString(R.string.unpublish)
            requireView().findViewById<TextView>(R.id.tvPublish).setTextColor(ContextCompat.getColor(baseActivity!!, R.color.colorAccent))
            requireView().findViewById<TextView>(R.id.tvPublish).setBackground(ContextCompat.getDrawable(baseActivity!!, R.drawable.status_bg))
            requireView().findViewById<ImageView>(R.id.ivShare).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tvPublish).text = getString(R.string.publish)
            requireView().findViewById<TextView>(R.id.tvPublish).setTextColor(ContextCompat.getColor(baseActivity!!, R.color.white))
            requireView().findViewById<TextView>(R.id.tvPublish).setBackground(ContextCompat.getDrawable(baseActivity!!, R.drawable.button_rounded))
            requireView().findViewById<ImageView>(R.id.ivShare).visibility = View.GONE
        }
    }

    /**
     * After a successful edit, reloads the course and passes RESULT_OK up to the host activity's
     * caller.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Keys.SCREEN_TYPES.COURSE_EDIT && resultCode == Activity.RESULT_OK) {
            getCourseData()
            val dataReturn = Intent()
            activity!!.setResult(Activity.RESULT_OK, dataReturn)
        }
    }


    /**
     * Wires the more/less toggle for the long description and decides whether the toggle is needed
     * at all.
     */
    private fun setReadMore() {
        requireView().findViewById<RelativeLayout>(R.id.rlMore).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Expanding rotates the arrow to -180 degrees and sets the "less" label.
                // Collapsing resets both.
                if (requireView().findViewById<ExpandableTextView>(R.id.tvLongDescription).isExpanded) {
                    requireView().findViewById<ExpandableTextView>(R.id.tvLongDescription).collapse()
                    requireView().findViewById<ImageView>(R.id.arrow).setRotation(0.0f)
                    requireView().findViewById<TextView>(R.id.readMore).text = getString(R.string.more)
                } else {
                    requireView().findViewById<ImageView>(R.id.arrow).setRotation(-180.0f)
                    requireView().findViewById<ExpandableTextView>(R.id.tvLongDescription).expand()
                    requireView().findViewById<TextView>(R.id.readMore).text = getString(R.string.less_)
                }
            }
        })
        // lineCount is only known after layout, so the check runs in a posted runnable instead of
        // directly.
        requireView().findViewById<ExpandableTextView>(R.id.tvLongDescription).post(object : Runnable {
            override fun run() {
                // Seven or more lines show the toggle and arrow. Shorter descriptions hide both.
                if (requireView().findViewById<ExpandableTextView>(R.id.tvLongDescription).lineCount >= 7) {
                    requireView().findViewById<TextView>(R.id.readMore).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.arrow).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<ImageView>(R.id.arrow).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.readMore).visibility = View.GONE
                }
            }
        })
    }

    /**
     * Shows the share icon only when deep linking is enabled in the config. A null config entry
     * makes the !! throw, and the catch turns any exception into a hidden icon.
     */
    private fun shareOptionEnable() {
        try {
            if (Dependencies.getConfig(activity!!).deepLinkingData!!.isEnabled!!) {
                requireView().findViewById<ImageView>(R.id.ivShare).visibility = View.VISIBLE
            } else {
                requireView().findViewById<ImageView>(R.id.ivShare).visibility = View.GONE
            }
        } catch (e: Exception) {
            requireView().findViewById<ImageView>(R.id.ivShare).visibility = View.GONE
        }
    }

    /**
     * Builds a dynamic deep link from the course id, title, short description and picture. The
     * last three must be non-null or the !! throws.
     */
    fun shareCourse(courseDetail: CoursesDetail) {
        DeeplinkingUtils.getInstance(baseActivity!!)!!.createDynamicCourseLink(courseDetail.courseId.toString(),
                courseDetail.courseTitle!!,
                courseDetail.shortDescription!!, courseDetail.coursePicture!!)

    }


}
