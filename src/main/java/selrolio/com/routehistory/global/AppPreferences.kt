/*
 * Keeps one SharedPreferences file and reads or writes its values by key name, taking each key's
 * type and fallback from the enum constant of that name. getInstance must run before get or set,
 * because both use the lateinit field it assigns. get looks up the default first and uses its type
 * to pick the typed getter, so a stored value must have the same type as its default.
 */
package selrolio.com.routehistory.global

import android.content.Context
import android.content.SharedPreferences

/**
 * アプリ設定(SharedPreferences)のキャッシュ
 * getInstanceを最初に呼び、以降はget/setで読み書きする。保存されていないキーはAppPreferenceKeysのdefを返す。
 */
object AppPreferences {

    /**
     * Each def fixes the type a key is read as: DistanceFilter reads back as the Float 5f until a
     * Float is stored, and a key not in this enum is read as a String.
     */
    enum class AppPreferenceKeys(val def: Any) {
        AllViewAutoLoadFlag(false),
        ApplicationInformationData(""),
        ApplicationToken01(0L),
        ApplicationToken02(""),
        DefaultGroupID(1),
        DeleteLocationsItem(0),
        DistanceFilter(5f),
        HeadingUpFlag(false),
        KmMi(0),
        LastLocationLatitude("35.681236"),
        LastLocationLongitude("139.767125"),
        LastOpenCloudGroupID(""),
        LineSpeedColor(false),
        LogJoinItem(0),
        MapType(1),
        MaxHorizontalAccuracy(50f),
        MinHorizontalAccuracy(0f),
        NoAdsTime(0L),
        OldRouteAlphaColor(160),
        OldRouteRedColor(120),
        OldRouteGreenColor(120),
        OldRouteBlueColor(120),
        OldRouteWidth(10f),
        RecordingInterval(5),
        RouteAlphaColor(255),
        RouteRedColor(33),
        RouteGreenColor(150),
        RouteBlueColor(243),
        RouteWidth(10f),
        ShareLocationEnabled(false),
        ShareLocationInterval(5),
        ShareLocationRoomID(""),
        ShareLocationRoomPasscode(""),
        ShowAllLogPartition(1),
        SortType(0),
        ThemeColor(-1),
        WaypointsVisible(true),
    }

    private lateinit var preferences: SharedPreferences

    /**
     * Assigns the file again on each call and returns the same object, so a second call only
     * reopens the same named file.
     */
    fun getInstance(context: Context): AppPreferences {
        preferences = context.getSharedPreferences(SharedPreferencesName.RouteHistorySettings.name, Context.MODE_PRIVATE)
        return this
    }

    // 未保存のキーは既定値 (OriginallyGroupId* は "")
    private fun def(key: String): Any =
        AppPreferenceKeys.values().firstOrNull { it.name == key }?.def ?: ""

    operator fun get(key: String): Any {
        val def = def(key)
        // A key that was never written returns its default without reaching the typed getters.
        if (!preferences.contains(key)) return def
        return when (def) {
            is Int -> preferences.getInt(key, def)
            is Float -> preferences.getFloat(key, def)
            is Long -> preferences.getLong(key, def)
            is Boolean -> preferences.getBoolean(key, def)
            else -> preferences.getString(key, def as String) ?: def
        }
    }

    operator fun set(key: String, value: Any) = set(key, value, false)

    /**
     * commitがtrueなら即時に書き込む(回数券などの残数)
     */
    fun set(key: String, value: Any, commit: Boolean) {
        val editor = preferences.edit()
        // Values of any other type, Double included, are stored as their toString text.
        when (value) {
            is Int -> editor.putInt(key, value)
            is Float -> editor.putFloat(key, value)
            is Long -> editor.putLong(key, value)
            is Boolean -> editor.putBoolean(key, value)
            else -> editor.putString(key, value.toString())
        }
        // commit writes to disk before it returns; apply updates memory at once and writes in the
        // background.
        if (commit) editor.commit() else editor.apply()
    }

    /**
     * グループ表示名の既定値(グループIDの名前そのもの)
     */
    fun getDefaultGroupId(name: String): String {
        return name
    }
}
