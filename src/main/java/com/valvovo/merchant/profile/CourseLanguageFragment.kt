/*
 * Lets the user pick either a currency or a course language from a server-supplied list, depending
 * on the "fragment" argument. onViewCreated chooses the mode, starts the matching request and
 * attaches a CourseLanguageAdapter. The request callbacks fill languagesList and hand it to the
 * adapter. A tap comes back through onItemClick. In currency mode it sends an update request that
 * stores the new currency before closing. In language mode it returns the choice to the activity
 * straight away as a result.
 */
package com.valvovo.merchant.profile

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvovo.merchant.Module.AppConfig.AppConfig
import com.valvovo.merchant.Module.AppConfig.BaseModel
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.Prefs
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.retrofit2.APIError
import com.valvovo.merchant.retrofit2.CommonParams
import com.valvovo.merchant.retrofit2.ResponseResolver
import com.valvovo.merchant.retrofit2.RestClient
import com.valvovo.merchant.structure.BaseFragment

class CourseLanguageFragment : BaseFragment(), CourseLanguageAdapter.OnItemClickListener {

    /**
     * Responses append to this list and then pass it to the adapter, which keeps this same
     * instance.
     */
    val languagesList = ArrayList<String>()
    lateinit var languageAdapter: CourseLanguageAdapter
    var fragment: String = ""
    private lateinit var prefs: Prefs
    private lateinit var appConfig: AppConfig

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_course_language, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        appConfig = Dependencies.getConfig(baseActivity!!)
        prefs = Prefs.with(activity!!)

        // A missing argument becomes the text "null" here, which selects the language branch
        // below.
        fragment = (arguments!!.getString("fragment") as String?).toString()

        if (fragment == "currency") {
            view!!.findViewById<TextView>(R.id.tvHeading).text = getString(R.string.currency)
            getCurrencyList()
        } else {
            view!!.findViewById<TextView>(R.id.tvHeading).text = appConfig.courseLabel + " " + getString(R.string._language)
            getCourseLanguages()
        }

        view!!.findViewById<RelativeLayout>(R.id.llBack).setOnClickListener { activity!!.onBackPressed() }

        view.findViewById<RecyclerView>(R.id.languageRC).layoutManager = LinearLayoutManager(activity!!, RecyclerView.VERTICAL, false)
        // The adapter is only created after the request has been started. The success callbacks
        // use languageAdapter, so this relies on the response being delivered after this method
        // returns.
        languageAdapter = CourseLanguageAdapter(this@CourseLanguageFragment)
        view.findViewById<RecyclerView>(R.id.languageRC).adapter = languageAdapter
    }

    private fun getCurrencyList() {
        RestClient.getApiInterface(activity!!).getCurrency(getHeaderValues())
                .enqueue(object : ResponseResolver<BaseModel>(activity!!, true, true) {
                    override fun success(responseModel: BaseModel?) {
                        // Any other status is ignored, so the list stays empty.
                        if(responseModel!!.status == 200) {
                            val data = responseModel.toResponseModel(Array<String>::class.java)
                            // New items are appended to what is already there, not swapped in.
                            languagesList.addAll(data.toMutableList())
                            languageAdapter.notifyData(languagesList)
                        }
                    }

                    override fun failure(error: APIError?) {
                        showToast(error!!.message)
                    }

                })

    }

    private fun getCourseLanguages() {
        val map = CommonParams.Builder()
                .add("session_token", Dependencies.getSessionToken(activity!!))
                .build()
        RestClient.getApiInterface(activity!!).getCourseLanguage(map.map)
                .enqueue(object : ResponseResolver<BaseModel>(activity!!, true, true) {
                    // Unlike the currency request, there is no status check here: any successful
                    // response is parsed as a string array.
                    override fun success(baseModel: BaseModel) {
                        val data = baseModel.toResponseModel(Array<String>::class.java)
                                languagesList.addAll(data.toMutableList())

                        languageAdapter.notifyData(languagesList)
                    }

                    override fun failure(error: APIError) {
                        showToast(error.message)
                    }

                })
    }

    /**
     * The item is the row's text, as passed by the adapter for rows without a tick.
     */
    override fun onItemClick(item: String, position: Int) {

        if (fragment == "currency") {
            currencyUpdate(item)
        } else {
            val resultIntent = Intent()
            // The caller reads the chosen name under the "Language" key of the RESULT_OK intent.
            resultIntent.putExtra("Language", item)
            activity!!.setResult(Activity.RESULT_OK, resultIntent)
            activity!!.onBackPressed()
        }

    }

    /**
     * Sends the chosen code as the "currency" parameter. Local state changes only after the server
     * replies with status 200.
     */
    private fun currencyUpdate(currency: String) {
        val map = CommonParams.Builder()
                .add("currency", currency)
                .build()
        RestClient.getApiInterface(activity!!).updateCurrency(map.map, getHeaderValues())
                .enqueue(object : ResponseResolver<BaseModel>(activity!!, true, true) {
                    override fun success(baseModel: BaseModel?) {
                        if (baseModel!!.status == 200) {
                            // The reply is read as an AppConfig, and its currencySymbol is used
                            // together with the code that was sent.
                            val appConfig = baseModel.toResponseModel(AppConfig::class.java)
                            Dependencies.setCurrency(activity!!, currency, appConfig.currencySymbol!!)

                            // Also saves the new symbol under "currency_symbol_change" in Prefs,
                            // in addition to Dependencies.
                            prefs.save("currency_symbol_change", appConfig.currencySymbol!!)

                            val resultIntent = Intent()
                            // The intent carries no extras; the caller only learns that the
                            // currency changed and must read the new value from the stored
                            // settings.
                            activity!!.setResult(Activity.RESULT_OK, resultIntent)
                            activity!!.onBackPressed()
                        }
                    }

                    override fun failure(error: APIError?) {
                        showToast(error.toString())
                    }

                })
    }
}
