/*
 * Shows a dialog for picking one date. show(date) inflates the layout, binds the header texts and
 * CalendarView, and keeps selectedDate in sync as the user taps days, redrawing the weekday,
 * month, day and year each time. Select passes selectedDate to listener and dismisses, while
 * cancel only dismisses.
 */
package com.lantavex.dialogs

import android.app.AlertDialog
import android.content.Context
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.CalendarView
import android.widget.TextView

import com.lantavex.R
import com.lantavex.util.DateUtils

import java.util.Date
import java.util.GregorianCalendar

class DatePickerDialog(context: Context) : AlertDialog(context) {

    private lateinit var calendarView: CalendarView
    private lateinit var yearText: TextView
    private lateinit var monthText: TextView
    private lateinit var dayText: TextView
    private lateinit var weekDayText: TextView
    lateinit var listener: Listener
    @JvmName("listener") fun setListener(listener: Listener) { this.listener = listener }
    /**
     * Assigned only inside show(date), so showDetails and onSelectDate must not run before it.
     */
    private lateinit var selectedDate: Date

    interface Listener {
        fun onSelectedDate(date: Date)
    }

    /**
     * Use this rather than the inherited show(). Views are looked up after setContentView, and
     * without this call the lateinit fields stay unset.
     */
    fun show(date: Date) {

        super.show()

        setContentView(R.layout.dialog_date_picker)


        calendarView = findViewById(R.id.calendar_view)!!
        yearText = findViewById(R.id.year_text)!!
        monthText = findViewById(R.id.month_text)!!
        dayText = findViewById(R.id.day_text)!!
        weekDayText = findViewById(R.id.week_day_text)!!

        findViewById<Button>(R.id.select_btn).setOnClickListener {
            onSelectDate()
        }

        findViewById<Button>(R.id.cancel_btn).setOnClickListener {
            onCancel()
        }

        selectedDate = date

        // Fills the header from the initial date before any calendar change fires.
        showDetails()

        calendarView.date = selectedDate.time

        calendarView.setOnDateChangeListener { view, year, month, dayOfMonth ->
            // Picked day at noon
            val calendar = GregorianCalendar(year, month, dayOfMonth, 12, 0)

            selectedDate = calendar.time
            showDetails()

        }


        // A transparent background with half dimming lets the layout draw its own shape, and
        // WRAP_CONTENT sizes the window to that layout.
        val params = WindowManager.LayoutParams()
        val window: Window = this.window!!
        window.setBackgroundDrawableResource(android.R.color.transparent)
        window.setDimAmount(0.5f)

        params.copyFrom(window.attributes)
        params.width = WindowManager.LayoutParams.WRAP_CONTENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT

        window.attributes = params


    }

    private fun showDetails() {

        weekDayText.text = DateUtils.getFormattedDate("EEEE", selectedDate)

        monthText.text = DateUtils.getFormattedDate("MMM", selectedDate)

        dayText.text = DateUtils.getFormattedDate("dd", selectedDate)

        yearText.text = DateUtils.getFormattedDate("yyyy", selectedDate)

    }

    private fun onSelectDate() {

        calendarView.clearFocus()

        // Throws if listener was never assigned, because it is lateinit.
        listener.onSelectedDate(selectedDate)

        dismiss()

    }

    private fun onCancel() {

        dismiss()

    }

}
