/*
 * Runs off the UI thread to apply the points marked for deletion. It rebuilds the log's location
 * list, deletes the marked rows from the database, and recomputes the distance, start, end and
 * duration before saving the log. Every view change is posted to the activity's handler in order:
 * show progress, update it per point, then refresh the details, chart, polylines and markers, and
 * hide progress. Finally it decrements the DeleteLocationsItem preference and clears the saving
 * flag.
 */
package selrolio.com.routehistory

import android.location.Location
import android.view.View
import selrolio.com.routehistory.data.GPSLocation
import selrolio.com.routehistory.data.initGPSLog
import selrolio.com.routehistory.global.AppPreferences

/**
 * 【スレッド】位置情報の削除を保存
 */
internal class SaveDeleteLocationsAction (
    private val activity: GPSLogViewActivity
) : Function0<Unit> {
    override fun invoke() {
        // Progress is reset before the loop posts any progress updates.
        activity.handler.post {
            // プログレス設定
            if (activity.progressBar != null) {
                activity.progressBar!!.visibility = View.VISIBLE
                activity.progressBar!!.max = 100
                activity.progressBar!!.progress = 0
            }
        }

        // The copy keeps every original entry, and its indexes match deleteLocationIndexList,
        // while the live list is cleared and refilled.
        val storeList = ArrayList(activity.gpsLog!!.locations)

        activity.gpsLog!!.locations.clear()
        // The distance is rebuilt from zero because dropping a point changes the legs on both
        // sides of it.
        activity.gpsLog!!.distance = 0f

        // 新しく格納
        storeList.forEachIndexed { index, it ->
            // 削除対象か？
            if (activity.deleteLocationIndexList.firstOrNull { deletedIndex -> deletedIndex == index } == null) {
                // 新しい移動データ
                if (activity.gpsLog!!.locations.isNotEmpty()) {
                    // distanceBetween writes the length of the leg in metres into result[0]. If
                    // point B is deleted from A, B, C, the single leg A→C is added in place of A→B
                    // and B→C.
                    val result = FloatArray(3)
                    Location.distanceBetween(
                        activity.gpsLog!!.locations.last().location.latitude,
                        activity.gpsLog!!.locations.last().location.longitude,
                        it.location.latitude,
                        it.location.longitude,
                        result
                    )
                    activity.gpsLog!!.distance += result[0]
                }

                // リストに格納しなおす
                activity.gpsLog!!.locations.add(it)
            } else {
                // DBから削除対象
                this.activity.database.gpsLogDao().deleteLocation(it)
            }

            activity.handler.post {
                // プログレス設定
                if (activity.progressBar != null) {
                    // The value is computed from the zero-based index. For 50 points, index 25
                    // gives 50, and the last index, 49, gives 98.
                    activity.progressBar!!.progress = (index * 100 / storeList.size)
                }
            }
        }

        // 開始・終了日時と記録時間を再計算
        activity.gpsLog!!.logStartDate = activity.gpsLog!!.locations.first().location.time
        // This needs at least one kept location, because first() and last() throw when the list is
        // empty.
        activity.gpsLog!!.logEndDate = activity.gpsLog!!.locations.last().location.time
        activity.gpsLog!!.time = activity.gpsLog!!.logEndDate - activity.gpsLog!!.logStartDate
        // The log is saved only after all deletions, so its totals match the remaining points.
        activity.database.gpsLogDao().update(initGPSLog(activity.gpsLog!!))
        // ログの詳細表示
        activity.handler.post {
            activity.setLogDetailView()
        }

        // グラフのクリア(ビューはメインスレッドで変更する)
        activity.handler.post { activity.lineChart!!.clear() }

        // ポリラインの削除
        activity.handler.post {
            // The old polylines are removed before the redraw, so the new route is not drawn on
            // top of them.
            activity.polylines.forEach { polyline ->
                polyline.remove()
            }

            // 再描画
            activity.isGpsLogSpeedLineLoad = false

            // ポリライン
            activity.setPolyline()
            // スタートゴールマーカー
            activity.setStartGoalMarker()

            // 削除モードの切り替え
            activity.changeDeleteLocationsFlag()

            // プログレス設定
            if (activity.progressBar != null) {
                activity.progressBar!!.visibility = View.GONE
            }
        }

        // DeleteLocationsItem を1減らす（0未満にはしない）
        val remainingCount = (AppPreferences["DeleteLocationsItem"] as Int) - 1
        // The count is clamped at zero, so a value of 0 is stored as 0 and not as -1. The saving
        // flag is cleared on this thread right away, which may happen before the posted UI work
        // has run.
        AppPreferences.set("DeleteLocationsItem", if(remainingCount < 0) 0 else remainingCount, true)

        // 保存中フラグの解除
        activity.isNowDeleteLocationsSave = false
    }
}
