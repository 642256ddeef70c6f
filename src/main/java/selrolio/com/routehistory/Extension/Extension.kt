/*
 * Small helpers that cycle and save the map type, turn strings into Editable text or strip their
 * line breaks, intersect string lists, and read a view's solid background color.
 */
package selrolio.com.routehistory.Extension

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.text.Editable
import android.view.View
import selrolio.com.routehistory.global.AppPreferences
import com.google.android.gms.maps.GoogleMap

/**
 * Cycles normal, satellite, terrain, hybrid and back to normal; any other type resets to normal,
 * and the result is saved under MapType.
 */
fun ChangeMapType(map: GoogleMap) = with(map) {
    when (mapType) {
        GoogleMap.MAP_TYPE_NORMAL -> mapType = GoogleMap.MAP_TYPE_SATELLITE
        GoogleMap.MAP_TYPE_TERRAIN -> mapType = GoogleMap.MAP_TYPE_HYBRID
        GoogleMap.MAP_TYPE_HYBRID -> mapType = GoogleMap.MAP_TYPE_NORMAL
        GoogleMap.MAP_TYPE_SATELLITE -> mapType = GoogleMap.MAP_TYPE_TERRAIN
        else -> {
            mapType = GoogleMap.MAP_TYPE_NORMAL
        }
    }
    AppPreferences["MapType"] = mapType
}

fun String.toEditable(): Editable =
    Editable.Factory.getInstance().newEditable(this)
@JvmName("toEditableOf") fun toEditable(text: String) = text.toEditable()

/**
 * Trims both ends, then deletes every CR and LF inside, so " a b\r\n c " becomes "a b c".
 */
fun String.removeSpaceAndNewLine():String {

    // 文字列中の改行コードを除去
    return this.trim().replace("[\r\n]".toRegex(), "").replace("[\n]".toRegex(), "")
}
@JvmName("removeSpaceAndNewLineOf") fun removeSpaceAndNewLine(line: String) = line.removeSpaceAndNewLine()

/**
 * For each entry of list, in order, keeps every element of joinList equal to it, so duplicates in
 * joinList repeat: [a, b] with [b, a, a] gives [a, a, b].
 */
fun innerJoin(list: ArrayList<String>, joinList: List<String>):ArrayList<String>{
    var newArray = ArrayList<String>()

    list.forEach { base ->
        newArray.addAll(joinList.filter { it == base })
    }
    return newArray
}


/**
 * Returns 0 when the background is null or is not a ColorDrawable.
 */
fun GetBackGroundColor(view: View) : Int {
    val backGroundDrawable: Drawable? = view.background

    if (backGroundDrawable is ColorDrawable) {
        return backGroundDrawable.color
    } else {
        return 0
    }
}
