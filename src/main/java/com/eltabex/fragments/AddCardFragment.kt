/*
 * Collects card details from a Stripe multiline widget, turns them into a Stripe token, and sends
 * that token to the billing endpoint with an agent count and lists of agents to disable and
 * invites to revoke. The agent list arrives through the fragment arguments in onCreate.
 * onViewCreated wires the save button, which shows a loading box and asks Stripe for a token with
 * this fragment as the callback. onSuccess passes the token to uploadTokenToServer, while onError
 * and the request's failure branch both hide the loading box. On server success the stored user's
 * expiry info is cleared and saved, and the host activity finishes.
 */
package com.eltabex.fragments

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.eltabex.HippoApplication
import com.eltabex.R
import com.eltabex.activities.PaymentViewActivity
import com.eltabex.langs.Restring
import com.eltabex.model.payment.ActiveAgent
import com.eltabex.model.payment.PaymentModel
import com.eltabex.retrofit.APIError
import com.eltabex.retrofit.CommonParams
import com.eltabex.retrofit.ResponseResolver
import com.eltabex.retrofit.RestClient
import com.eltabex.utils.Log
import com.eltabex.utils.filelogger.Logger
import com.eltabex.utils.loadingBox.LoadingBox
import com.stripe.android.Stripe
import com.stripe.android.TokenCallback
import com.stripe.android.model.Card
import com.stripe.android.model.Token
import com.stripe.android.view.CardMultilineWidget
import java.util.Arrays

class AddCardFragment : Fragment(), TokenCallback {

    /**
     * Assigned only in setTitle, and only when the host is a PaymentViewActivity; reading it
     * before then throws.
     */
    lateinit var pActivity: PaymentViewActivity
    /**
     * Stays null without arguments, in which case the request carries agent_count 0 and two empty
     * lists.
     */
    var agents: ArrayList<ActiveAgent>? = null
    /**
     * Re-read from the widget on every click of the save button.
     */
    var card: Card? = null
    var strip: Stripe? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A missing key yields null.
            agents = it.getSerializable("agents") as ArrayList<ActiveAgent>?
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_add_card, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.e("TAG", "agents = " + Gson().toJson(agents))
        setTitle()

