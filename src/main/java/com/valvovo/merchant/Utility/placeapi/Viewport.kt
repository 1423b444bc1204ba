package com.valvovo.merchant.Utility.placeapi

/**
 * The map area of a place; the app keeps a list of them but reads nothing from them.
 */
class Viewport
