/*
 * A serializable holder whose ids and status default to 0 and which starts checked, so only the
 * entries to disable or revoke need isChecked changed.
 */
package com.eltabex.model.payment

import java.io.Serializable

/**
 * An agent (status 1) or a pending invite (status 4) of the business; isChecked is false for the
 * ones to disable or revoke when a plan is started.
 */
class ActiveAgent : Serializable {
    var userId: Int = 0
    var inviteId: Int = 0
    var status: Int = 0
    var isChecked: Boolean = true
}
