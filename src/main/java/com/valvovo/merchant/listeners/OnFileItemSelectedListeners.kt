/*
 * Callback interface that receives a list of File items and one selected position index.
 */
package com.valvovo.merchant.listeners

import com.valvovo.merchant.Module.AppConfig.File

import java.util.ArrayList

interface OnFileItemSelectedListeners {
    fun onFileItemSelected(listOfFiles: ArrayList<File>, position:Int);
}
