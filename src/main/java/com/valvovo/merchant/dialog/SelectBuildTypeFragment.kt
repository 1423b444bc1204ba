/*
 * Lets the user pick the server mode, marketplace type, hippo server, community id and app type,
 * then reloads the app config with those settings. onViewCreated fills the form from the saved
 * AppConfig, Keys.DeviceConst and Config.SetAppMode. The done button validates the text fields
 * before writing the new values back into those shared globals. apiFetchAppConfig then requests
 * the config for the new community id. On success, the marketplace choice from the radio buttons
 * overrides the server value, the config is saved through Dependencies, and the language is
 * applied through AppManager.
 */
package com.valvovo.merchant.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.Toast
import com.valvovo.merchant.Module.AppConfig.AppConfig
import com.valvovo.merchant.Module.AppConfig.BaseModel
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.appdata.AppManager
import com.valvovo.merchant.appdata.Config
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.appdata.Keys
import com.valvovo.merchant.retrofit2.APIError
import com.valvovo.merchant.retrofit2.CommonParams
import com.valvovo.merchant.retrofit2.ResponseResolver
import com.valvovo.merchant.retrofit2.RestClient
import com.valvovo.merchant.structure.BaseFragment

class SelectBuildTypeFragment : BaseFragment() {
    private lateinit var appConfig: AppConfig
    /**
     * Index 0 is a placeholder label; only indexes 1 and 2 are compared with or written to
     * HIPPO_SERVER.
     */
    var hippoVersion = arrayOf("Select hippo server", "live", "beta-live")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_select_build_type, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        appConfig = Dependencies.getConfig(baseActivity!!)

        // Codes 1, 2 and 3 map to consult, courses and all; any other value leaves every
        // marketplace button unchecked.
        when (appConfig.marketPlaceType) {
            1 -> requireView().findViewById<RadioButton>(R.id.CONSULTRB).isChecked =
                true
            2 -> requireView().findViewById<RadioButton>(R.id.COURSESRB).isChecked =
                true
            3 -> requireView().findViewById<RadioButton>(R.id.ALlRB).isChecked = true
        }
        when (Keys.DeviceConst.HIPPO_SERVER) {
            hippoVersion[1] -> requireView().findViewById<RadioButton>(R.id.liveRB).isChecked =
                true
            hippoVersion[2] -> requireView().findViewById<RadioButton>(R.id.betaRB).isChecked =
                true
        }
        requireView().findViewById<EditText>(R.id.communityID)
            .setText(Keys.DeviceConst.COMMUNITY_ID.toString())
        requireView().findViewById<EditText>(R.id.appTypeET)
            .setText(Keys.DeviceConst.APP_TYPE.toString())


        val savedMode: Config.AppMode = Config.SetAppMode
        var selectedPosition = -1


        val modes = Config.AppMode.values()

        val optionsArray: MutableList<String> =
            ArrayList()

        // Builds the spinner labels in enum order, so spinner position i is AppMode.values()[i].
        // The index whose name matches the saved mode becomes the initial selection.
        for (i in modes.indices) {
            if (savedMode.name == Config.AppMode.values()[i].name) {
                showToast("Position--$i")
                selectedPosition = i
            }
            optionsArray.add(Config.AppMode.values()[i].label)
        }

