/*
 * Maps a line-color number to an ARGB color or a hue for drawing routes, using a fixed eight-entry
 * palette. Number 0 and numbers above the last index use the RGB stored in app preferences instead
 * of the palette. getLineColor takes alpha from preferences in both cases. getNextColorNumber
 * steps through the numbers and wraps back to 0.
 */
package selrolio.com.routehistory

import android.graphics.Color
import selrolio.com.routehistory.functions.getRGBtoHUE
import selrolio.com.routehistory.global.AppPreferences

class LineColors {
    companion object {
        /**
         * 現在描画中の線の色
         */
        val lineColorList = arrayOf(
            Color.WHITE,
            Color.RED,
            Color.MAGENTA,
            Color.YELLOW,
            Color.GREEN,
            Color.CYAN,
            Color.BLUE,
            Color.GRAY
        )


        /**
         * 線色番号から線色(RGB)を取得
         * ０は設定(App)に任せる
         */
        fun getLineColor(number: Int): Int {
            // Palette entry 0 is never used here. With 8 entries, number 8 gives 7 < 8, so it also
            // falls back to the preference color.
            if (number == 0 || lineColorList.size - 1 < number) {
                // These casts assume the preferences hold Int values; any other stored type throws
                // ClassCastException.
                val alpha = AppPreferences.get("RouteAlphaColor") as Int
                val red = AppPreferences.get("RouteRedColor") as Int
                val green = AppPreferences.get("RouteGreenColor") as Int
                val blue = AppPreferences.get("RouteBlueColor") as Int
                return Color.argb(alpha, red, green, blue)
            } else {
                // Only the palette's RGB is kept; alpha still comes from preferences, so palette
                // and preference lines share one transparency.
                val alpha = AppPreferences.get("RouteAlphaColor") as Int
                return Color.argb(
                    alpha,
                    Color.red(lineColorList[number]),
                    Color.green(lineColorList[number]),
                    Color.blue(lineColorList[number])
                )
            }
        }

        /**
         * 線色番号から色相(HUE)を取得
         * ０は設定(App)に任せる
         */
        fun getLineColorHUE(number: Int): Float {
            val rtColor: Float
            // This uses the same fallback rule as getLineColor so the hue matches the drawn color;
            // alpha plays no part in the hue.
            if (number == 0 || lineColorList.size - 1 < number) {
                val red = AppPreferences.get("RouteRedColor") as Int
                val green = AppPreferences.get("RouteGreenColor") as Int
                val blue = AppPreferences.get("RouteBlueColor") as Int
                rtColor = getRGBtoHUE(red, green, blue)
            } else {
                rtColor = getRGBtoHUE(
                    Color.red(lineColorList[number]),
                    Color.green(lineColorList[number]),
                    Color.blue(lineColorList[number])
                )
            }
            return rtColor
        }

        /**
         * 選択設定した次の線色の番号を取得する
         */
        fun getNextColorNumber(number: Int): Int {
            // Example: 6 gives 7, and 7 gives 0 because 7 < 8. Number 0 then means the preference
            // color, so the cycle passes through the user's setting.
            return if (lineColorList.size - 1 < (number + 1)) 0 else number + 1
        }

    }
}
