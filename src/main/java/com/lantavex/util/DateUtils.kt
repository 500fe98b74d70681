package com.lantavex.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class DateUtils {
    companion object {

        /**
         * Convert [isoDate] to [Long]
         *
         * @param isoDate Date in ISO format which like "2021-03-15T09:58:00Z"
         * @return Timestamp, or 0 if the date is empty
         * @throws java.text.ParseException if the date can't be parsed
         */
        fun isoDateToTimestamp(isoDate: String): Long {

            // Handle empty date
            if (isoDate.isEmpty()) return 0

            // Create SimpleDateFormat based on possible ISO date format
            val mDateFormat = if (isoDate.contains(".")) {
                // A dot selects the millisecond pattern, e.g. "2021-03-15T09:58:00.123Z". 'Z' is
                // literal text, so offsets like "+01:00" fail to parse.
                val pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
                SimpleDateFormat(pattern, Locale.getDefault())
            } else {
                val pattern = "yyyy-MM-dd'T'HH:mm:ss'Z'"
                SimpleDateFormat(pattern, Locale.getDefault())
            }

            // Set UTC as a timezone
            mDateFormat.timeZone = TimeZone.getTimeZone("UTC")

            // Throws ParseException when the text matches neither pattern.
            val date = mDateFormat.parse(isoDate)
            return date?.time ?: 0
        }

        // TIMESTAMP TO STRING
        fun timestampToString(timeStamp: Long): String {
            // Zero means "no date" throughout this class, so the epoch itself prints "-".
            // dateToString sets no zone, so this shows device-local time.
            return if (timeStamp == 0L) "-"
            else dateToString(Date(timeStamp), true)
        }

        /**
         * Convert ISO string date to a readable one
         *
         * @param isoDate Date in ISO format which like "2021-03-15T09:58:00Z"
         * @param hasTime If TRUE uses dd.MM.yyyy, HH:mm date format, else dd.MM.yyyy
         * @return Date as String
         */
        fun isoToString(isoDate: String?, hasTime: Boolean): String {

            // Handle empty date
            if (isoDate == null) return ""

            // An empty string gives 0 here, so it returns "" like null does.
            val timestamp = isoDateToTimestamp(isoDate)

            // Handle empty date
            if (timestamp == 0L) return ""

            // Default date format which is minutes are included
            val pattern = if (hasTime) "dd.MM.yyyy, HH:mm" else "dd.MM.yyyy"

            val mDateFormat = SimpleDateFormat(pattern, Locale.getDefault())
            // Printed in UTC, not in the device zone, so it can differ from dateToString for the
            // same instant.
            mDateFormat.timeZone = TimeZone.getTimeZone("UTC")

            return mDateFormat.format(timestamp)
        }

        /**
         * Convert ISO string date to another with [pattern]
         *
         * @param isoDate Date in ISO format which like "2021-03-15T09:58:00Z"
         * @return Date as String with [pattern]
         */
        fun isoToString(isoDate: String?, pattern: String): String {

            // Handle empty date
            if (isoDate == null) return ""

            val timestamp = isoDateToTimestamp(isoDate)

            // Handle empty date
            if (timestamp == 0L) return ""

            val mDateFormat = SimpleDateFormat(pattern, Locale.getDefault())
            mDateFormat.timeZone = TimeZone.getTimeZone("UTC")

            return mDateFormat.format(timestamp)
        }

        /**
         * Convert ISO string date to ISO format without milliseconds
         *
         * @param stringDate Date in ISO format
         * @return Date as String in format "2021-03-15T09:58:00Z"
         */
        fun stringToIso(stringDate: String?): String {

            // Handle empty date
            if (stringDate == null) return ""

            val timestamp = isoDateToTimestamp(stringDate)

            // Handle empty date
            if (timestamp == 0L) return ""

            // Drops milliseconds: "2021-03-15T09:58:00.123Z" becomes "2021-03-15T09:58:00Z".
            val pattern = "yyyy-MM-dd'T'HH:mm:ss'Z'"

            val mDateFormat = SimpleDateFormat(pattern, Locale.getDefault())
            mDateFormat.timeZone = TimeZone.getTimeZone("UTC")

            return mDateFormat.format(timestamp)
        }

        /**
         * Convert [isoDate] to [Date]
         *
         * @param isoDate Date in ISO format which like "2021-03-15T09:58:00Z"
         * @return Date object
         */
        fun isoToDate(isoDate: String): Date? {

            val timestamp = isoDateToTimestamp(isoDate)
            // Both an empty string and the epoch map to null.
            if (timestamp == 0L) return null

            return Date(timestamp)
        }

        /**
         * Convert [date] to Date as String
         *
         * @param date Some Date
         * @param hasTime If TRUE uses dd.MM.yyyy, HH:mm date format, else dd.MM.yyyy
         * @return Date as String
         */
        fun dateToString(date: Date?, hasTime: Boolean): String {

            // Handle empty date
            if (date == null) return ""

            // Default date format which is minutes are included
            val pattern = if (hasTime) "dd.MM.yyyy, HH:mm" else "dd.MM.yyyy"

            // No zone is set, so the text uses the device's default time zone.
            val mDateFormat = SimpleDateFormat(pattern, Locale.getDefault())

            return mDateFormat.format(date)
        }

        /**
         * Convert [date] to Date in ISO format as String
         *
         * @param date Some Date
         * @return Date in format "2021-03-15T09:58:00Z"
         */
        fun dateToIso(date: Date?): String {

            // Handle empty date
            if (date == null) return ""

            val pattern = "yyyy-MM-dd'T'HH:mm:ss'Z'"

            val mDateFormat = SimpleDateFormat(pattern, Locale.getDefault())
            mDateFormat.timeZone = TimeZone.getTimeZone("UTC")

            return mDateFormat.format(date)
        }

        /**
         * Uses the device's default zone and locale, like dateToString.
         */
        fun getFormattedDate(pattern: String, date: Date): String {
            val mDateFormat = SimpleDateFormat(pattern, Locale.getDefault())
            return mDateFormat.format(date)
        }
    }
}
