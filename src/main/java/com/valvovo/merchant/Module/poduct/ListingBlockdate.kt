package com.valvovo.merchant.Module.poduct

import java.io.Serializable

/**
 * A blocked or booked date of a listing; nothing in the app reads its contents.
 */
class ListingBlockdate : Serializable
