/*
 * Mutable, Serializable holder for the fields of a listing being created or edited, so one
 * instance can be carried in a Bundle or Intent. Every property has a default, so a new instance
 * describes an empty listing.
 */
package com.valvovo.merchant.postListing

import com.valvovo.merchant.Module.AppConfig.CustomPriceSlot
import com.valvovo.merchant.Module.AppConfig.product.ProductDescription
import com.valvovo.merchant.Module.poduct.Location
import java.io.Serializable
import java.util.ArrayList

class PostListingData  : Serializable{
    var isEditListing:Boolean=false
    var listingTitle:String=""
    var listingShapeCategoryID=0
    var categoryID=0
    var subcategoryID=0
    var specialization:String=""
    var onlineSwitich:Boolean=false
    var locationText:String=""
    /**
     * Location and ProductDescription are built at construction, so these fields start non-null.
     */
    var location=Location()
    var consultationFee=""

    var customPriceSlotList=ArrayList<CustomPriceSlot>()


    var imageList=ArrayList<String>()
    var imageIdList=ArrayList<Int>()
    var deescriptionContent:String=""
    var videoList=ArrayList<String>()
    var videoThumbnailList=ArrayList<String>()
    var productDescription= ProductDescription()
    var customPriceSlot=false
    var isTrailEnable=false
    var trialDuration=0



}
