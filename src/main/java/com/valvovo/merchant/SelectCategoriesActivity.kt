/*
 * Lets the user pick one category or one sub-category from a list and returns the choice to the
 * caller as an activity result. If the intent carries a category list, that list is shown.
 * Otherwise the sub-category list is shown, under a title built from the configured listing label.
 * Picking an item puts it in a result bundle, sets RESULT_OK and finishes the activity at once.
 */
package com.valvovo.merchant

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.valvovo.merchant.Module.AppConfig.Category
import com.valvovo.merchant.Module.AppConfig.ListingShape
import com.valvovo.merchant.adapter.SelectCategoriesAdapter
import com.valvovo.merchant.adapter.SubCategoriesAdapter
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.listeners.OnListItemSelectedListeners
import com.valvovo.merchant.listeners.OnSubCategorySelected
import com.valvovo.merchant.structure.BaseActivity
import kotlinx.android.synthetic.main.activity_select_categories.*

class SelectCategoriesActivity : BaseActivity() {


    // onCreate replaces this with the catList extra, which may be null; null switches the screen
    // to sub-category mode.
    var arrayListCategory: ArrayList<Category>? = ArrayList()

    // Passed to the adapters as the preselected item, with -1 meaning nothing is chosen; only the
    // category path assigns it, just before finishing.
    var seletedCatId = -1
    var seletedSubCatId = -1

    var arrayListSubCategory: ArrayList<ListingShape>? = ArrayList()


    var seletedCatName: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_categories)

        arrayListCategory = intent.getSerializableExtra("catList") as ArrayList<Category>?
        arrayListSubCategory = intent.getParcelableArrayListExtra("subCatList");

        rvCategory.layoutManager = LinearLayoutManager(this)
        llBack.setOnClickListener {
            onBackPressed()
        }

        // Category mode takes priority, and the sub-category list is used only when no category
        // list was passed; it must then be non-null, or the adapter setup throws.
        if (arrayListCategory != null) {
            tvHeading.text = getString(R.string.select_category)
            rvCategory.adapter = SelectCategoriesAdapter(this, arrayListCategory!!,
                    object : OnListItemSelectedListeners {
                        override fun onListItemSelected(item: String, list: ArrayList<Any>?, position: Int) {
                            // The category's id and name must be non-null, or this throws before
                            // any result is set.
                            seletedCatId = arrayListCategory!![position].id!!
                            seletedCatName = arrayListCategory!![position].name!!

                            val bundle = Bundle()
                            // The result holds category (the label from the adapter), category_id
                            // and category_data (the whole Category).
                            bundle.putString("category", item)
                            bundle.putInt("category_id", seletedCatId)
                            bundle.putSerializable("category_data", arrayListCategory!![position])

                            val intent = Intent()
                            intent.putExtras(bundle)
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }
                    }, seletedCatId)
        } else {
            // The title is the select_ text, a space, the listing label, then the type_ text with
            // no space added before it.
            val title = getString(R.string.select_) + " " +
                    Dependencies.getConfig(this).listingLabel + getString(R.string.type_)
            tvHeading.text = title

            rvCategory.adapter = SubCategoriesAdapter(this, arrayListSubCategory!!,
                    object : OnSubCategorySelected{
                        override fun onSubCategorySelected(subCategoryName: String, list: ArrayList<ListingShape>, positon: Int) {
                            val bundle = Bundle()
                            // The result holds sub_category and sub_category_data; no id is
                            // returned in this mode.
                            bundle.putString("sub_category", subCategoryName)
                            bundle.putParcelable("sub_category_data", arrayListSubCategory!![positon])
                            val intent = Intent()
                            intent.putExtras(bundle)
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }
                    },seletedSubCatId)
        }



    }
}
