package com.valvovo.merchant

import android.os.Bundle
import com.valvovo.merchant.loginSignup.setupProfile.SetUpProfileFragment
import com.valvovo.merchant.structure.BaseActivity

/**
 * Holds SetUpProfileFragment in its frame container and has no logic of its own.
 */
class SetUpProfileActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_up_profile)
        // It is added only without a saved instance, so a restored one is not stacked over.
        if (savedInstanceState == null) addFragmentToActivity(supportFragmentManager, SetUpProfileFragment(), R.id.frame_setupProfile)
    }
}
