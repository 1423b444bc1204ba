/*
 * A bottom-sheet dialog for choosing a start and end date on a single calendar. The chosen dates
 * are shown as dd-MM-yyyy labels and handed on when Apply is tapped. Tapping a label picks which
 * date the next calendar change edits, and that mode is kept only in which arrow view is visible.
 * Dates passed as arguments are applied after the defaults. Apply checks that an end exists and
 * that the start is not after it. It then calls the registered callback, or opens NextActivity
 * with the same strings if none is set.
 */
package com.valvovo.merchant.homeTab.booking

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CalendarView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.valvovo.merchant.NextActivity
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.Log
import com.valvovo.merchant.Utility.Transition
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.appdata.Keys
import kotlinx.android.synthetic.main.fragment_filter_popup.view.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class FilterPopupFragment : DialogFragment() {
    /**
     * When this is null, Apply opens NextActivity instead of reporting back. It is set by
     * setCallBack or onCallBackRegister.
     */
    private var callBack: FilterCallBack? = null

    val formatedDate = "dd-MM-yyyy"
    val dayMonthDate = "EEE, MMM dd"
    /**
     * Formats the labels and also parses the argument strings, so any passed dates must use this
     * dd-MM-yyyy pattern.
     */
    val sdf = SimpleDateFormat(formatedDate, Locale.ENGLISH)
    val dayMonthDateSdf = SimpleDateFormat(dayMonthDate, Locale.ENGLISH)
    /**
     * Starts as the current moment, including the time of day, which matches the "today" start
     * label set in onViewCreated.
     */
    var selectedStart: Calendar = Calendar.getInstance()
    /**
     * Assigned only by an end pick on the calendar or by the "StartDate"/"EndDate" arguments;
     * until then it must not be read.
     */
    private lateinit var selectedEnd: Calendar

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_filter_popup, container, false)
    }

    override fun getTheme(): Int {
        return R.style.BottomSheetDialogThemeLargerHight
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext(), theme)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Utils.forceLocale(requireActivity(), Locale(Dependencies.getLocale(requireActivity())))

        // Switches to end-editing mode by showing arrowTwo and underlining the end label; the
        // calendar listener reads only arrowOne's visibility to decide.
        requireView().endDateTV.setOnClickListener {
            requireView().arrowOne.visibility = View.GONE
            requireView().arrowTwo.visibility = View.VISIBLE
            requireView().endDateTV.background =
                ContextCompat.getDrawable(requireActivity().applicationContext, R.drawable.bottom_line)
            requireView().startDateTV.background = null
        }
        requireView().startDateTV.setOnClickListener {
            requireView().arrowTwo.visibility = View.GONE
            requireView().arrowOne.visibility = View.VISIBLE
            requireView().endDateTV.background = null
            requireView().startDateTV.background =
                ContextCompat.getDrawable(requireActivity().applicationContext, R.drawable.bottom_line)
        }

        requireView().startDateTV.text = sdf.format(System.currentTimeMillis())
        requireView().headerDate.text = dayMonthDateSdf.format(System.currentTimeMillis())
        // CalendarView reports a zero-based month, which Calendar.MONTH also expects, so it is
        // passed through unchanged.
        requireView().calendarView.setOnDateChangeListener { calenderView: CalendarView, year: Int, month: Int, dayOfMonth: Int ->
            val selectedCal: Calendar = Calendar.getInstance()
            selectedCal.set(Calendar.YEAR, year)
            selectedCal.set(Calendar.MONTH, month)
            selectedCal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            requireView().yearTV.text = "" + year
            requireView().headerDate.text = dayMonthDateSdf.format(selectedCal.time)
            Log.e("selected date ==", "" + dayOfMonth)
            // A visible first arrow means the start date is being edited
            if (requireView().arrowOne.visibility == View.VISIBLE) {
                requireView().startDateTV.text = sdf.format(selectedCal.time)
                selectedStart = selectedCal
            } else {
                // Moves the end to 23:59:59.999 of its day, so a start picked on the same day at
                // any hour is not after it.
                selectedCal.set(Calendar.HOUR_OF_DAY, 23)
                selectedCal.set(Calendar.MINUTE, 59)
                selectedCal.set(Calendar.SECOND, 59)
                selectedCal.set(Calendar.MILLISECOND, 999)
                selectedEnd = selectedCal
                // A rejected end only shows a toast, and the end label keeps its previous text.
                if (selectedStart.after(selectedEnd)) {
                    Toast.makeText(
                        requireActivity(),
                        getString(R.string.please_select_valid_end_date),
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    requireView().endDateTV.text = sdf.format(selectedCal.time)
                }
            }
        }
        requireView().cancelTV.setOnClickListener { dismiss() }
        requireView().applyTV.setOnClickListener {
            // The end label has no text until an end is picked or passed as an argument, so Apply
            // cannot go ahead before then.
            if (requireView().endDateTV.text.isEmpty()) {
                Toast.makeText(
                    requireActivity(),
                    getString(R.string.please_select_end_date),
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                // selectedEnd is set by a calendar pick or by the arguments; before either, the
                // check guards against reading an uninitialised lateinit.
                if (::selectedEnd.isInitialized && selectedStart.after(selectedEnd)) {
                    Toast.makeText(
                        requireActivity(),
                        getString(R.string.please_select_valid_end_date),
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    // The callback receives the label texts, not Calendar objects.
                    if (getCallBack() != null) {
                        getCallBack()!!.onApply(
                            requireView().startDateTV.text.toString(),
                            requireView().endDateTV.text.toString()
                        )
                    } else {
                        // Hands the range to NextActivity under the same "StartDate"/"EndDate"
                        // keys this fragment reads from its own arguments, tagged with the
                        // FILTER_RESULT screen type.
                        val args = Bundle()
                        args.putInt(
                            "profileScreenOpen",
                            Keys.SCREEN_TYPES.FILTER_RESULT
                        )
                        args.putString(
                            "StartDate",
                            requireView().startDateTV.text.toString()
                        )
                        args.putString(
                            "EndDate",
                            requireView().endDateTV.text.toString()
                        )
                        Transition.startActivity(
                            requireActivity(),
                            NextActivity::class.java,
                            args,
                            false
                        )
                    }
                    // Reached only after one of the two delivery paths; every validation failure
                    // leaves the dialog open.
                    dismiss()
                }
            }
        }

        // This runs after the defaults above, so dates passed in as arguments replace the "today"
        // start label and become the selected range. The end date is read only when "StartDate" is
        // present. A start pick keeps the time of day it is made at, so the passed end, like a
        // picked end, stands for the last moment of its day: a start picked on that day is not after it.
        val bundle = arguments
        if (bundle != null) {
            if (bundle.containsKey("StartDate")) {
                requireView().startDateTV.text = bundle.getString("StartDate", "")
                requireView().endDateTV.text = bundle.getString("EndDate", "")
                // SimpleDateFormat.parse throws a ParseException for a string that does not match
                // dd-MM-yyyy, so malformed arguments stop setup here.
                selectedStart.time = sdf.parse(bundle.getString("StartDate", ""))!!
                // Parsing gives midnight at the start of the end day. Adding one day and
                // subtracting 1 ms gives 23:59:59.999 of that day, the same moment an end pick
                // produces.
                selectedEnd = Calendar.getInstance().apply {
                    time = sdf.parse(bundle.getString("EndDate", ""))!!
                    add(Calendar.DAY_OF_MONTH, 1)
                    add(Calendar.MILLISECOND, -1)
                }
            }
        }
    }

    fun getCallBack(): FilterCallBack? {
        return callBack
    }

    /**
     * Accepts null, which clears the callback and brings back the NextActivity path on Apply.
     */
    fun setCallBack(callBack: FilterCallBack?) {
        this.callBack = callBack
    }

    /**
     * Receives both dates as dd-MM-yyyy strings taken from the labels.
     */
    interface FilterCallBack {
        fun onApply(
            start: String,
            end: String
        )
    }

    /**
     * Does the same as setCallBack but allows only a non-null listener.
     */
    fun onCallBackRegister(callBack: FilterCallBack) {
        this.callBack = callBack
    }
}
