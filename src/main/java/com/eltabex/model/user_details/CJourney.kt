package com.eltabex.model.user_details

/**
 * One step of a customer's journey to the channel.
 */
class CJourney
