/*
 * Builds each added slot row and wires its controls. The start and end time views open the
 * fragment's time pickers for that row's slot. The icon becomes a delete control that unselects
 * the slot's time range, drops its list entry and removes the row. Rows and slotList entries are
 * matched only by position, so every add and every removal must change both together.
 * checkSlotAvailable gates the whole add; when it refuses, only a toast appears.
 */
package com.valvovo.merchant.profile

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.valvovo.merchant.Module.AppConfig.WorkingHoursResponse
import com.valvovo.merchant.R

/**
 * Handles a tap on a day row's plus icon. It adds an empty slot row under that day and a blank
 * TimeSLot to fragment.slotList for the same day. The plus icon's tag holds the day index, which
 * is used both as the child index in daysTimeSlot and as the index into slotList.
 */
class DayPlusClickListener(private val fragment: YourAvailabilityFragment, private val dayRow: View, private val WorkingHoursList: ArrayList<*>?) : View.OnClickListener {
    /**
     * The tapped view v is not used; the day's plus icon is found again through dayRow.
     */
    override fun onClick(v: View) {
        val plusIV = dayRow.findViewById<ImageView>(R.id.plusIV)
        // The cast needs the icon's tag to hold the day index as an Int.
        val day = plusIV.tag as Int
        fragment.checkSlotAvailable(day)
        if (fragment.checkSlotAvailable(day)) {
            // The row is inflated without a parent, so the root's layout attributes are not
            // applied; addView below attaches it with default parameters.
            val newSlotRow = fragment.layoutInflater.inflate(R.layout.days_slot, null)
            val dayNameTV = newSlotRow.findViewById<TextView>(R.id.dayNameTV)
            // INVISIBLE, unlike GONE, still takes up the day name's space in the row.
            dayNameTV.visibility = View.INVISIBLE
            val plusIV = newSlotRow.findViewById<ImageView>(R.id.plusIV)
            // On an added row the same icon deletes that row instead of adding another one.
            plusIV.setImageResource(R.drawable.ic_delete_comment)
            val slotLayout = fragment.view!!.findViewById<LinearLayout>(R.id.daysTimeSlot)
            // Day rows sit in daysTimeSlot in day order, so the day index selects this day's row;
            // day 2, for example, is the third child.
            val dayRowInList = slotLayout.getChildAt(day)


            // The row stores itself in the plus icon's tag, so the delete handler can find the
            // row's current position.
            newSlotRow.findViewById<ImageView>(R.id.plusIV).tag = newSlotRow
            // Holds the row count before this row is added, which is the new row's position at
            // creation.
            newSlotRow.findViewById<TextView>(R.id.dayNameTV).tag = dayRowInList.findViewById<LinearLayout>(R.id.mondaytimeSlotLL)
                .childCount

            newSlotRow.findViewById<ImageView>(R.id.plusIV).setOnClickListener( object : View.OnClickListener {
                override fun onClick(v : View) {
                    val plusIV = newSlotRow.findViewById<ImageView>(R.id.plusIV)
                    val slotRow = plusIV.tag as View

                    dayRowInList.findViewById<LinearLayout>(R.id.mondaytimeSlotLL)
                        .removeView(slotRow)

                }
            })

            // The end time view carries the day, so handlers can recover it without the outer row.
            newSlotRow.findViewById<TextView>(R.id.endTimeTV).tag = day

            newSlotRow.findViewById<TextView>(R.id.startTime)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {

                        val plusIV = newSlotRow.findViewById<ImageView>(R.id.plusIV)
                        val slotRow = plusIV.tag as View

                        val tagChild =
                            newSlotRow.findViewById<TextView>(R.id.endTimeTV)
                        val tday = tagChild.tag as Int


                        // The row's position is looked up on each tap, not when the row is
                        // created, so it stays correct after earlier rows are removed. Row
                        // positions are one less than their timeSlotsList index: the row at
                        // position 1 edits timeSlotsList[2].
                        val taghashIndex =
                            dayRow.findViewById<LinearLayout>(R.id.mondaytimeSlotLL)
                                .indexOfChild(slotRow)


                        val startTimeTV = newSlotRow.findViewById<TextView>(R.id.startTime)
                        val endTimeTV = newSlotRow.findViewById<TextView>(R.id.endTimeTV)
                        // The fragment gets the row's two views, the slot's slotList index and the
                        // day; the fragment holds both the picker and slotList.
                        fragment.timePickerStart(
                            startTimeTV, endTimeTV,
                            taghashIndex.plus(1),
                            tday
                        )
                    }
                })


