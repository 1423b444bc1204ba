/*
 * Keeps the feedback text, its grade and two flags about whether it was given.
 */
package com.valvovo.merchant.Module.AppConfig.localModels

class FeedbackModel {
    var feedBackText: String = ""
    var feedBackGiven: Boolean = false //whether user left feedback
    var status: Boolean = false
    var grade: Int = 0
}
