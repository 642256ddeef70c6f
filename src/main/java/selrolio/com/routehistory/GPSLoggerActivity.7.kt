package selrolio.com.routehistory

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import selrolio.com.routehistory.Dialog.EditWaypointDialog
import selrolio.com.routehistory.Dialog.RegisterWaypointDialog
import selrolio.com.routehistory.Extension.toEditable
import selrolio.com.routehistory.functions.checkCloudPaidMember
import selrolio.com.routehistory.functions.convertMinuteToMillisecond
import selrolio.com.routehistory.global.AppPreferences
import selrolio.com.routehistory.global.ShareLocationInterval
import selrolio.com.routehistory.global.WayPointData
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.firebase.database.DatabaseReference
import kotlin.concurrent.thread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class GPSLoggerActivity : AppCompatActivity(), OnMapReadyCallback,
    RegisterWaypointDialog.NoticeDialogListener, EditWaypointDialog.NoticeDialogListener {
    protected lateinit var map: GoogleMap
    var shareLocationReference: DatabaseReference? = null
    val waypoints = ArrayList<WayPointData>()
    /**
     * Starts at 1 minute. Setup replaces it with the restored radio choice, and free users are
     * forced to 15 minutes.
     */
    var shareLocationInterval: Int = ShareLocationInterval.Interval1min.interval

    override fun onEditWaypointDialogPositiveClick(dialog: EditWaypointDialog) {
        //地図が未初期化なら処理しない
        if (!::map.isInitialized) return
        // Marker changes are posted to the main thread because Google Maps objects may only be
        // touched from the UI thread.
        GlobalScope.launch(Dispatchers.Main) {
            // Matches by equality with the dialog's waypoint and updates only the first match. If
            // nothing matches, the dialog's edits never reach a marker.
            val waypoint = waypoints.firstOrNull { i -> i.waypoint == dialog.waypoint }
            if (waypoint != null) {
                waypoint.marker?.title = dialog.waypoint?.name
                waypoint.marker?.snippet = dialog.waypoint?.description
                waypoint.marker?.showInfoWindow()
            }
        }
    }

    override fun onEditWaypointDialogNeutralClick(dialog: EditWaypointDialog) {
        val waypoint = waypoints.firstOrNull { i -> i.waypoint == dialog.waypoint }
        if (waypoint != null) {
            // The delete runs on a background thread so the UI is not blocked. The marker and the
            // list entry are removed right away, without waiting for the delete to finish.
            thread {
                database.gpsLogDao().deleteGPSWaypoint(waypoint.waypoint)
            }
            waypoint.marker?.remove()
            waypoints.remove(waypoint)
        }
    }

    private fun setupShareLocation() {
        getFreeUserShareLocations = Runnable {
            // With no reference set, the safe calls make this a no-op. On success it only logs the
            // child count.
            shareLocationReference?.get()?.addOnSuccessListener { snapshot ->
                Log.d("debug", "位置共有情報を取得しました: ${snapshot.childrenCount}")
            }?.addOnFailureListener { e ->
                Log.e("debug", "位置共有情報の取得に失敗しました", e)
            }
        }
        //画面の要素と変数の紐付け
        shareLocationSettings = findViewById(R.id.share_location_settings)
        shareRoomSettingTextView = shareLocationSettings.findViewById(R.id.share_room_text)
        shareRoomSettingTextView.setOnClickListener {
            showShareLocationSettings()
        }
        yourRoomSettingTextView = shareLocationSettings.findViewById(R.id.your_room_text)
        yourRoomSettingTextView.setOnClickListener {
            showYourRoomSettings()
        }
        shareRoomSetting = shareLocationSettings.findViewById(R.id.share_room_setting)
        roomIdEdit = shareLocationSettings
            .findViewById(R.id.room_id_edit)
        passcodeEdit = shareLocationSettings
            .findViewById(R.id.passcode_edit)
        //保持していた値の表示
        roomIdEdit.text = (AppPreferences["ShareLocationRoomID"] as String).toEditable()
        passcodeEdit.text = (AppPreferences["ShareLocationRoomPasscode"] as String).toEditable()
        yourRoomSetting = shareLocationSettings.findViewById(R.id.your_room_setting)
        yourRoomIdEdit = findViewById(R.id.your_room_id_edit)
        yourPasscodeEdit = findViewById(R.id.your_passcode_edit)
        setRoomButton = shareLocationSettings.findViewById(R.id.room_set_button)
        setRoomButton.setOnClickListener {
            setYourRoomtoShareRoom()
        }
        createRoomButton = shareLocationSettings.findViewById(R.id.room_create_button)
        createRoomButton.setOnClickListener {
            createYourRoom()
        }
        deleteRoomButton = shareLocationSettings.findViewById(R.id.room_delete_button)
        deleteRoomButton.setOnClickListener {
            deleteYourRoom()
        }
        shareLocationSettings.findViewById<Button>(R.id.room_share_button).setOnClickListener {
            // ❷ 共有したい文字列を変数にセット
            val roomIdHeader = resources.getString(R.string.share_location_room_id)
            val roomId = yourRoomIdEdit.text
            val roomPasscodeHeader = resources.getString(R.string.share_location_passcode)
            val roomPasscode = yourPasscodeEdit.text
            // Builds two lines, for example "<room id header>:<id>" then "<passcode
            // header>:<passcode>", read from the editable fields at click time.
            val passcodeString = "$roomIdHeader:$roomId\n$roomPasscodeHeader:$roomPasscode"
            // ❸ Intentを生成
            val intent = Intent()

            // ❹ Intentのアクションに「ACTION_SEND」をセット
            intent.action = Intent.ACTION_SEND

            // ❺ Intentに各情報をセット
            intent.putExtra(
                Intent.EXTRA_TEXT,
                passcodeString
            )
            // A wildcard type leaves every share target that accepts ACTION_SEND free to be
            // offered.
            intent.type = "*/*"

            // ❻ 共有画面を起動
            startForResult.launch(intent);
        }
        shareLocationEnabledSwitch = shareLocationSettings.findViewById(R.id.share_location_enabled_switch)
        //位置共有状態を設定
        shareLocationEnabledSwitch.isChecked = LocationManagerService.getIsShareLocation()
        //位置共有が有効な場合、位置共有を開始しておく
        if (shareLocationEnabledSwitch.isChecked) {
            shareLocationEnable(true)
        }
        // The listener is attached only after isChecked is restored, so restoring the state does
        // not run enable or disable through it. The enabled case is started explicitly above.
        shareLocationEnabledSwitch.setOnCheckedChangeListener{ _, isChecked ->
            if(isChecked){
                shareLocationEnable()
            }else{
                shareLocationDisable()
                // Order matters: shareLocationDisable runs before shareLocationDisableFinally.
                shareLocationDisableFinally()
            }
            Log.d("debug", "位置共有有効を${isChecked}に設定しました")
        }
        // Paid-member choices. An unknown id falls back to 1 minute. The preference keeps the
        // interval in the same unit as ShareLocationInterval, while the service gets it through
        // convertMinuteToMillisecond.
        shareLocationSettings.findViewById<RadioGroup>(R.id.share_location_interval_radio_group).setOnCheckedChangeListener { _, checkedId ->
            shareLocationInterval = when (checkedId) {
                R.id.interval_1min_radio_button -> {
                    ShareLocationInterval.Interval1min.interval
                }
                R.id.interval_3min_radio_button -> {
                    ShareLocationInterval.Interval3min.interval
                }
                R.id.interval_5min_radio_button -> {
                    ShareLocationInterval.Interval5min.interval
                }
                R.id.interval_10min_radio_button -> {
                    ShareLocationInterval.Interval10min.interval
                }
                R.id.interval_15min_radio_button -> {
                    ShareLocationInterval.Interval15min.interval
                }
                else -> ShareLocationInterval.Interval1min.interval
            }
            AppPreferences.set(AppPreferences.AppPreferenceKeys.ShareLocationInterval.name, shareLocationInterval)
            LocationManagerService.setShareLocationInterval(convertMinuteToMillisecond(shareLocationInterval))
            Log.d("debug", "位置共有インターバルを[$shareLocationInterval]に設定しました")
        }
        // Free-user choices offer only 10 or 15 minutes. An unknown id falls back to 15 minutes.
        shareLocationSettings.findViewById<RadioGroup>(R.id.free_user_share_location_interval_radio_group).setOnCheckedChangeListener { _, checkedId ->
            shareLocationInterval = when (checkedId) {
                R.id.free_user_interval_10min_radio_button -> {
                    ShareLocationInterval.Interval10min.interval
                }
                R.id.free_user_interval_15min_radio_button -> {
                    ShareLocationInterval.Interval15min.interval
                }
                else -> ShareLocationInterval.Interval15min.interval
            }
            AppPreferences.set(AppPreferences.AppPreferenceKeys.ShareLocationInterval.name, shareLocationInterval)
            LocationManagerService.setShareLocationInterval(convertMinuteToMillisecond(shareLocationInterval))
            Log.d("debug", "位置共有インターバルを[$shareLocationInterval]に設定しました")
        }
        //有料会員のみ共有ルーム、共有インターバルを変更可能とする
        if (checkCloudPaidMember()) {
            shareLocationSettings.findViewById<LinearLayout>(R.id.room_select).visibility = View.VISIBLE
            shareLocationSettings.findViewById<LinearLayout>(R.id.your_room_setting).visibility = View.GONE
            // Paid members start with the shared-room settings shown. Your own room setting stays
            // hidden for both member types.
            showShareLocationSettings()
            shareLocationSettings.findViewById<RadioGroup>(R.id.share_location_interval_radio_group).visibility = View.VISIBLE
            shareLocationSettings.findViewById<RadioGroup>(R.id.free_user_share_location_interval_radio_group).visibility = View.GONE
            // check() fires the listener above when the selection changes, so restoring the button
            // also saves the interval and pushes it to the service.
            shareLocationSettings.findViewById<RadioGroup>(R.id.share_location_interval_radio_group).check(convertShareLocationIntervalToRadioButton(shareLocationInterval))
        } else {
            shareLocationSettings.findViewById<LinearLayout>(R.id.room_select).visibility = View.GONE
            shareLocationSettings.findViewById<LinearLayout>(R.id.your_room_setting).visibility = View.GONE
            shareLocationSettings.findViewById<RadioGroup>(R.id.share_location_interval_radio_group).visibility = View.GONE
            shareLocationSettings.findViewById<RadioGroup>(R.id.free_user_share_location_interval_radio_group).visibility = View.VISIBLE
            // This check can fire the free-user listener, which saves whatever interval it maps
            // to. The lines below then overwrite that with 15 minutes.
            shareLocationSettings.findViewById<RadioGroup>(R.id.free_user_share_location_interval_radio_group).check(convertFreeUserShareLocationIntervalToRadioButton(shareLocationInterval))
            //無料会員は15分間隔に固定する
            shareLocationInterval = ShareLocationInterval.Interval15min.interval
            AppPreferences.set(AppPreferences.AppPreferenceKeys.ShareLocationInterval.name, shareLocationInterval)
            LocationManagerService.setShareLocationInterval(
                convertMinuteToMillisecond(shareLocationInterval))
        }
    }
    // 共有画面から戻った時の処理
    private val startForResult: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { }

    private fun convertShareLocationIntervalToRadioButton(interval: Int): Int{
        if(interval == ShareLocationInterval.Interval1min.interval){
            return R.id.interval_1min_radio_button
        }
        if(interval == ShareLocationInterval.Interval3min.interval){
            return R.id.interval_3min_radio_button
        }
        if(interval == ShareLocationInterval.Interval5min.interval){
            return R.id.interval_5min_radio_button
        }
        if(interval == ShareLocationInterval.Interval10min.interval){
            return R.id.interval_10min_radio_button
        }
        if(interval == ShareLocationInterval.Interval15min.interval){
            return R.id.interval_15min_radio_button
        }
        // Any interval without a paid-member button selects the 1-minute button.
        return R.id.interval_1min_radio_button
    }

    companion object{
        /**
         * Exposes appRequestCode through the class name without needing an instance.
         */
        fun getAppRequestCode(): Int {
            return appRequestCode
        }
    }
}