            newSlotRow.findViewById<TextView>(R.id.endTimeTV)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val plusIV = newSlotRow.findViewById<ImageView>(R.id.plusIV)
                        val slotRow = plusIV.tag as View

                        val tagChild =
                            newSlotRow.findViewById<TextView>(R.id.endTimeTV)
                        val tday = tagChild.tag as Int


                        // The row's position is looked up on each tap, as in the start handler, so
                        // rows removed earlier are accounted for.
                        val taghashIndex =
                            dayRow.findViewById<LinearLayout>(R.id.mondaytimeSlotLL)
                                .indexOfChild(slotRow)

                        val startEndTV = newSlotRow.findViewById<TextView>(R.id.startTime)
                        // An end time can only be picked after a start time exists. Empty start
                        // text means none has been chosen yet.
                        if (startEndTV.text.toString().length == 0) {
                            val msg = fragment.getString(R.string.select_start_time_first)
                            fragment.showToast(msg)
                        } else {
                            val endEndTV = newSlotRow.findViewById<TextView>(R.id.endTimeTV)
                            // Unlike the start picker, this call receives only the end view.
                            fragment.timePickerEnd(endEndTV, taghashIndex.plus(1), tday)
                        }
                    }
                })

            // Deletes this slot: finds the row's current position under its day, clears the time
            // range of the matching slotList entry, then removes that entry and the row.
            newSlotRow.findViewById<ImageView>(R.id.plusIV)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val plusIV = newSlotRow.findViewById<ImageView>(R.id.plusIV)
                        val slotRow = plusIV.tag as View

                        // The day is read through the row held in the icon's tag, which is this
                        // same row.
                        val tagChild = slotRow.findViewById<TextView>(R.id.endTimeTV)
                        val tday = tagChild.tag as Int


                        // The day row is found again through the fragment's view, using the day
                        // stored on the slot row.
                        val tappedDayRow =
                            fragment.view!!.findViewById<LinearLayout>(R.id.daysTimeSlot).getChildAt(
                                tday
                            )
                        // With the row at position 0, WorkingHoursList's timeSlotsList[0] is
                        // checked, and slotList's timeSlotsList[1] is read and removed.
                        val taghashIndex =
                            tappedDayRow.findViewById<LinearLayout>(R.id.mondaytimeSlotLL)
                                .indexOfChild(slotRow)

                        val timeSlot =
                            (WorkingHoursList!![tday] as WorkingHoursResponse.WorkingHours).timeSlotsList!![taghashIndex]

                        if ((WorkingHoursList!![tday] as WorkingHoursResponse.WorkingHours).timeSlotsList!!.indexOf(
                                timeSlot
                            ) != -1 ) {
                            // Either time may be null. In that case the range is not unselected,
                            // but the entry and the row are still removed.
                            val startTime =
                                (fragment.slotList[tday] as WorkingHoursResponse.WorkingHours).timeSlotsList!![taghashIndex.plus(
                                    1
                                )].fromInt

                            val endTime =
                                (fragment.slotList[tday] as WorkingHoursResponse.WorkingHours).timeSlotsList!![taghashIndex.plus(
                                    1
                                )].tillInt


                            // The start and end times are read from the entry before it is
                            // removed, so the range is unselected first.
                            if (startTime != null && endTime != null) {
                                fragment.UnselectTimeSlot(startTime, endTime, tday)
                            }
                            (fragment.slotList[tday] as WorkingHoursResponse.WorkingHours).timeSlotsList!!.removeAt(
                                taghashIndex.plus(
                                    1
                                )
                            )
                            // The view is removed after its list entry, so later rows shift by one
                            // in both places.
                            dayRow.findViewById<LinearLayout>(R.id.mondaytimeSlotLL)
                                .removeView(slotRow)
                        } else {
                            // The bare text "-1" is shown when the entry is not found in
                            // WorkingHoursList.
                            fragment.showToast("-1")
                        }
                    }
                })

            // The row is attached only after all its handlers are set; from here on, its position
            // in this layout is what those handlers look up.
            dayRowInList.findViewById<LinearLayout>(R.id.mondaytimeSlotLL).addView(newSlotRow)

            // The blank TimeSLot is appended right after the row is added, keeping one list entry
            // per added row. The +1 offsets elsewhere depend on this pairing.
            val workingHours = WorkingHoursResponse.TimeSLot()
            (fragment.slotList[day] as WorkingHoursResponse.WorkingHours).timeSlotsList!!.add(
                workingHours
            )
        } else {
            // Shown when checkSlotAvailable reports no free slot for the day.
            val Msg = fragment.getString(R.string.no_slot_available)
            fragment.showToast(Msg)
        }

    }
}
