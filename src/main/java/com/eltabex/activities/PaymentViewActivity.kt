/*
 * Hosts AddCardFragment under a payment title, and lets the fragment change that title.
 */
package com.eltabex.activities

import android.os.Bundle
import com.eltabex.R
import com.eltabex.fragments.AddCardFragment
import com.eltabex.langs.Restring

/**
 * Hosts AddCardFragment, which takes a card to start the business's plan; the extras ("agents")
 * are its arguments.
 */
class PaymentViewActivity : FuguBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment)
        setToolbar(findViewById(R.id.my_toolbar), Restring.getString(this, R.string.hippo_payment))
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            val fragment = AddCardFragment()
            fragment.arguments = intent.extras
            supportFragmentManager.beginTransaction().add(R.id.main_layout, fragment).commit()
        }
    }

    /**
     * Public so that the hosted fragment can change the toolbar title.
     */
    fun updateTitle(title: String) {
        updateToolbar(findViewById(R.id.my_toolbar), title)
    }
}
