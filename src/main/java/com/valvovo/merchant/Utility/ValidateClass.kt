/*
 * Each check reads its EditText once and returns true when the value passes. Otherwise it reports
 * through showError and returns false. Each check stops at the first rule its field fails. A
 * caller that runs several checks in a row gets one toast per failure, with focus moving each
 * time.
 */
package com.valvovo.merchant.Utility

import android.app.Activity
import android.util.Patterns
import android.view.Gravity
import android.widget.EditText
import android.widget.Toast
import com.valvovo.merchant.R

/**
 * The sign-up and login field rules. Each check reads the trimmed text of its field; a failing
 * check (when it is asked to show messages) moves focus to the field and shows why in a toast.
 */
class ValidateClass(private val activity: Activity) {

    fun checkFirstName(editText: EditText): Boolean {
        // First and last name share the please_enter_name message, so the toast does not say which
        // of the two fields is empty.
        return checkRequired(editText, activity.getString(R.string.please_enter_name))
    }

    fun checkLastName(editText: EditText): Boolean {
        return checkRequired(editText, activity.getString(R.string.please_enter_name))
    }

    fun checkPhoneNumber(editText: EditText): Boolean {
        return checkRequired(editText, activity.getString(R.string.please_enter_your_phone_number))
    }

    /**
     * An email is required and must be a valid address; [emptyMessage] is shown for an empty field.
     * With [showMessage] false nothing is shown.
     */
    fun checkEmail(editText: EditText, emptyMessage: String, showMessage: Boolean): Boolean {
        val email = text(editText)
        val message = when {
            email.isEmpty() -> emptyMessage
            !Patterns.EMAIL_ADDRESS.matcher(email).matches() -> activity.getString(R.string.email_field_invalid)
            else -> return true
        }
        // With showMessage false the check is silent: no toast and no focus change, only the false
        // result.
        if (showMessage) showError(editText, message)
        return false
    }

    /**
     * A password has at least [MIN_PASSWORD_LENGTH] characters; when it is not [required], an empty
     * one passes.
     */
    fun checkPasswordString(required: Boolean, editText: EditText, emptyMessage: String, invalidMessage: String): Boolean {
        val password = text(editText)
        // Because of the trim, a password made only of spaces is empty here and is accepted when
        // not required.
        if (password.isEmpty()) {
            if (!required) return true
            showError(editText, emptyMessage)
            return false
        }
        // The length is counted after trimming, so exactly 6 characters passes, while "  abcde "
        // counts as 5 and fails.
        if (password.length < MIN_PASSWORD_LENGTH) {
            showError(editText, invalidMessage)
            return false
        }
        return true
    }

    private fun checkRequired(editText: EditText, message: String): Boolean {
        if (text(editText).isNotEmpty()) return true
        showError(editText, message)
        return false
    }

    /**
     * Every check goes through this trim, so leading and trailing whitespace never counts toward
     * emptiness or length.
     */
    private fun text(editText: EditText): String = editText.text.toString().trim()

    private fun showError(editText: EditText, message: String) {
        // Focus moves before the toast shows, so after several failed checks the last failing
        // field holds focus.
        editText.requestFocus()
        val toast = Toast.makeText(activity, message, Toast.LENGTH_LONG)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }

    companion object {
        const val MIN_PASSWORD_LENGTH = 6
    }
}