        val adapter: ArrayAdapter<Any?> = ArrayAdapter(
            activity!!,
            android.R.layout.simple_spinner_item, optionsArray as List<Any?>
        )

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.spinnerSP).adapter = adapter
        // Position 0 needs no call because a spinner starts on its first item, and -1 (no match)
        // likewise leaves it there.
        if (selectedPosition > 0) {
            requireView().findViewById<Spinner>(R.id.spinnerSP).setSelection(selectedPosition)
        }
        requireView().findViewById<Button>(R.id.doneBT)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {

                    val communityID =
                        requireView().findViewById<EditText>(R.id.communityID).text.toString()
                    val appTypeET =
                        requireView().findViewById<EditText>(R.id.appTypeET).text.toString()
                    // Community id is checked first, so with both fields empty only its toast
                    // appears and nothing is saved.
                    if (communityID.isEmpty()) {
                        Toast.makeText(activity, "Please enter community id", Toast.LENGTH_SHORT)
                            .show()
                    } else
                        if (appTypeET.isEmpty()) {
                            Toast.makeText(activity, "Please enter app type", Toast.LENGTH_SHORT)
                                .show()
                        } else {
                            // Nothing changes until both fields pass. Then the client is reset,
                            // the spinner index is mapped back to an AppMode, and the ids are
                            // written before the fetch reads them.
                            RestClient().resetAllObject()
                            Config.SetAppMode = Config.AppMode.values()[requireView().findViewById<Spinner>(R.id.spinnerSP).selectedItemPosition]

                            Keys.DeviceConst.COMMUNITY_ID = communityID
                            // App type must be whole-number text, since String.toInt throws
                            // NumberFormatException otherwise.
                            Keys.DeviceConst.APP_TYPE = appTypeET.toInt()
                            // Any state other than live being checked, including neither button
                            // checked, selects the beta-live server.
                            if (requireView().findViewById<RadioButton>(R.id.liveRB).isChecked) {
                                Keys.DeviceConst.HIPPO_SERVER = hippoVersion[1]
                            } else {
                                Keys.DeviceConst.HIPPO_SERVER = hippoVersion[2]
                            }
                            apiFetchAppConfig()
                        }
                }
            })
    }

    private fun apiFetchAppConfig() {

        // Only the community id varies; version and device type are fixed.
        val params = CommonParams.Builder()
            .add("community_id", Keys.DeviceConst.COMMUNITY_ID)
            .add("version", "1.1.2")
            .add("device_type", "ANDROID")
            .build()

        RestClient.getApiInterface(baseActivity).getAPPConfig(params.map)
            .enqueue(object :
                ResponseResolver<BaseModel>(baseActivity, true, true) {
                override fun success(baseModel: BaseModel) {
                    // The response can arrive after the fragment is detached or its view
                    // destroyed, and requireView below would then throw IllegalStateException.
                    if (!this@SelectBuildTypeFragment.isAdded || this@SelectBuildTypeFragment.view == null) return
                    val appconfigModel: AppConfig =
                        baseModel.toResponseModel<AppConfig>(AppConfig::class.java)
                    // The all option takes priority over the others, and if neither all nor
                    // consult is checked the type becomes 2.
                    if (requireView().findViewById<RadioButton>(R.id.ALlRB).isChecked) {
                        appconfigModel.marketPlaceType = 3
                    } else {
                        if (requireView().findViewById<RadioButton>(R.id.CONSULTRB).isChecked) {
                            appconfigModel.marketPlaceType = 1
                        } else {
                            appconfigModel.marketPlaceType = 2
                        }
                    }
                    Dependencies.saveConfig(activity!!, appconfigModel)
                    // Without a stored locale the server's default locale is applied; otherwise
                    // the stored locale is reapplied with the new config.
                    if (!Dependencies.hasLocale(activity!!)) {
                        AppManager.getInstance().setLanguage(
                            activity!!,
                            appconfigModel.defaultLocale!!.androidIdent!!,
                            appconfigModel.defaultLocale!!.name!!,
                            false,
                            false
                        )
                    } else {
                        AppManager.getInstance().setLanguage(
                            activity!!,
                            Dependencies.getLocale(activity!!),
                            Dependencies.getStringLocale(activity!!),
                            false,
                            false
                        )
                    }
                }

                override fun failure(error: APIError) {
                    // Errors are only shown as a toast, and only while the fragment is still
                    // attached to an activity.
                    activity?.let { Utils.showToast(it, error.message, 0) }
                }
            })
    }
}
