package com.valvovo.merchant.Module.AppConfig

import java.io.Serializable

/**
 * The "settings" block of the app config; nothing in the app reads its contents.
 */
class Settings : Serializable
