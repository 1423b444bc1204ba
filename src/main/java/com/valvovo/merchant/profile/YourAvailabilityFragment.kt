/*
 * Lets the user edit weekly working hours: it fetches saved hours, draws one row per weekday plus
 * extra rows for further slots, and posts the edited schedule back. For each day, slotList keeps
 * slots whose fromInt/tillInt hour indexes drive the pickers. viewTimeSlotList keeps a 25-entry
 * hour grid whose isSelected flags mark hours that a slot already covers. The pickers read both to
 * offer only free hours, and they update both when a time is picked. Day index 0 to 6 maps to
 * week_day 1 to 7 and to the row's position in its container. Saving reads times back from the row
 * TextViews, not from slotList.
 */
package com.valvovo.merchant.profile

import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.get
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.valvovo.merchant.Module.AppConfig.AppConfig
import com.valvovo.merchant.Module.AppConfig.BaseModel
import com.valvovo.merchant.Module.AppConfig.TimeZoneModule
import com.valvovo.merchant.Module.AppConfig.WorkingHoursResponse
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.DateUtils
import com.valvovo.merchant.Utility.Log
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.adapter.TimeZoneAdapter
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.dialog.TimeSlotFragment
import com.valvovo.merchant.retrofit2.APIError
import com.valvovo.merchant.retrofit2.CommonParams
import com.valvovo.merchant.retrofit2.ResponseResolver
import com.valvovo.merchant.retrofit2.RestClient
import com.valvovo.merchant.structure.BaseFragment
import java.util.ArrayList
import java.util.Locale

/**
 * Clicks on the day buttons, save, info, interval and time-zone views all arrive at onClick. Every
 * view lookup goes through requireView(), so each method here must run while the fragment's view
 * exists.
 */
class YourAvailabilityFragment : BaseFragment() {
    /**
     * One entry per name in R.array.week_day_name, at the same index as slotList and viewList.
     */
    private val daysName = ArrayList<DataTimeSelected>(7)
    /**
     * Inflated day rows in day order. A row's tag is 1 when the day is enabled and 0 when it is
     * not; showHideTimeSlotViews, showHideDayView, onClick and saveslot all read that tag.
     */
    private val viewList = ArrayList<View>()
    /**
     * Per-day hour grid built in addAllView. Entry i of a day's list is the hour starting at
     * daySlot[i], and isSelected means some slot of that day already occupies it. A slot with
     * bounds fromInt..tillInt marks entries fromInt to tillInt - 1.
     */
    private val viewTimeSlotList = ArrayList<ArrayList<WorkingHoursResponse.TimeSLot>>()
    /**
     * Hour labels at indexes 0 to 24. Entries 0 to 23 are hour starts, and the final '12:00 AM' is
     * index 24, the end of the day. indexOf finds the first '12:00 AM', so a midnight end would
     * come back as 0; timePickerEnd maps it to 24.
     */
    val daySlot = arrayOf(
        "12:00 AM",
        "01:00 AM",
        "02:00 AM",
        "03:00 AM",
        "04:00 AM",
        "05:00 AM",
        "06:00 AM",
        "07:00 AM",
        "08:00 AM",
        "09:00 AM",
        "10:00 AM",
        "11:00 AM",
        "12:00 PM",
        "01:00 PM",
        "02:00 PM",
        "03:00 PM",
        "04:00 PM",
        "05:00 PM",
        "06:00 PM",
        "07:00 PM",
        "08:00 PM",
        "09:00 PM",
        "10:00 PM",
        "11:00 PM",
        "12:00 AM"
    )
    /**
     * Number of enabled days. setAllDaysView lights the all-days button only at exactly 7, and
     * saveslot refuses to save at 0.
     */
    private var noOfDaysSelected = 0
    /**
     * Starts as an empty popup so onDestroyView can call isShowing before showInfo has ever run.
     * showInfo replaces it with each new popup.
     */
    var Infopopup: PopupWindow = PopupWindow()
    /**
     * week_day numbers (1 to 7) of the days written by the last saveslot run. The update success
     * handler uses them to rebuild the stored non-available days.
     */
    var jsonDaysValue = ArrayList<Int>()
    private var appConfig: AppConfig? = null
/**
 * Set from the server response or from the time-zone picker. Its abbr, offset and timezoneAbbrId
 * are sent on save, and openTimeZone hands it to the picker, so both need it to be set.
 */
var selectedTimeZone: TimeZoneModule? =null
    /**
     * Held so the picker's item listener can dismiss the dialog it was opened from.
     */
    var timeZonefragment: TimeZoneFragment? = null

    /**
     * Buffer minutes in spinner order. Spinner position n stands for bufferTime[n], both when the
     * saved value is selected on load and when buffer_time is sent on save.
     */
    val bufferTime = arrayOf("0","15","30")

