/*
 * Loads the merchant's notification preferences from the server, shows them on nine switches and
 * saves the edited values back. There are three alert groups (assigned, unassigned and tagged
 * chats), each with mobile, email and desktop flags. Each group is kept in its own JSONObject as
 * 0/1 values. `setData` fills those objects and the switches from the fetched model,
 * `onCheckedChanged` keeps the objects in step with the switches, and `updateData` sends all three
 * objects when the save button is pressed.
 */
package com.valvovo.merchant.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import com.valvovo.merchant.Module.AppConfig.BaseModel
import com.valvovo.merchant.Module.AppConfig.NotificationSetting
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.Log
import com.valvovo.merchant.retrofit2.APIError
import com.valvovo.merchant.retrofit2.CommonParams
import com.valvovo.merchant.retrofit2.ResponseResolver
import com.valvovo.merchant.retrofit2.RestClient
import com.valvovo.merchant.structure.BaseFragment

import org.json.JSONObject

class NotificationSettingFragment : BaseFragment(), CompoundButton.OnCheckedChangeListener {

    /**
     * Holds the "mobile", "email" and "desktop" values for one alert group. `setData` and
     * `onCheckedChanged` write these objects and `updateData` reads them. They stay empty until
     * the fetch succeeds, so a save made before then sends empty groups.
     */
    var assignedChatOBJ = JSONObject()
    var unassignedOBJ = JSONObject()
    var taggedOBJ = JSONObject()

