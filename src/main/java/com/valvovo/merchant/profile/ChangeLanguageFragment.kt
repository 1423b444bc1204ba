/*
 * Shows the locales the server returns and applies the one the user taps. onViewCreated wires the
 * back row, gives the RecyclerView a vertical layout and sets this fragment as the adapter's click
 * listener. It then calls getLanguagesList, which requests the locales for the fixed community id,
 * sorts them by name and passes them to languageAdapter. A tap goes through onItemClick to
 * updateLocale. updateLocale posts the chosen locale with the session token and applies it locally
 * only after the server accepts it.
 */
package com.valvovo.merchant.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvovo.merchant.Module.AppConfig.BaseModel
import com.valvovo.merchant.Module.AppConfig.LanguageModel
import com.valvovo.merchant.R
import com.valvovo.merchant.adapter.LanguageAdapter
import com.valvovo.merchant.appdata.AppManager
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.appdata.Keys
import com.valvovo.merchant.retrofit2.APIError
import com.valvovo.merchant.retrofit2.CommonParams
import com.valvovo.merchant.retrofit2.ResponseResolver
import com.valvovo.merchant.retrofit2.RestClient
import com.valvovo.merchant.structure.BaseFragment

class ChangeLanguageFragment : BaseFragment(), LanguageAdapter.OnItemClickListener {
    /**
     * Assigned in onViewCreated before getLanguagesList runs. The list callback relies on that
     * order, because reading a lateinit property before assignment throws.
     */
    lateinit var languageAdapter: LanguageAdapter
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_change_language, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tvTitle = requireView().findViewById<TextView>(R.id.tvHeading)
        tvTitle.setText(getString(R.string.change_language))
        val ivBckBtn = requireView().findViewById<RelativeLayout>(R.id.llBack)
        ivBckBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                activity!!.onBackPressed()
            }
        })
        val languageRC = requireView().findViewById<RecyclerView>(R.id.languageRC)
        languageRC.setLayoutManager(LinearLayoutManager(activity!!, RecyclerView.VERTICAL, false))
        languageAdapter = LanguageAdapter(this@ChangeLanguageFragment)
        // Finds the same RecyclerView as languageRC, so the adapter is attached to the list that
        // already has the vertical layout manager.
        val adapterRecycler = requireView().findViewById<RecyclerView>(R.id.languageRC)
        adapterRecycler.setAdapter(languageAdapter)
        getLanguagesList()
    }

    private fun getLanguagesList() {
        val commonParams : CommonParams
        commonParams = CommonParams.Builder()
                .add(
                        "community_id",
                        Keys.DeviceConst.COMMUNITY_ID
                )
                .build()
        val call = RestClient.getApiInterface(activity!!).getLocales (commonParams.map)
        call.enqueue(object : ResponseResolver<BaseModel>(activity!!, true, true) {
            override fun success(response: BaseModel) {
                val languages = response.toResponseModel(Array<LanguageModel>::class.java)
                // An empty array leaves the adapter untouched and shows no message.
                if (languages.isNotEmpty()) {
                    val sortedLanguage = arrayListOf<LanguageModel>()
                    sortedLanguage.addAll(languages.toList())
                    // Plain String.compareTo is case-sensitive, so "english" sorts after "Zulu".
                    // Every entry needs a non-null name or the !! throws.
                    sortedLanguage.sortWith(Comparator { languageModel: LanguageModel, languageModel2: LanguageModel ->
                        languageModel.name!!.compareTo(languageModel2.name!!)

                    })
                    languageAdapter.notifyData(sortedLanguage)
                }

            }

            override fun failure(error: APIError) {
                showToast(error.message)
            }
        })
    }

    /**
     * The local language changes only inside success, so a failed request leaves the app language
     * as it was.
     */
    private fun updateLocale(languageModel : LanguageModel) {
        val commonParams : CommonParams
        commonParams = CommonParams.Builder()
                .add(
                        "session_token",
                        Dependencies.getSessionToken(activity!!)
                )
                .add(
                        "locale",
                        languageModel.ident!!
                )
                .build()
        val call = RestClient.getApiInterface(activity!!).updateLocale (commonParams.map)
        call.enqueue(object : ResponseResolver<BaseModel>(activity!!, true, true) {
            override fun success(response: BaseModel) {
                // The server was sent ident, but the local switch uses androidIdent and name, so
                // the model must carry all three as non-null values.
                AppManager.getInstance().setLanguage(activity!!, languageModel.androidIdent!!, languageModel.name!!, true, true)
            }

            override fun failure(error: APIError) {
                showToast(error.message)
            }
        })
    }

    /**
     * Every tap sends an update, including a tap on the language that is already active.
     */
    override fun onItemClick(languageModel: LanguageModel, position: Int) {
        updateLocale(languageModel)
    }
}