        // context!! throws if the fragment is no longer attached when its view is created.
        strip = Stripe(context!!,"YOUR_STRIPE_PUBLISHABLE_KEY")
        val btnCard = requireView().findViewById<Button>(R.id.btnCard)
        btnCard.text = Restring.getString(activity, R.string.hippo_save_card)
        requireView().findViewById<Button>(R.id.btnCard).setOnClickListener {
            val cardMultilineWidget =
                requireView().findViewById<CardMultilineWidget>(R.id.card_multiline_widget)
            card = cardMultilineWidget.card

            // Only a non-null card that passes validateCard starts a request; otherwise the click
            // does nothing and shows no message.
            if (card != null && card!!.validateCard()) {
                // Stays visible through token creation and the upload; it is hidden in onError or
                // in either server callback.
                LoadingBox.showOn(activity)
                strip?.createToken(card!!, this)
            }
        }
    }

    fun setTitle() {
        try {
            // If the host is another activity the cast throws, the exception is swallowed, and the
            // title is left unchanged.
            pActivity = activity as PaymentViewActivity
            pActivity.updateTitle(Restring.getString(activity, R.string.hippo_payment))
        } catch (e: Exception) {
            //do nothing
        }
    }

    override fun onSuccess(token: Token) {
        // Send token to your server
        uploadTokenToServer(token)
        Log.v("TAG", "Token created")
    }

    /**
     * Token creation failed: dismiss the loading box and show Stripe's message in a toast.
     */
    override fun onError(error: java.lang.Exception) {
        LoadingBox.hide()
        Toast.makeText(context, error.localizedMessage, Toast.LENGTH_LONG).show()

    }

    /**
     * Builds the billing request from the token and the agent list, logs it without credentials,
     * and posts it.
     */
    fun uploadTokenToServer(token: Token) {

        // For example, statuses 1 checked, 1 unchecked (userId 7), 4 unchecked (inviteId 3) and 2
        // give agentCount 3, agents [7] and invites [3].
        var agentCount = 0
        var toBeDeletedInvites = intArrayOf()
        var toBeDeletedAgents = intArrayOf()
        if (agents != null) {

            val deleteAgents = java.util.ArrayList<Int>()
            val deleteInvites = java.util.ArrayList<Int>()


            for (agent in agents!!) {
                // Status 4 entries are identified by inviteId and status 1 entries by userId;
                // entries with any other status are neither counted nor listed.
                if (agent.status == 4) {
                    agentCount++
                    if (!agent.isChecked) {
                        deleteInvites.add(agent.inviteId)
                    }
                } else if (agent.status == 1) {
                    agentCount++
                    if (!agent.isChecked) {
                        deleteAgents.add(agent.userId)
                    }
                }
            }

            if (deleteInvites.size > 0) {
                // Ascending order fixes the sent text, so ids 9 and 2 go out as "[2, 9]".
                deleteInvites.sort()

                // Copies into a primitive IntArray so that Arrays.toString can format the ids.
                val arr = IntArray(deleteInvites.size)
                val len = deleteInvites.size
                for (i in 0 until len) {
                    println(i)
                    arr[i] = deleteInvites[i]
                }
                toBeDeletedInvites = arr
            }
            if (deleteAgents.size > 0) {
                deleteAgents.sort()

                val arr = IntArray(deleteAgents.size)
                val len = deleteAgents.size
                for (i in 0 until len) {
                    println(i)
                    arr[i] = deleteAgents[i]
                }
                toBeDeletedAgents = arr
            }
        }


        val commonParams = CommonParams.Builder()
        val user = HippoApplication.getInstance().userData
        commonParams.add("access_token", user.accessToken)
        commonParams.add("stripe_token", token.id)
        commonParams.add("agent_count", agentCount)
        // Arrays.toString of an empty array also gives "[]", so both branches send the same text
        // for no ids.
        if(toBeDeletedAgents.size > 0){
            commonParams.add("to_be_disabled_agent_ids", Arrays.toString(toBeDeletedAgents))
        }else{
            commonParams.add("to_be_disabled_agent_ids", "[]")
        }
        if(toBeDeletedInvites.size > 0){
            commonParams.add("to_be_revoked_invite_ids", Arrays.toString(toBeDeletedInvites))

        }else{
            commonParams.add("to_be_revoked_invite_ids", "[]")
        }



        val params = commonParams.build().map
        // Credentials are left out of the logged request
        Logger.apiRequest(
            "/api/billing/startAgentPlan",
            Gson().toJson(params.filterKeys { it != "access_token" && it != "stripe_token" })
        )

        RestClient.getApiInterface().uploadCardToken(params)
            .enqueue(object : ResponseResolver<PaymentModel>(activity, false, true) {
                // The response body is not read; only the call's success matters here.
                override fun success(cards: PaymentModel) {
                    Logger.apiResponse(
                        "/api/billing/startAgentPlan",
                        ""
                    )
                    LoadingBox.hide()
                    val user = HippoApplication.getInstance().userData
                    user.expiryInfo = null
                    // Both lookups read the same userData accessor; this second reference is the
                    // one passed to saveUserData.
                    val userData = HippoApplication.getInstance().userData
                    userData.expiryInfo = null
                    HippoApplication.getInstance().saveUserData(userData)
                    // If the fragment is already detached, activity is null and nothing finishes.
                    activity?.finish()
                }

                // Falls back to a generic text when the error has no message; the text is only
                // logged, and the screen stays open so the button can be pressed again.
                override fun failure(error: APIError) {

                    val message =
                        if (!TextUtils.isEmpty(error.message)) error.message else "Something went wrong"

                    Logger.apiFailed(
                        "/api/billing/startAgentPlan",
                        message
                    )
                    LoadingBox.hide()
                }
            })
    }

}
