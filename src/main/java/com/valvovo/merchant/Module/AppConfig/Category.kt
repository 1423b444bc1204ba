/*
 * Gson model of a category, whose @Expose fields are filled from JSON, plus selection and filter
 * flags and a minimum price that live only in memory. minPrice is stored as a string and read back
 * through minPriceValue, which divides it by 100. Both price checks parse the entered price and
 * compare it against that value.
 */
package com.valvovo.merchant.Module.AppConfig

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.valvovo.merchant.Utility.Utils
import com.talreRix.models.AppConfig.ListingCustomField
import java.io.Serializable

class Category : Serializable {
    @SerializedName(value = "id")
    @Expose
    var id: Int? = null

    /**
     * Nullable and unserialized, so it stays null until setIsSelected or the property setter
     * assigns it.
     */
    var isSelected: Boolean? = null

    @SerializedName(value = "subcategories")
    @Expose
    var subCategories: ArrayList<SubcategoriesModule>? = null

    @SerializedName(value = "security_deposit_enabled")
    @Expose
    var securityDepositEnable: Boolean = false

    @SerializedName(value = "listing_custom_fields")
    @Expose
    var listingCustomFields: ArrayList<ListingCustomField>? = null

    /**
     * Typed Any, so Gson stores whatever kind of JSON value arrives here.
     */
    @SerializedName(value = "parent_id")
    @Expose
    var parentId: Any? = null

    @SerializedName(value = "listing_shapes")
    @Expose
    var listingShapes: ArrayList<ListingShape>? = null

    @SerializedName(value = "name")
    @Expose
    var name: String = ""

    @SerializedName(value = "banner_url")
    @Expose
    var banner_url: String = ""

    @SerializedName(value = "banner_redirection_url")
    @Expose
    var banner_redirection_url: String = ""

    var isFilterApplied: Boolean = false

    var minPrice: String = ""
        set(minPrice) {
            field = minPrice
        }

    var isAllCategories: Boolean = false

    fun setIsSelected(isSelected: Boolean) {
        this.isSelected = isSelected
    }

    override fun equals(category: Any?): Boolean {
        return (category as Category).id == this.id
    }

    // minPrice divided by 100, or 0 when no minimum price is set
    val minPriceValue: Double
        get() {
            if (!Utils.isEmpty(this.minPrice)) {
                return this.minPrice.toDouble() / 100
            } else {
                return 0.0
            }
        }

    /**
     * Returns true when the entered price is below the minimum. For example, "20" against minPrice
     * "2500" (25.0) gives true. currentPrice must parse as a number.
     */
    fun showMinpriceError(currentPrice: String): Boolean {
        return currentPrice.toDouble() < this.minPriceValue
    }

    /**
     * Compares the entered price against the same minPriceValue value as showMinpriceError.
     */
    fun showMaxpriceError(currentPrice: String): Boolean {
        return currentPrice.toDouble() > this.minPriceValue
    }
}
