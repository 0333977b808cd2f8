/*
 * Provides price extensions that turn a base price into a displayed store price, plus a time stamp
 * helper for API calls.
 */
package com.app.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object kUtils {
    @JvmStatic
    fun Double.getSkuPrice(): Double {
        // For example, 4.0 gives 4.0 × 2 + 0.99 = 8.99.
        return this * 2 + 0.99
    }

    @JvmStatic
    fun String.getSkuPriceLogo(): String {
        // Strings of one character or fewer give "". For longer strings the first character is
        // taken as the currency sign, e.g. "$4.00" gives "$".
        return if (this.length > 1) {
            this[0].toString()
        } else {
            return ""
        }
    }

    @JvmStatic
    fun Double.getSkuPriceText(priceString: String): String {
        // For example, 4.0 with "$4.00" gives "$ 8.99". %.2f uses the default locale, so the
        // separator may be a comma.
        return "${priceString.getSkuPriceLogo()} ${String.format("%.2f", getSkuPrice())}"
    }

    @JvmStatic
    fun getCurrentTime(): String {
        val sdf = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
        val currentDate: Date = Calendar.getInstance().time
        return sdf.format(currentDate)
    }

    @JvmStatic
    fun getCurrentTimeForApi(): String {
        val currentTime = getCurrentTime()
        val randomNumber =
            (1000000 until 9999999).random().toString().replaceRange(1, 2, "1").replaceRange(3, 4, "0")
        return "$currentTime.$randomNumber"
    }
}
