package com.talreRix.models.AppConfig

import java.io.Serializable

/**
 * The community's per-locale customizations, carried in the app config and the customer data;
 * nothing in the app reads their contents.
 */
class CommunityCustomization : Serializable