    /**
     * Per-day slot data, index 0 (week_day 1) to 6 (week_day 7). onViewCreated fills it with
     * placeholders whose week_day is -1 and that hold one empty slot. getWorkingHours swaps in the
     * server entry for each week_day it receives. Slot 0 of a day belongs to the day's own row;
     * slot n belongs to the n-th extra row.
     */
    val slotList = ArrayList<WorkingHoursResponse.WorkingHours>()


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_your_availablity, container, false)
    }

    /**
     * Builds the per-day placeholders and wires the controls before the hours arrive. The rows
     * themselves are drawn later, by addAllView called from getWorkingHours.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val array = activity!!.resources.getStringArray(R.array.week_day_name)

        val locale = Dependencies.getLocale(activity!!)
        val locale1: Locale = Locale(locale)
        Utils.forceLocale(activity!!,locale1)



        appConfig = Dependencies.getConfig(activity!!)

        // One placeholder per weekday name, so daysName and slotList hold one entry per day at
        // matching indexes. The -1 week_day never matches a real day in getIndexOf.
        for (item in array) {
            val data = DataTimeSelected()
            data.dayName = item
            daysName.add(data)
            val slots = WorkingHoursResponse.WorkingHours()
            slots.week_day = -1
            val timeSlot = WorkingHoursResponse.TimeSLot()
            slots.timeSlotsList!!.add(timeSlot)
            slotList.add(slots)
        }

        // Every listed view routes its clicks to this fragment's onClick.
        Utils.setOnClickListener(
            this,
            requireView().findViewById(R.id.sunday),
            requireView().findViewById(R.id.monday),
            requireView().findViewById(R.id.tuesday),
            requireView().findViewById(R.id.wednesday),
            requireView().findViewById(R.id.thursday),
            requireView().findViewById(R.id.friday),
            requireView().findViewById(R.id.saturday),
            requireView().findViewById(R.id.alldays),
            requireView().findViewById(R.id.saveBT),
            requireView().findViewById(R.id.infoIV),
            requireView().findViewById(R.id.openTimeTV),
            requireView().findViewById(R.id.timeZoneTV)
        )
        requireView().findViewById<TextView>(R.id.tvHeading).text =
            getString(R.string.set_working_hours)
        requireView().findViewById<RelativeLayout>(R.id.llBack).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                activity!!.onBackPressed()
            }
        })

        // Starts the asynchronous load. Its success handler selects a position on the buffer
        // spinner, which gets its adapter further down in this method.
        getWorkingHours()

        val data = ArrayList<String>()

        // Spinner labels follow bufferTime order, each value followed by the minutes string, so
        // spinner positions line up with bufferTime indexes.
        for (i in 0 until bufferTime.size){
            data.add("${bufferTime[i]} ${getString(R.string.mins)}")
        }

        val adapter = ArrayAdapter(activity!!,
            android.R.layout.simple_spinner_item,
            data.toTypedArray()
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        val bufferSpinner = requireView().findViewById<Spinner>(R.id.bufferSpinner)
        bufferSpinner.adapter  = adapter

    }

    /**
     * Builds the hour grids and one row per day, fills the rows from workingHoursList, then
     * attaches them through showHideTimeSlotViews. The list is slotList after a successful load
     * and null after a failure. With null or an empty list, every row starts disabled (tag 0) and
     * every grid hour is free.
     */
    private fun addAllView(workingHoursList : ArrayList<WorkingHoursResponse.WorkingHours>?) {

        // The all-days toggle starts off; showHideTimeSlotViews sets it again once the enabled
        // days are counted.
        requireView().findViewById<TextView>(R.id.alldays).tag = 0
        // Seven grids of 25 fresh entries labelled from daySlot, so a grid index equals the
        // matching daySlot index.
        for (item in 0 until daysName.size) {
            val tempList = ArrayList<WorkingHoursResponse.TimeSLot>()
            for (item1 in daySlot.indices) {
                val slots = WorkingHoursResponse.TimeSLot()
                slots.time = daySlot[item1]
                tempList.add(slots)
            }
            viewTimeSlotList.add(tempList)
        }

        for (item in 0 until daysName.size) {
            val newTimeSlot = layoutInflater.inflate(R.layout.days_slot, null)




            newTimeSlot.findViewById<TextView>(R.id.dayNameTV).text = daysName[item].dayName
            // The day index is kept on the start, end and plus views; the click handlers read it
            // back as the parent position.
            newTimeSlot.findViewById<TextView>(R.id.startTime).tag = item
            newTimeSlot.findViewById<TextView>(R.id.endTimeTV).tag = item
            newTimeSlot.findViewById<ImageView>(R.id.plusIV).tag = item

            if (workingHoursList != null && workingHoursList.size > 0) {

                // Looks up the entry whose week_day is item + 1. Because slotList is positional, a
                // hit returns item itself, while a -1 placeholder gives -1.
                val indexingWorking = getIndexOf(workingHoursList,item+1)

                if (indexingWorking!=-1) {
                    // Marks the grid hours covered by the day's first slot, so the pickers treat
                    // them as taken.
                    selectTimeSlot(
                        workingHoursList[indexingWorking].timeSlotsList!![0].fromInt!!,
                        workingHoursList[indexingWorking].timeSlotsList!![0].tillInt!!,
                        indexingWorking
                    )


                    // The day has saved hours, so its row starts enabled.
                    newTimeSlot.tag = 1

                    // Only a non-empty from is shown. The server strings are reformatted from the
                    // HH:mm pattern to the hh:mm aa pattern that the daySlot labels use.
                    if (workingHoursList[indexingWorking].timeSlotsList!![0].from!!.isNotEmpty()) {

                        newTimeSlot.findViewById<TextView>(R.id.startTime).text =
                            DateUtils.getFormattedDateUTC(
                                workingHoursList[indexingWorking].timeSlotsList!![0].from!!,
                                "HH:mm",
                                "hh:mm aa"
                            )
                        newTimeSlot.findViewById<TextView>(R.id.endTimeTV).text =
                            DateUtils.getFormattedDateUTC(
                                workingHoursList[indexingWorking].timeSlotsList!![0].till!!,
                                "HH:mm",
                                "hh:mm aa"
                            )

                    }


                    // Every slot after the first gets its own extra row inside the day row's
                    // mondaytimeSlotLL, in list order, so extra row n (0-based) shows slot n + 1.
                    for (item2 in 1 until workingHoursList[indexingWorking].timeSlotsList!!.size) {

                        selectTimeSlot(
                            workingHoursList[indexingWorking].timeSlotsList!![item2].fromInt!!,
                            workingHoursList[indexingWorking].timeSlotsList!![item2].tillInt!!,
                            indexingWorking
                        )

                        val newTimeSlotChildList =
                            layoutInflater.inflate(R.layout.days_slot, null)


                        // Extra rows hide the day name but keep its space, and they turn the plus
                        // icon into a delete icon.
                        newTimeSlotChildList.findViewById<TextView>(R.id.dayNameTV).visibility =
                            View.INVISIBLE
                        newTimeSlotChildList.findViewById<ImageView>(R.id.plusIV)
                            .setImageResource(R.drawable.ic_delete_listing)

                        // The icon's tag holds the extra row itself. The handlers look it up with
                        // indexOfChild to get the row's current position, which shifts as rows
                        // above it are deleted.
                        newTimeSlotChildList.findViewById<ImageView>(R.id.plusIV).tag =
                            newTimeSlotChildList

                        newTimeSlotChildList.findViewById<TextView>(R.id.startTime).text =
                            DateUtils.getFormattedDateUTC(
                                workingHoursList[indexingWorking].timeSlotsList!![item2].from!!,
                                "HH:mm",
                                "hh:mm aa"
                            )
                        newTimeSlotChildList.findViewById<TextView>(R.id.endTimeTV).text =
                            DateUtils.getFormattedDateUTC(
                                workingHoursList[indexingWorking].timeSlotsList!![item2].till!!,
                                "HH:mm",
                                "hh:mm aa"
                            )

                        // Like the main row, the start and end views carry the day index.
                        newTimeSlotChildList.findViewById<TextView>(R.id.startTime).tag = item
                        newTimeSlotChildList.findViewById<TextView>(R.id.endTimeTV).tag = item
                        newTimeSlotChildList.findViewById<TextView>(R.id.dayNameTV).tag = item2

                        newTimeSlotChildList.findViewById<TextView>(R.id.startTime)
                            .setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    val child = newTimeSlotChildList.findViewById<ImageView>(R.id.plusIV).tag as View
                                    val parentLocation =
                                        newTimeSlotChildList.findViewById<TextView>(R.id.endTimeTV).tag as Int
                                    // Position among the day's extra rows. Adding 1 gives the slot
                                    // index in slotList, since slot 0 belongs to the main row.
                                    var childLocation = newTimeSlot.findViewById<LinearLayout>(
                                        R.id.mondaytimeSlotLL
                                    ).indexOfChild(child)
                                    timePickerStart(
                                        newTimeSlotChildList.findViewById(R.id.startTime),
                                        newTimeSlotChildList.findViewById(R.id.endTimeTV),
                                        childLocation + 1,
                                        parentLocation
                                    )
                                }

                            })
                        newTimeSlotChildList.findViewById<TextView>(R.id.endTimeTV)
                            .setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    val child = newTimeSlotChildList.findViewById<ImageView>(R.id.plusIV).tag as View
                                    val parentLocation =
                                        newTimeSlotChildList.findViewById<TextView>(R.id.endTimeTV).tag as Int

                                    var childLocation = newTimeSlot.findViewById<LinearLayout>(
                                        R.id.mondaytimeSlotLL
                                    ).indexOfChild(child)

                                    if (newTimeSlot.findViewById<TextView>(R.id.startTime).text.toString()
                                            .isEmpty()
                                    ) {
                                        showToast(getString(R.string.select_start_time_first))
                                    } else {


                                        timePickerEnd(
                                            newTimeSlotChildList.findViewById(R.id.endTimeTV),
                                            childLocation + 1,
                                            parentLocation
                                        )
                                    }
                                }

                            })
                        // Deletes this extra slot: it frees the slot's grid hours, drops it from
                        // slotList and removes its row.
                        newTimeSlotChildList.findViewById<ImageView>(R.id.plusIV).setOnClickListener(object :
                            View.OnClickListener {
                            override fun onClick(v: View?) {
                                val child = newTimeSlotChildList.findViewById<ImageView>(R.id.plusIV).tag as View

                                // The extra row's start tag gives the day index.
                                val parentLocation = child.findViewById<TextView>(R.id.startTime).tag as Int
                                val daysLL =
                                    requireView().findViewById<LinearLayout>(R.id.daysTimeSlot)
                                // A row's position in daysTimeSlot equals its day index because
                                // showHideTimeSlotViews adds the rows in day order.
                                val dayInflate = daysLL.getChildAt(parentLocation)

                                var childLocation = dayInflate.findViewById<LinearLayout>(
                                    R.id.mondaytimeSlotLL
                                ).indexOfChild(child)





                                // Child rows start after the day's first slot, hence the + 1
                                val selectedItem1 =
                                    workingHoursList[parentLocation].timeSlotsList!![childLocation + 1]

                                val child1 =
                                    workingHoursList[parentLocation].timeSlotsList!!.indexOf(
                                        selectedItem1
                                    )

                                if (child1 != -1) {
                                    // Frees grid hours fromInt to tillInt - 1 before the slot is
                                    // removed, so the pickers can offer them again. In this branch
                                    // workingHoursList is slotList, so both reads hit the same
                                    // list.
                                    UnselectTimeSlot(
                                        slotList[parentLocation].timeSlotsList!![childLocation + 1].fromInt!!,
                                        slotList[parentLocation].timeSlotsList!![childLocation + 1].tillInt!!,
                                        parentLocation
                                    )

                                    slotList[parentLocation].timeSlotsList!!.removeAt(child1)
                                    newTimeSlot.findViewById<LinearLayout>(R.id.mondaytimeSlotLL)
                                        .removeView(child)
                                } else {
                                    showToast("-1")
                                }

                            }

                        })


                        newTimeSlot.findViewById<LinearLayout>(R.id.mondaytimeSlotLL)
                            .addView(newTimeSlotChildList)


                    }
                }
                else {
                    newTimeSlot.tag = 0
                }
            } else {
                newTimeSlot.tag = 0
            }




            // Main-row pickers always edit slot 0 of the day.
            newTimeSlot.findViewById<TextView>(R.id.startTime).setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(v: View?) {
                    val parentLocation = newTimeSlot.findViewById<TextView>(R.id.endTimeTV).tag as Int
                    timePickerStart(
                        newTimeSlot.findViewById(R.id.startTime),
                        newTimeSlot.findViewById(R.id.endTimeTV),
                        0,
                        parentLocation
                    )
                }

            })

            // An end can only be picked once the start label is filled, since timePickerEnd builds
            // its choices from fromInt.
            newTimeSlot.findViewById<TextView>(R.id.endTimeTV).setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(v: View?) {
                    val parentLocation = newTimeSlot.findViewById<TextView>(R.id.endTimeTV).tag as Int
                    if (newTimeSlot.findViewById<TextView>(R.id.startTime).text.toString()
                            .isEmpty()
                    ) {
                        showToast(getString(R.string.select_start_time_first))
                    } else {
                        timePickerEnd(newTimeSlot.findViewById(R.id.endTimeTV), 0, parentLocation)
                    }

                }

            })

            newTimeSlot.findViewById<ImageView>(R.id.plusIV).tag = item
            // The plus icon's click goes to DayPlusClickListener, which receives this fragment,
            // the day row and the slot list.
            newTimeSlot.findViewById<ImageView>(R.id.plusIV)
                .setOnClickListener(DayPlusClickListener(this, newTimeSlot,workingHoursList))



            // Kept in day order; showHideTimeSlotViews attaches the rows in that order.
            viewList.add(newTimeSlot)


        }

        // Attaches the rows and matches the day buttons to the rows' tags.
        showHideTimeSlotViews()

    }

    /**
     * Returns true as soon as one of the day's first 24 grid hours is free. Index 24 is skipped
     * because it only marks the end of the day. A day whose 24 hours are all taken gives false,
     * and so does an empty grid, since the loop then never runs.
     */
    fun checkSlotAvailable(parentPosition: Int): Boolean {
        val list = viewTimeSlotList[parentPosition]


        var canAdd = false
        for (item in 0 until list.size - 1) {

            val timeSLot = list[item]

            if (!timeSLot.isSelected) {
                canAdd = true
                break
            } else {
                canAdd = false
            }

        }
        return canAdd
    }


    /**
     * Returns the list position of the first entry whose week_day equals dayId, skipping entries
     * with a null week_day, or -1 if none match. The list must not be null. For example, if only
     * Monday and Tuesday came back from the server, dayId 2 gives 1 and dayId 3 gives -1, because
     * placeholders carry -1.
     */
    fun getIndexOf(workingHoursList: ArrayList<WorkingHoursResponse.WorkingHours>?, dayId: Int): Int {
        var index = 0
        for (item in workingHoursList!!) {

            if (item.week_day == null) {
                index++
                continue
            }

            if (dayId == item.week_day!!)
                return index

            index++
        }
        return -1
    }

    /**
     * Marks grid hours fromInt to tillInt - 1 of the given day index as taken; tillInt is
     * exclusive because it is the end label. For example, 9 and 17 (09:00 AM to 05:00 PM) mark
     * entries 9 to 16. If tillInt is not above fromInt, nothing is marked.
     */
    private fun selectTimeSlot(fromInt: Int, tillInt: Int, index: Int) {
        val timeSlot = viewTimeSlotList[index]
        val endTimeInt = tillInt - 1
        for (item in 0 until timeSlot.size) {
            if (fromInt <= item && endTimeInt >= item) {
                timeSlot[item].isSelected = true
            }
        }
        viewTimeSlotList[index] = timeSlot

    }


    /**
     * Clears grid hours fromInt to tillInt - 1 of the given day index; it is the counterpart of
     * selectTimeSlot. Both bounds must lie within 0 to 25, so callers screen out the -1
     * placeholders first. An empty range clears nothing.
     */
    fun UnselectTimeSlot(fromInt: Int, tillInt: Int, index: Int) {
        val timeSlot = viewTimeSlotList[index]
        for (item in fromInt until tillInt) {

            timeSlot[item].isSelected = false

        }
        viewTimeSlotList[index] = timeSlot

    }


    /**
     * Per-day display record. This class fills and reads dayName, for row labels and for
     * validation toasts.
     */
    class DataTimeSelected {
        var dayName: String = ""
        var startTime: String = ""
        var startTimePosition: Int? = -1
        var endTime: String = ""
        var endTimePosition: Int? = -1
        var cellView: View? = null

    }


    /**
     * Opens the start-time list for slot cildPosition of day parentPosition, then applies the pick
     * to the label, slotList and the hour grid. A slot with both bounds set is editable: its own
     * hours stay on offer, and moving the start grows or shrinks its marked range. Otherwise the
     * slot is new or its end was cleared, and only free hours are offered.
     */
    fun timePickerStart(
        timeView: TextView, endTimeView: TextView, cildPosition: Int,
        parentPosition: Int
    ) {


        Log.e("parentPosition", parentPosition.toString())
        Log.e("childPosition", cildPosition.toString())
        var isEditable = false
        val fromInt = slotList[parentPosition].timeSlotsList!![cildPosition].fromInt
        val tillInt = slotList[parentPosition].timeSlotsList!![cildPosition].tillInt



        // A -1 on either bound marks a missing time: a placeholder, a fresh slot, or an end
        // cleared by an earlier start pick.
        if ((fromInt != null && fromInt == -1) || (tillInt != null && tillInt == -1)) {



            isEditable = false
        }
        else {
            isEditable = true
        }

        val availableList = ArrayList<WorkingHoursResponse.TimeSLot>()

        if (isEditable) {
            // Scans hours 0 to 23; index 24 only ever serves as an end.
            for (item1 in 0 until viewTimeSlotList[parentPosition].size - 1) {
                val sloyt = viewTimeSlotList[parentPosition][item1]



                // Hours outside the slot's own range. A free hour after the start is offered. A
                // free hour before it is offered only if every hour from it up to the start is
                // also free, so the start cannot move back across another slot. For example, with
                // this slot at 9–12 and another at 6–8, hour 8 is offered but hour 5 is not,
                // because 6 and 7 are taken.
                if (fromInt!! > item1 || tillInt!! <= item1) {

                    if (!sloyt.isSelected && (item1 > fromInt || (item1 until fromInt).none { viewTimeSlotList[parentPosition][it].isSelected })) {
                        availableList.add(sloyt)
                    }

                } else {
                    // Hours inside the slot's own range are taken by this slot itself, so they
                    // stay selectable.
                    availableList.add(sloyt)
                }
            }
        } else {
            // For a new slot, any free hour may be its start.
            for (item1 in 0 until viewTimeSlotList[parentPosition].size - 1) {
                val sloyt = viewTimeSlotList[parentPosition][item1]

                if (!sloyt.isSelected) {
                    availableList.add(sloyt)
                }
            }
        }


        // The list holds only the offered grid entries. The callback gets back the picked label,
        // which is turned into an index with daySlot.indexOf.
        val f = TimeSlotFragment(0, availableList)
        f.show(childFragmentManager, "")
        f.setClickCallBack(object : TimeSlotFragment.SlotCallBack {
            override fun selectSlot(positiin: Int, time: String) {
                timeView.text = time

                if (isEditable) {
                    // For example, with a slot at 9–17, picking 07:00 AM gives 7 < 9, so hours 7
                    // and 8 are marked. Picking 11:00 AM instead frees hours 9 and 10.
                    val intValue = daySlot.indexOf(time)
                    if (fromInt!! < intValue) {
                        for (item1 in fromInt until intValue) {
                            viewTimeSlotList[parentPosition][item1].isSelected = false
                        }
                    } else {
                        if (intValue < fromInt) {
                            for (item1 in intValue until fromInt) {
                                viewTimeSlotList[parentPosition][item1].isSelected = true
                            }
                        }
                    }
                    // A start at or past the end leaves no valid range, so the end is cleared and
                    // must be picked again.
                    if (intValue >= tillInt!!) {
                        slotList[parentPosition].timeSlotsList!![cildPosition].tillInt = -1
                        endTimeView.text = ""
                    }
                    // For a start, '12:00 AM' yields 0, which is midnight at the beginning of the
                    // day.
                    slotList[parentPosition].timeSlotsList!![cildPosition].fromInt = daySlot.indexOf(time)
                } else {
                    // For a new slot only fromInt is stored; its hours are marked when the end is
                    // picked in timePickerEnd.
                    slotList[parentPosition].timeSlotsList!![cildPosition].fromInt = daySlot.indexOf(time)
                    slotList[parentPosition].timeSlotsList!![cildPosition].tillInt = -1
                    endTimeView.text = ""
                }

            }
        })
    }


    /**
     * Opens the end-time list for slot childPosition of day parentPosition; fromInt must already
     * be set, which the click handlers enforce through the start label. The choices run forward
     * from the hour after the start and stop at the first hour taken by another slot. That hour is
     * still offered, because an end may meet the next slot's start.
     */
    fun timePickerEnd(view: TextView, childPosition: Int, parentPosition: Int) {


        val fromInt = slotList[parentPosition].timeSlotsList!![childPosition].fromInt
        val tillInt = slotList[parentPosition].timeSlotsList!![childPosition].tillInt


        var isEditable = false
        if ((fromInt != null && fromInt == -1) || (tillInt != null && tillInt == -1)) {
            isEditable = false
        } else {
            isEditable = true
        }

        val availableList = ArrayList<WorkingHoursResponse.TimeSLot>()

        if (isEditable) {
            // Hours between fromInt and tillInt belong to this slot, so the stop only applies from
            // tillInt onwards. For example, with this slot at 9–12 and another slot holding hour
            // 14, indexes 10 through 14 are offered.
            for (item in fromInt!! + 1 until viewTimeSlotList!![parentPosition].size) {
                val timeSlot = viewTimeSlotList!![parentPosition][item]
                if (item >= tillInt!! && timeSlot.isSelected) {
                    availableList.add(timeSlot)
                    break
                }

                availableList.add(timeSlot)


            }
        } else {
            // For a new end, the list stops at the first taken hour after the start and includes
            // it. For example, with start 9 and hour 13 taken, 10, 11, 12 and 13 are offered.
            for (item in fromInt!! + 1 until viewTimeSlotList!![parentPosition].size) {
                val timeSlot = viewTimeSlotList!![parentPosition][item]
                if (timeSlot.isSelected) {
                    availableList.add(timeSlot)
                    break
                }

                availableList.add(timeSlot)

            }

        }


        val f = TimeSlotFragment(1, availableList!!)
        f.show(childFragmentManager, "")
        f.setClickCallBack(object : TimeSlotFragment.SlotCallBack {
            override fun selectSlot(positiin: Int, time: String) {
                var intValue = daySlot.indexOf(time)
                // indexOf finds the first '12:00 AM', index 0; as an end, it means the close of
                // the day, index 24.
                if (time == "12:00 AM") {
                    intValue = 24
                }

                if (isEditable) {
                    // For example, moving the end from 17 to 19 marks hours 17 and 18; moving it
                    // to 15 frees hours 15 and 16.
                    if (tillInt!! < intValue) {
                        for (item1 in tillInt until intValue) {
                            viewTimeSlotList[parentPosition][item1].isSelected = true
                        }
                    } else {
                        if (intValue < tillInt) {
                            for (item1 in intValue until tillInt) {
                                viewTimeSlotList[parentPosition][item1].isSelected = false
                            }
                        }
                    }
                    slotList[parentPosition].timeSlotsList!![childPosition].tillInt = intValue
                    view.text = time

                } else {


                    view.text = time

                    slotList[parentPosition].timeSlotsList!![childPosition].tillInt = intValue
                    // For a new slot, marks hours from fromInt up to the end minus one. For
                    // example, start 9 with end 05:00 PM (17) marks hours 9 to 16.
                    for (item1 in fromInt!! until intValue) {
                        viewTimeSlotList[parentPosition][item1].isSelected = true
                    }

                }

            }
        })
    }

    /**
     * Attaches every day row to daysTimeSlot in day order, shows enabled rows (tag 1) and hides
     * the rest. It also highlights the matching day buttons, counts the enabled days and updates
     * the all-days button. It adds views rather than replacing them, so each set of rows can only
     * be attached once.
     */
    private fun showHideTimeSlotViews() {
        for (item in 0 until viewList.size) {
            val view = viewList[item]
            if (viewList[item].tag == 1) {
                view.visibility = View.VISIBLE
                // Row index 0 is Monday and 6 is Sunday, matching week_day 1 to 7.
                when (item) {
                    0 -> {
                        viewSelected(requireView().findViewById(R.id.monday))
                    }
                    1 -> {
                        viewSelected(requireView().findViewById(R.id.tuesday))
                    }
                    2 -> {
                        viewSelected(requireView().findViewById(R.id.wednesday))
                    }
                    3 -> {
                        viewSelected(requireView().findViewById(R.id.thursday))
                    }
                    4 -> {
                        viewSelected(requireView().findViewById(R.id.friday))
                    }
                    5 -> {
                        viewSelected(requireView().findViewById(R.id.saturday))
                    }
                    6 -> {
                        viewSelected(requireView().findViewById(R.id.sunday))
                    }
                }
                noOfDaysSelected++
            } else {
                view.visibility = View.GONE
            }
            requireView().findViewById<LinearLayout>(R.id.daysTimeSlot).addView(view)
        }
        setAllDaysView()
    }

    /**
     * Only restyles the seven day buttons and sets the count to 7 or 0; the caller handles row
     * tags and visibility.
     */
    private fun selectAllDays(isShow: Boolean) {
        if (isShow) {
            viewSelected(requireView().findViewById(R.id.sunday))
            viewSelected(requireView().findViewById(R.id.monday))
            viewSelected(requireView().findViewById(R.id.tuesday))
            viewSelected(requireView().findViewById(R.id.wednesday))
            viewSelected(requireView().findViewById(R.id.thursday))
            viewSelected(requireView().findViewById(R.id.friday))
            viewSelected(requireView().findViewById(R.id.saturday))
            noOfDaysSelected = 7

        } else {
            viewUnSelected(requireView().findViewById(R.id.sunday))
            viewUnSelected(requireView().findViewById(R.id.monday))
            viewUnSelected(requireView().findViewById(R.id.tuesday))
            viewUnSelected(requireView().findViewById(R.id.wednesday))
            viewUnSelected(requireView().findViewById(R.id.thursday))
            viewUnSelected(requireView().findViewById(R.id.friday))
            viewUnSelected(requireView().findViewById(R.id.saturday))
            noOfDaysSelected = 0
        }
    }

    /**
     * Highlighted style shared by day buttons and the all-days button.
     */
    private fun viewSelected(view: TextView) {
        view.backgroundTintList =
            ContextCompat.getColorStateList(requireContext(), R.color.colorAccent)
        view.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
    }

    /**
     * Normal style, the counterpart of viewSelected.
     */
    private fun viewUnSelected(view: TextView) {
        view.backgroundTintList =
            ContextCompat.getColorStateList(requireContext(), R.color.slot_normal)
        view.setTextColor(ContextCompat.getColor(requireContext(), R.color.black))
    }

    /**
     * Toggles one day; position is the day index and view is the day's button. Turning a day off
     * hides its row, removes its extra rows, and pops every slot except the first from slotList,
     * freeing their grid hours. Slot 0 and its labels stay, so turning the day back on shows the
     * same first slot.
     */
    private fun showHideDayView(position: Int, view: TextView) {
        if (viewList[position].tag == 1) {
            viewList[position].tag = 0
            requireView().findViewById<LinearLayout>(R.id.daysTimeSlot).getChildAt(position).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.daysTimeSlot).getChildAt(position).findViewById<LinearLayout>(
                R.id.mondaytimeSlotLL
            ).removeAllViews()
            val daySlots = slotList[position].timeSlotsList!!
            while (daySlots.size > 1) {
                val removed = daySlots.removeAt(daySlots.size - 1)
                val from = removed.fromInt
                val till = removed.tillInt
                // Slots still holding -1 or null bounds were never completed and have no marked
                // hours.
                if (from != null && till != null && from >= 0 && till >= 0) {
                    UnselectTimeSlot(from, till, position)
                }
            }
            view.backgroundTintList =
                ContextCompat.getColorStateList(requireContext(), R.color.slot_normal)
            view.setTextColor(ContextCompat.getColor(requireContext(), R.color.black))
            noOfDaysSelected--
        } else {
            viewList[position].tag = 1
            requireView().findViewById<LinearLayout>(R.id.daysTimeSlot).getChildAt(position).visibility = View.VISIBLE
            view.backgroundTintList =
                ContextCompat.getColorStateList(requireContext(), R.color.colorAccent)
            view.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
            noOfDaysSelected++
        }
        // The count changed either way, so the all-days button is checked again.
        setAllDaysView()
    }

    /**
     * The all-days button's tag is 1 exactly when all seven days are enabled; onClick reads that
     * tag to decide which way to toggle.
     */
    private fun setAllDaysView() {
        if (noOfDaysSelected == 7) {
            requireView().findViewById<TextView>(R.id.alldays).tag =
                1
            requireView().findViewById<TextView>(R.id.alldays).backgroundTintList =
                ContextCompat.getColorStateList(requireContext(), R.color.colorAccent)
            requireView().findViewById<TextView>(R.id.alldays)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
        } else {
            requireView().findViewById<TextView>(R.id.alldays).tag =
                0
            requireView().findViewById<TextView>(R.id.alldays).backgroundTintList =
                ContextCompat.getColorStateList(requireContext(), R.color.slot_normal)
            requireView().findViewById<TextView>(R.id.alldays)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.black))
        }
    }

    /**
     * Fetches the saved hours. On success it sets the time zone and interval, places each returned
     * day into slotList at week_day - 1, builds the rows and selects the saved buffer. On failure
     * it shows the error and builds empty rows, so the form is drawn either way.
     */
    private fun getWorkingHours() {
        RestClient.getApiInterface(activity!!).getWorkingHours(getHeaderValues())
            .enqueue(object : ResponseResolver<BaseModel>(activity!!, true, true) {
                override fun success(baseModel1: BaseModel) {
                    val workingHoursInfo = baseModel1.toResponseModel(
                        WorkingHoursResponse::class.java
                    )

                    selectedTimeZone = workingHoursInfo.expertTimezone
                    // The response must carry a time zone, since its text labels the button.
                    requireView().findViewById<TextView>(R.id.timeZoneTV).text = selectedTimeZone!!.text
                   setInterVal(workingHoursInfo.slotInterval)

                    // Entries with a week_day outside 1 to 7 are ignored, and the placeholder for
                    // that day stays.
                    for (item in 0 until workingHoursInfo.slots!!.size)
                    {
                        when(workingHoursInfo.slots!![item].week_day){
                            1 -> slotList[0] = workingHoursInfo.slots!![item]
                            2 -> slotList[1] = workingHoursInfo.slots!![item]
                            3 -> slotList[2] = workingHoursInfo.slots!![item]
                            4 -> slotList[3] = workingHoursInfo.slots!![item]
                            5 -> slotList[4] = workingHoursInfo.slots!![item]
                            6 -> slotList[5] = workingHoursInfo.slots!![item]
                            7 ->  slotList[6] = workingHoursInfo.slots!![item]
                        }
                    }

                    addAllView(slotList)

                    val bufferTime = requireView().findViewById<Spinner>(R.id.bufferSpinner)
                    // Matches the buffer's text against bufferTime, so '30' gives position 2. Any
                    // text that is not exactly equal to an entry leaves the spinner at its
                    // default.
                    val position = this@YourAvailabilityFragment.bufferTime.indexOf("${workingHoursInfo.bufferTime}")
                    if (position != -1) {
                        bufferTime.setSelection(position)
                    }


                }

                override fun failure(apiError: APIError) {
                    showToast(apiError.message)
                    // null makes every day start disabled, with a free grid.
                    addAllView(null)
                }
            })
    }

    /**
     * Sends the slots built by saveslot together with the interval, time zone and buffer. The
     * stored non-available day list is captured before the request. On success that list is
     * rebuilt from jsonDaysValue and written back to the stored customer info, and the screen
     * closes.
     */
    private fun updateWorkingHoursAPI(jsonArray: JsonArray) {
        val builder = CommonParams.Builder()
        val data1 = Dependencies.getCustomerInfo(baseActivity!!)!!
        val youAreNotAvailableArray = data1.data!!.nonAvlWeekDays
        // The interval comes from openTimeTV's tag. It is an Int set by setInterVal or
        // setTimeDurationAfterclick, or the trimmed server string when setInterVal found no known
        // value.
        builder.addObj("slot_interval",requireView().findViewById<TextView>(R.id.openTimeTV).tag)
        builder.addObj("timezone_abbr",selectedTimeZone!!.abbr)
        builder.addObj("work_offset",selectedTimeZone!!.offset)
        builder.addObj("timezone_abbr_id",selectedTimeZone!!.timezoneAbbrId)
        builder.addObj("slots",jsonArray)

        val bufferSpinner = requireView().findViewById<Spinner>(R.id.bufferSpinner)
        // Spinner position n maps to bufferTime[n], so the value sent is the minutes text, for
        // example '15'.
        val selectedBufferTime = this@YourAvailabilityFragment.bufferTime.get(bufferSpinner.selectedItemPosition)
        builder.addObj("buffer_time",selectedBufferTime)

        builder.buildObj()
        RestClient.getApiInterface(activity!!).updateWorkingHours(getHeaderValues(),
            builder.objMap).enqueue(object : ResponseResolver<BaseModel>(activity!!, true, true) {

            override fun success(baseModel1: BaseModel) {

                // Each day from 1 to 7 is added, and a day that was part of this save (present in
                // jsonDaysValue) is removed again.
                if (youAreNotAvailableArray != null) {
                    youAreNotAvailableArray.clear()
                    for (item in 1..7) {
                        youAreNotAvailableArray.add(item)

                        if (jsonDaysValue.contains(item)) {
                            youAreNotAvailableArray.remove(item)
                        } else {
                            youAreNotAvailableArray.add(item)
                        }
                    }

                }

                // The stored info is read again, and only nonAvlWeekDays is replaced before it is
                // saved.
                val infoPre = Dependencies.getCustomerInfo(baseActivity!!)!!
                infoPre.data!!.nonAvlWeekDays = youAreNotAvailableArray
                Dependencies.saveCustomerInfo(baseActivity!!, infoPre)
                activity!!.onBackPressed()

            }

            override fun failure(apiError: APIError) {
                showToast(apiError.message)
            }
        })


    }

    /**
     * Dispatches the clicks registered in onViewCreated. Day buttons pass their day index, Monday
     * 0 to Sunday 6, to showHideDayView.
     */
    public override fun onClick(v: View?) {
        when (v?.id) {
            R.id.alldays ->
            {
                // The all-days tag is flipped and the button restyled first; every row then
                // follows the new value.
                val isShow = view?.findViewById<TextView>(R.id.alldays)!!.tag == 1
                if (isShow) {
                    view?.findViewById<TextView>(R.id.alldays)!!.tag =
                        0
                    view?.findViewById<TextView>(R.id.alldays)!!.backgroundTintList =
                        ContextCompat.getColorStateList(requireContext(), R.color.slot_normal)
                    view?.findViewById<TextView>(R.id.alldays)!!
                        .setTextColor(ContextCompat.getColor(requireContext(), R.color.black))
                } else {
                    view?.findViewById<TextView>(R.id.alldays)!!.tag =
                        1
                    view?.findViewById<TextView>(R.id.alldays)!!.backgroundTintList =
                        ContextCompat.getColorStateList(requireContext(), R.color.colorAccent)
                    view?.findViewById<TextView>(R.id.alldays)!!
                        .setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
                }
                // Switching all days on or off only shows or hides the rows and sets their tags;
                // slots and grid marks are kept.
                for (item in 0 until viewList.size) {
                    if (view?.findViewById<TextView>(R.id.alldays)!!.tag == 1) {
                        viewList[item].tag = 1
                        viewList[item].visibility = View.VISIBLE
                        selectAllDays(true)
                    } else {
                        viewList[item].tag = 0
                        viewList[item].visibility = View.GONE
                        selectAllDays(false)
                    }
                }
            }
            R.id.openTimeTV -> {

            }

            R.id.monday -> {
                showHideDayView(0, requireView().findViewById<TextView>(R.id.monday))
            }

            R.id.tuesday -> {
                showHideDayView(1, requireView().findViewById<TextView>(R.id.tuesday))
            }

            R.id.wednesday -> {
                showHideDayView(2, requireView().findViewById<TextView>(R.id.wednesday))
            }

            R.id.thursday -> {
                showHideDayView(3, requireView().findViewById<TextView>(R.id.thursday))
            }

            R.id.friday -> {
                showHideDayView(4, requireView().findViewById<TextView>(R.id.friday))
            }

            R.id.saturday -> {
                showHideDayView(5, requireView().findViewById<TextView>(R.id.saturday))
            }

            R.id.sunday -> {
                showHideDayView(6, requireView().findViewById<TextView>(R.id.sunday))
            }

            R.id.saveBT -> {
                saveslot()
            }

            // Each interval choice updates the openTimeTV label and tag.
            R.id.thirteenMins -> {
                setTimeDurationAfterclick(v)
            }

            R.id.fiftineMinTV -> {
                setTimeDurationAfterclick(v)
            }
            R.id.fourtyfiveMinsTV -> {
                setTimeDurationAfterclick(v)
            }
            R.id.sixtyMinsTv -> {
                setTimeDurationAfterclick(v)
            }
            R.id.onetwentyMinTv -> {
                setTimeDurationAfterclick(v)
            }
            R.id.infoIV -> {
                showInfo(requireView().findViewById<RelativeLayout>(R.id.infoRL))
            }

            R.id.timeZoneTV -> openTimeZone()

        }
    }

    /**
     * Opens the time-zone picker on the current selection, so a zone must already be set. A pick
     * updates selectedTimeZone and the label, then closes the picker.
     */
    private fun openTimeZone() {
        val listener: TimeZoneAdapter.OnItemClickListener =
            object : TimeZoneAdapter.OnItemClickListener {
                override fun onItemClick(timeZone: TimeZoneModule, position: Int) {
                    selectedTimeZone = timeZone
                    requireView().findViewById<TextView>(R.id.timeZoneTV).text = selectedTimeZone!!.text
                    timeZonefragment!!.dismiss()
                }


            }
        timeZonefragment = TimeZoneFragment(this, listener, selectedTimeZone!!)
        timeZonefragment!!.show(childFragmentManager, "")
    }

    /**
     * Shows the info layout in a full-width popup below the given anchor. The popup closes on an
     * outside touch and does not take focus. Each call makes a new popup, and only the latest is
     * kept in Infopopup.
     */
    private fun showInfo(availableintervalRL: RelativeLayout) {
        Infopopup = PopupWindow(activity!!)

        val customView = layoutInflater.inflate(R.layout.avabilty_info_popup, null)

        Infopopup.contentView = customView

        // Set content width and height
        Infopopup.height = WindowManager.LayoutParams.WRAP_CONTENT
        Infopopup.width = android.app.ActionBar.LayoutParams.MATCH_PARENT

        Infopopup.isOutsideTouchable = true
        Infopopup.isFocusable = false

        // Clear background
        Infopopup.setBackgroundDrawable(BitmapDrawable())
        // Show the popup below the anchor view
        Infopopup.showAsDropDown(availableintervalRL)
    }

    /**
     * Sets the interval label and stores a minute count in openTimeTV's tag; thirteenMins sets 30.
     * The tag is what updateWorkingHoursAPI sends.
     */
    private fun setTimeDurationAfterclick(v: View?) {
        when (v!!.id) {
            R.id.thirteenMins -> {
                requireView().findViewById<TextView>(R.id.openTimeTV).text = getString(R.string._30_mins)
                requireView().findViewById<TextView>(R.id.openTimeTV).tag = 30
            }

            R.id.fiftineMinTV -> {
                requireView().findViewById<TextView>(R.id.openTimeTV).text = getString(R.string._15_mins)
                requireView().findViewById<TextView>(R.id.openTimeTV).tag = 15
            }
            R.id.fourtyfiveMinsTV -> {
                requireView().findViewById<TextView>(R.id.openTimeTV).text = getString(R.string._45_mins)
                requireView().findViewById<TextView>(R.id.openTimeTV).tag = 45
            }
            R.id.sixtyMinsTv -> {
                requireView().findViewById<TextView>(R.id.openTimeTV).text = getString(R.string._60_mins)
                requireView().findViewById<TextView>(R.id.openTimeTV).tag = 60
            }
            R.id.onetwentyMinTv -> {
                requireView().findViewById<TextView>(R.id.openTimeTV).text = getString(R.string._120_mins)
                requireView().findViewById<TextView>(R.id.openTimeTV).tag = 120
            }

        }
    }

    /**
     * Maps the server interval to a label and a tag. null or empty falls back to 60 minutes.
     * '15.0', '30.0', '45.0', '60.0' and '120.0' set the matching label and Int tag, so '30.0'
     * gives 30. Any other value keeps its trimmed text as the tag and leaves the label as it was.
     */
    private fun setInterVal(slotInterval: String?) {
        if (slotInterval == null || slotInterval.isEmpty()) {
            requireView().findViewById<TextView>(R.id.openTimeTV).text = getString(R.string._60_mins)
            requireView().findViewById<TextView>(R.id.openTimeTV).tag = 60

        } else {
            requireView().findViewById<TextView>(R.id.openTimeTV).tag =
                slotInterval.trim()
            when (slotInterval.trim()) {
                "15.0" -> {
                    requireView().findViewById<TextView>(R.id.openTimeTV).text = getString(R.string._15_mins)
                    requireView().findViewById<TextView>(R.id.openTimeTV).tag = 15
                }
                "30.0" -> {
                    requireView().findViewById<TextView>(R.id.openTimeTV).text = getString(R.string._30_mins)
                    requireView().findViewById<TextView>(R.id.openTimeTV).tag = 30
                }
                "45.0" -> {
                    requireView().findViewById<TextView>(R.id.openTimeTV).text = getString(R.string._45_mins)
                    requireView().findViewById<TextView>(R.id.openTimeTV).tag = 45
                }
                "60.0" -> {
                    requireView().findViewById<TextView>(R.id.openTimeTV).text = getString(R.string._60_mins)
                    requireView().findViewById<TextView>(R.id.openTimeTV).tag = 60
                }
                "120.0" -> {
                    requireView().findViewById<TextView>(R.id.openTimeTV).text = getString(R.string._120_mins)
                    requireView().findViewById<TextView>(R.id.openTimeTV).tag = 120
                }
            }
        }
    }

    /**
     * Builds the slots array from the row labels of every enabled day, then sends it. Validation
     * stops at the first missing start or end, checking the main row before its extra rows, and
     * shows a toast naming the day; nothing is sent then. Each slot goes out as from and till in
     * HH:mm, with week_day set to day index + 1.
     */
    private fun saveslot() {
        if (noOfDaysSelected == 0) {
            showToast(getString(R.string.add_working_hours))
        } else {
            val daysSlot = JsonArray()
            // Rebuilt on each attempt so it lists only the days of this save.
            jsonDaysValue = ArrayList()
            for (item in 0 until viewList.size) {

                val dayView = viewList[item]
                val childLayout = dayView.findViewById<LinearLayout>(R.id.mondaytimeSlotLL)
                val childTotalCount = childLayout.childCount

                if (dayView.tag == 1) {
                    if (dayView.findViewById<TextView>(R.id.startTime).text.toString().isEmpty()) {
                        showToast(getString(R.string.add_start_time) + " " + daysName[item].dayName)
                        return
                    }

                    if (dayView.findViewById<TextView>(R.id.endTimeTV).text.toString().isEmpty()) {
                        showToast(getString(R.string.add_end_time) + " " + daysName[item].dayName)
                        return
                    }
                    val childSlot = JsonObject()

                    // The labels use hh:mm aa; the server gets the HH:mm pattern.
                    childSlot.addProperty(
                        "from",
                        DateUtils.getFormattedDateUTC(
                            dayView.findViewById<TextView>(R.id.startTime).text.toString(),
                            "hh:mm aa",
                            "HH:mm"
                        )
                    )
                    var toTime: String? = DateUtils.getFormattedDateUTC(
                        dayView.findViewById<TextView>(R.id.endTimeTV).text.toString(),
                        "hh:mm aa",
                        "HH:mm"
                    )
                    // A midnight end stands for the close of the day, so '00:00' is sent as
                    // '24:00' to keep till after from.
                    if (toTime == "00:00") {
                        toTime = "24:00"
                    }
                    childSlot.addProperty("week_day", item + 1)
                    childSlot.addProperty("till", toTime)

                    daysSlot.add(childSlot)
                    // Recorded for the non-available-days update that runs after a successful
                    // save.
                    jsonDaysValue.add(item + 1)


                    // Extra rows are read in on-screen order, after the main row's slot.
                    for (item1 in 0 until childTotalCount) {
                        if (childTotalCount > 0) {
                            if (dayView.findViewById<LinearLayout>(R.id.mondaytimeSlotLL).get(
                                    item1
                                ).findViewById<TextView>(R.id.startTime).text.toString().isEmpty()
                            ) {
                                showToast(getString(R.string.add_start_time) + " " + daysName[item].dayName)
                                return
                            }
                        }
                        if (childTotalCount > 0) {
                            if (dayView.findViewById<LinearLayout>(R.id.mondaytimeSlotLL)[item1].findViewById<TextView>(
                                    R.id.endTimeTV
                                ).text.toString().isEmpty()
                            ) {
                                showToast(getString(R.string.add_end_time) + " " + daysName[item].dayName)
                                return
                            }
                        }


                        val childSlotVales = JsonObject()

                        childSlotVales.addProperty(
                            "from",
                            DateUtils.getFormattedDateUTC(
                                dayView.findViewById<LinearLayout>(R.id.mondaytimeSlotLL)
                                    .get(item1).findViewById<TextView>(R.id.startTime).text.toString(),
                                "hh:mm aa",
                                "HH:mm"
                            )
                        )
                        var toTime1: String? =
                            DateUtils.getFormattedDateUTC(
                                dayView.findViewById<LinearLayout>(R.id.mondaytimeSlotLL)
                                    .get(item1).findViewById<TextView>(R.id.endTimeTV).text.toString(),
                                "hh:mm aa",
                                "HH:mm"
                            )

                        if (toTime1 == "00:00") {
                            toTime1 = "24:00"
                        }

                        childSlotVales.addProperty("till", toTime1)
                        childSlotVales.addProperty("week_day", item + 1)

                        daysSlot.add(childSlotVales)
                    }
                }
            }
            // The request goes out only when at least one slot was built.
            if (daysSlot.size() > 0) {
                updateWorkingHoursAPI(daysSlot)
            }
        }
    }

    /**
     * Closes the info popup so it does not outlive the view it is anchored to.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (Infopopup.isShowing) Infopopup.dismiss()
    }
}
