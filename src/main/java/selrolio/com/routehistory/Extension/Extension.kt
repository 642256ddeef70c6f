package selrolio.com.routehistory.Extension

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.text.Editable
import android.view.View
import selrolio.com.routehistory.global.AppPreferences
import com.google.android.gms.maps.GoogleMap

/**
 * Cycles normal, satellite, terrain, hybrid, then normal again; any other type resets to normal.
 * The new type is stored under "MapType".
 */
fun GoogleMap.ChangeMapType() {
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

fun String.removeSpaceAndNewLine():String {

    // 文字列中の改行コードを除去
    return this.trim().replace("[\r\n]".toRegex(), "").replace("[\n]".toRegex(), "")
}

/**
 * Collects matches in this list's order, and duplicates multiply: ["a","a"] joined with
 * ["a","b","a"] gives four "a".
 */
fun ArrayList<String>.innerJoin(joinList: List<String>):ArrayList<String>{
    var newArray = ArrayList<String>()

    this.forEach { base ->
        newArray.addAll(joinList.filter { it == base })
    }
    return newArray
}


/**
 * Returns 0 when the background is not a ColorDrawable.
 */
fun View.GetBackGroundColor() : Int {
    val backGroundDrawable: Drawable? = this.background

    if (backGroundDrawable is ColorDrawable) {
        return backGroundDrawable.color
    } else {
        return 0
    }
}
