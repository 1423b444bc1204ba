package com.eltabex.model

/**
 * The customer details the SDK captured for a chat; kept by UserCommonData.
 */
class CaptureUserData
