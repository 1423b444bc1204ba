package com.valvovo.merchant.profile

import com.valvovo.merchant.profile.payout.PayoutFragment

/** The profile's payment screen (SCREEN_TYPES.PAYMENT) is the payouts screen. */
typealias PaymentFragment = PayoutFragment
