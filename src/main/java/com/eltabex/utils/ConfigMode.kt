/*
 * A plain enum whose constants carry no values, only their names and declaration order.
 */
package com.eltabex.utils

/**
 * Server environment the SDK talks to, chosen in HippoConfig.initHippoConfig from the configured
 * environment name.
 */
enum class ConfigMode {
    LIVE, LIVE_BETA, BETA, ALPHA, DEV, DEV3003
}