    override
    fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_notification_setting, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.tvHeading).text =
            getString(R.string.notification_pre)

        requireView().findViewById<RelativeLayout>(R.id.llBack).setOnClickListener {
            activity!!.onBackPressed()
        }
        // The fetch runs asynchronously, so the listeners below are attached before the response
        // arrives. When `setData` later sets `isChecked`, each switch whose state changes fires
        // `onCheckedChanged`, which writes 1 or 0 back into the same key.
        getNotificationSetting()
        setChangeListiner()
    }

    private fun getNotificationSetting() {
        // The two `true` flags passed to `ResponseResolver` are the same ones used for the save
        // request in `updateData`.
        RestClient.getApiInterface(activity!!).getNotificatioSetting(getHeaderValues())
            .enqueue(object : ResponseResolver<BaseModel?>(activity!!, true, true) {
                override fun success(baseModel: BaseModel?) {
                    // Converts the generic response body into the typed `NotificationSetting`
                    // before it is applied.
                    val setting = baseModel!!.toResponseModel(NotificationSetting::class.java)
                    setData(setting)
                }

                override fun failure(error: APIError?) {
                    showToast(error!!.message)
                }
            })
    }

    /**
     * Every group follows the same pattern. The raw server values are copied into the group's
     * object, then each switch is turned on only when its value equals exactly 1. For example,
     * desktop = 1 turns the switch on, while email = 0 (or any value other than 1) leaves it off.
     */
    private fun setData(notificationData: NotificationSetting?) {
        assignedChatOBJ.put("mobile", notificationData!!.assignedChatAlert!!.mobile)
        assignedChatOBJ.put("email", notificationData.assignedChatAlert!!.email)
        assignedChatOBJ.put("desktop", notificationData.assignedChatAlert!!.desktop)
        requireView().findViewById<SwitchCompat>(R.id.desktopOne).isChecked =
            notificationData.assignedChatAlert!!.desktop == 1
        requireView().findViewById<SwitchCompat>(R.id.mailOne).isChecked =
            notificationData.assignedChatAlert!!.email == 1
        requireView().findViewById<SwitchCompat>(R.id.mobileOne).isChecked =
            notificationData.assignedChatAlert!!.mobile == 1

        // The "Two" switches belong to the unassigned-chat group.
        unassignedOBJ.put("mobile", notificationData.unassignedChatAlert!!.mobile)
        unassignedOBJ.put("email", notificationData.unassignedChatAlert!!.email)
        unassignedOBJ.put("desktop", notificationData.unassignedChatAlert!!.desktop)
        requireView().findViewById<SwitchCompat>(R.id.desktopTwo).isChecked =
            notificationData.unassignedChatAlert!!.desktop == 1
        requireView().findViewById<SwitchCompat>(R.id.mailTwo).isChecked =
            notificationData.unassignedChatAlert!!.email == 1
        requireView().findViewById<SwitchCompat>(R.id.mobileTwo).isChecked =
            notificationData.unassignedChatAlert!!.mobile == 1

        // The "Three" switches belong to the tagged-chat group.
        taggedOBJ.put("mobile", notificationData.taggedChatAlert!!.mobile)
        taggedOBJ.put("email", notificationData.taggedChatAlert!!.email)
        taggedOBJ.put("desktop", notificationData.taggedChatAlert!!.desktop)
        requireView().findViewById<SwitchCompat>(R.id.desktopThree).isChecked =
            notificationData.taggedChatAlert!!.desktop == 1
        requireView().findViewById<SwitchCompat>(R.id.mailThree).isChecked =
            notificationData.taggedChatAlert!!.email == 1
        requireView().findViewById<SwitchCompat>(R.id.mobileThree).isChecked =
            notificationData.taggedChatAlert!!.mobile == 1
    }

    /**
     * This fragment handles the changes for all nine switches. The suffix picks the group (One =
     * assigned, Two = unassigned, Three = tagged) and the prefix picks the channel.
     */
    private fun setChangeListiner() {
        requireView().findViewById<SwitchCompat>(R.id.desktopOne).setOnCheckedChangeListener(this)
        requireView().findViewById<SwitchCompat>(R.id.desktopTwo).setOnCheckedChangeListener(this)
        requireView().findViewById<SwitchCompat>(R.id.desktopThree).setOnCheckedChangeListener(this)

        requireView().findViewById<SwitchCompat>(R.id.mobileOne).setOnCheckedChangeListener(this)
        requireView().findViewById<SwitchCompat>(R.id.mobileTwo).setOnCheckedChangeListener(this)
        requireView().findViewById<SwitchCompat>(R.id.mobileThree).setOnCheckedChangeListener(this)

        requireView().findViewById<SwitchCompat>(R.id.mailOne).setOnCheckedChangeListener(this)
        requireView().findViewById<SwitchCompat>(R.id.mailTwo).setOnCheckedChangeListener(this)
        requireView().findViewById<SwitchCompat>(R.id.mailThree).setOnCheckedChangeListener(this)

        requireView().findViewById<Button>(R.id.saveBT).setOnClickListener {
            updateData()
        }
    }

    /**
     * Wraps the three group objects under one "notification_settings" entry. For example:
     * `{"notification_settings": {"assigned_chat_alert": {"mobile":1,"email":0,"desktop":1},
     * "unassigned_chat_alert": {...}, "tagged_chat_alert": {...}}}`.
     */
    private fun updateData() {
        val settings = JSONObject()
        settings.put("assigned_chat_alert", assignedChatOBJ)
        settings.put("unassigned_chat_alert", unassignedOBJ)
        settings.put("tagged_chat_alert", taggedOBJ)
        Log.e("data===", "" + settings)
        // `buildObj` is called after `objMap` has been filled, and then that same `objMap` is
        // passed as the request body.
        val builder = CommonParams.Builder()
        builder.objMap.put("notification_settings", settings)
        builder.buildObj()

        RestClient.getApiInterface(activity!!).updateNotificatioSetting(builder.objMap,
            getHeaderValues()).enqueue(object : ResponseResolver<BaseModel?>(activity!!, true, true) {
            // On a successful save, the fragment confirms with a toast and leaves the screen. On
            // failure it stays open, so the user can try again.
            override fun success(baseModel: BaseModel?) {
                showToast("Preferences updated successfully ")
                activity!!.onBackPressed()
            }

            override fun failure(error: APIError?) {
                showToast(error!!.message)
            }
        })
    }

    /**
     * Maps the switch id to its group object and channel key, storing 1 when the switch is checked
     * and 0 when it is not. Ids not listed here change nothing.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (buttonView!!.id) {
            R.id.desktopOne -> {
                assignedChatOBJ.put("desktop", if (isChecked) 1 else 0)
            }
            R.id.desktopTwo -> {
                unassignedOBJ.put("desktop", if (isChecked) 1 else 0)
            }
            R.id.desktopThree -> {
                taggedOBJ.put("desktop", if (isChecked) 1 else 0)
            }

            R.id.mobileOne -> {
                assignedChatOBJ.put("mobile", if (isChecked) 1 else 0)
            }
            R.id.mobileTwo -> {
                unassignedOBJ.put("mobile", if (isChecked) 1 else 0)
            }
            R.id.mobileThree -> {
                taggedOBJ.put("mobile", if (isChecked) 1 else 0)
            }

            R.id.mailOne -> {
                assignedChatOBJ.put("email", if (isChecked) 1 else 0)
            }
            R.id.mailTwo -> {
                unassignedOBJ.put("email", if (isChecked) 1 else 0)
            }
            R.id.mailThree -> {
                taggedOBJ.put("email", if (isChecked) 1 else 0)
            }
        }
    }
}
