/*
 * Settings screen that loads each stored preference from AppPreferences into a widget in onCreate,
 * lets the user edit them, and writes them back only when the toolbar save item runs saveSettings.
 * Until then the widgets hold the pending state: seek bar progress for the recording filters, the
 * two sample views' backgrounds for route colors, and the originallyGroupId array for per-group
 * text. The km/mi radio group changes only how distances are labelled, while the values stay in
 * meters. Group texts can also be exported as a one-line CSV shared through a FileProvider, and
 * the temporary file is deleted when the started activity returns.
 */
package selrolio.com.routehistory

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.FileProvider

import selrolio.com.routehistory.Extension.GetBackGroundColor
import selrolio.com.routehistory.Extension.toEditable
import selrolio.com.routehistory.functions.checkNoAds
import selrolio.com.routehistory.functions.getMeterToFeet
import selrolio.com.routehistory.global.AppPreferences
import selrolio.com.routehistory.global.GroupId
import selrolio.com.routehistory.global.getGroupIdStringById

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.jaredrummler.android.colorpicker.ColorPickerDialog
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener

import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter

/**
 * Implements ColorPickerDialogListener so that both color pickers report back to onColorSelected,
 * which tells them apart by dialog id.
 */
class Settings : AppCompatActivity(), ColorPickerDialogListener {
    lateinit var background: LinearLayout
    lateinit var adView: AdView
    lateinit var kmmiRadioGroup: RadioGroup
    lateinit var kmRadioButton: RadioButton
    lateinit var miRadioButton: RadioButton
    /**
     * Dialog id given to the route color picker; onColorSelected compares against it and
     * OLDROUTECOLOR_DIALOG_ID (1) to choose which sample view to repaint.
     */
    private var ROUTECOLOR_DIALOG_ID = 0
    lateinit var oldRouteColorSample: View
    lateinit var recordingAccuracySeekBar: SeekBar
    lateinit var recordingAccuracyValue: TextView
    lateinit var recordingAccuracyMinusButton: Button
    lateinit var recordingAccuracyPlusButton: Button
    lateinit var recordingDistanceValue: TextView
    lateinit var recordingDistanceSeekbar: SeekBar
    lateinit var recordingDistanceMinusButton: Button
    lateinit var recordingDistancePlusButton: Button
    lateinit var recordingIntervalValue: TextView
    lateinit var recordingIntervalSeekbar: SeekBar
    lateinit var recordingIntervalMinusButton: Button
    lateinit var recordingIntervalPlusButton: Button
    lateinit var routeColorSample: View
    lateinit var groupIdEdit: EditText
    lateinit var inputMethodManager: InputMethodManager
    lateinit var groupIdSpinner: Spinner
    lateinit var defaultGroupIdSpinner: Spinner
    /**
     * Pending text for each group, indexed by GroupId ordinal; filled from preferences in
     * onCreate, edited through groupIdEdit, then read by exportGroupIDCSV and written back only by
     * saveSettings.
     */
    var originallyGroupId: Array<String> = Array(GroupId.values().size) { "" }
    /**
     * Name of the temporary export file in the app's files directory; exportGroupIDCSV writes it
     * and onActivityResult deletes it.
     */
    var groupIdCsvFileName = "groupid.csv"
    private val OLDROUTECOLOR_DIALOG_ID = 1
    lateinit var headingUpSwitch: Switch
    lateinit var autoLogLoadSwitch: Switch
    lateinit var allLogPartition: EditText
    lateinit var themeRadioGroup: RadioGroup
    lateinit var sameAsDeviceRadioButton: RadioButton
    lateinit var alwaysLightRadioButton: RadioButton
    lateinit var alwaysDarkRadioButton: RadioButton

    // 画面の生成
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        background = findViewById<LinearLayout>(R.id.background)

        // 広告の設定
        adView = findViewById<AdView>(R.id.adView)

        // The ad is requested on every creation; whether it is visible is decided separately in
        // onResume.
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)

        // ContentViewの上にツールバーを配置
        setSupportActionBar(findViewById(R.id.my_toolbar))
        // 戻るボタンを元に戻すスタイルを有効化
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // キーボード制御のためのマネージャ呼び出し
        inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        // km/mi切り替え
        kmmiRadioGroup = findViewById<RadioGroup>(R.id.km_mi_radio_group)

        kmRadioButton = findViewById<RadioButton>(R.id.km_radio_button)

        miRadioButton = findViewById<RadioButton>(R.id.mi_radio_button)

        // KmMi preference: 0 means km and any other value is treated as miles; saveSettings writes
        // back 0 or 1 from the checked button.
        if (AppPreferences.get(AppPreferences.AppPreferenceKeys.KmMi.name) as Int == 0) {
            kmRadioButton.isChecked = true // km
        } else {
            miRadioButton.isChecked = true // mile
        }

        // Switching unit re-renders only the accuracy and distance labels; seek bar progress stays
        // in meters, so nothing is converted when the unit flips.
        kmmiRadioGroup.setOnCheckedChangeListener { _, _ ->
            setRecordingAccuracyValue()
            setRecordingDistanceValue()
        }

        // 記録精度設定の表示
        recordingAccuracyValue = findViewById<TextView>(R.id.recording_accuracy_value)
        recordingAccuracySeekBar = findViewById<SeekBar>(R.id.recording_accuracy_seekBar)

        // 初期値の設定と表示に使用する単位の決定
        recordingAccuracySeekBar.progress = (AppPreferences.get("MaxHorizontalAccuracy") as Float).toInt()
        // Progress of 1001 or more is displayed as infinity instead of a distance;
        // setRecordingAccuracyValue repeats this rule and the listener uses it from here on.
        if (recordingAccuracySeekBar.progress >= 1001){
            recordingAccuracyValue.text = "\u221e"
        } else if (AppPreferences.get(AppPreferences.AppPreferenceKeys.KmMi.name) as Int == 0) {
            recordingAccuracyValue.text = "${recordingAccuracySeekBar.progress}m"
        } else {
            recordingAccuracyValue.text = "${getMeterToFeet(recordingAccuracySeekBar.progress.toFloat())}ft"
        }

        // シークバーの値が変化したらリアルタイムに表示させる
        recordingAccuracySeekBar.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {

            // 値が変化したら
            override fun onProgressChanged(
                seekBar: SeekBar, progress: Int, fromUser: Boolean
            ) {
                // API25以下ではシークバーの最小値を処理にて実現
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1){
                    // The SeekBar min attribute exists only from API 26, so older versions clamp
                    // here; setting progress re-enters onProgressChanged, so the label is
                    // refreshed for the clamped value too.
                    if (progress < resources.getInteger(R.integer.recording_accuracy_seekBar_min)){
                        recordingAccuracySeekBar.progress = resources.getInteger(R.integer.recording_accuracy_seekBar_min)
                    }
                }
                setRecordingAccuracyValue()
            }

            // 操作開始
            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            // 操作終了
            override fun onStopTrackingTouch(seekBar: SeekBar) {}

        })

        // 記録精度設定の−ボタン
        recordingAccuracyMinusButton = findViewById<Button>(R.id.recording_accuracy_minus_button)

        // 記録精度設定の＋ボタン
        recordingAccuracyPlusButton = findViewById<Button>(R.id.recording_accuracy_plus_button)

        // The buttons only nudge progress by one; SeekBar keeps progress within its range and its
        // listener updates the label, so no bounds check is needed here.
        recordingAccuracyMinusButton.setOnClickListener {
            recordingAccuracySeekBar.progress -= 1
        }
        recordingAccuracyPlusButton.setOnClickListener {
            recordingAccuracySeekBar.progress += 1
        }

        // 記録精度設定のデフォルトボタン
        val recordingAccuracyDefaultButton = findViewById<Button>(R.id.recording_accuracy_default_button)
        recordingAccuracyDefaultButton.setOnClickListener {
            // The default is the key's def, cast to Float like the stored value and truncated to a
            // progress step.
            recordingAccuracySeekBar.progress = (AppPreferences.AppPreferenceKeys.MaxHorizontalAccuracy.def as Float).toInt()
        }

        // 記録距離フィルタ設定の表示
        recordingDistanceValue = findViewById<TextView>(R.id.recording_distance_value)
        recordingDistanceSeekbar = findViewById<SeekBar>(R.id.recording_distance_seekbar)

        // 初期値の設定と表示に使用する単位の決定
        recordingDistanceSeekbar.progress = (AppPreferences.get("DistanceFilter") as Float).toInt()
        if (AppPreferences.get(AppPreferences.AppPreferenceKeys.KmMi.name) as Int == 0) {
            recordingDistanceValue.text = "${recordingDistanceSeekbar.progress}m"
        } else {
            recordingDistanceValue.text = "${getMeterToFeet(recordingDistanceSeekbar.progress.toFloat())}ft"
        }

        // シークバーの値が変化したらリアルタイムに表示させる
        recordingDistanceSeekbar.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            // 値が変化したら
            override fun onProgressChanged(
                seekBar: SeekBar, progress: Int, fromUser: Boolean
            ) {
                // Delegates to setRecordingDistanceValue so the label follows the currently
                // checked unit rather than the unit stored at load time.
                setRecordingDistanceValue()
            }
            // 操作開始
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            // 操作終了
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        // 記録距離フィルタ設定の−ボタン
        recordingDistanceMinusButton = findViewById<Button>(R.id.recording_distance_minus_button)

        // 記録距離フィルタ設定の＋ボタン
        recordingDistancePlusButton = findViewById<Button>(R.id.recording_distance_plus_button)

        recordingDistanceMinusButton.setOnClickListener {
            recordingDistanceSeekbar.progress -= 1
        }
        recordingDistancePlusButton.setOnClickListener {
            recordingDistanceSeekbar.progress += 1
        }

        // 記録距離フィルタ設定のデフォルトボタン
        val recordingDistanceDefaultButton = findViewById<Button>(R.id.recording_distance_default_button)
        recordingDistanceDefaultButton.setOnClickListener {
            recordingDistanceSeekbar.progress = (AppPreferences.AppPreferenceKeys.DistanceFilter.def as Float).toInt()
        }

        // 記録間隔
        recordingIntervalValue = findViewById<TextView>(R.id.recording_interval_value)
        recordingIntervalSeekbar = findViewById<SeekBar>(R.id.recording_interval_seekbar)

        // 初期値の設定
        recordingIntervalSeekbar.progress = AppPreferences.get("RecordingInterval") as Int
        recordingIntervalValue.text = "${recordingIntervalSeekbar.progress}${resources.getString(R.string.seconds)}"

        // シークバーの値が変化したらリアルタイムに表示させる
        recordingIntervalSeekbar.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            // 値が変化したら
            override fun onProgressChanged(
                seekBar: SeekBar, progress: Int, fromUser: Boolean
            ) {
                // Uses the progress argument directly; this label is independent of the unit radio
                // group.
                recordingIntervalValue.text = "${progress}${resources.getString(R.string.seconds)}"
            }
            // 操作開始
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            // 操作終了
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        // 記録間隔設定の−ボタン
        recordingIntervalMinusButton = findViewById<Button>(R.id.recording_interval_minus_button)

        // 記録間隔設定の＋ボタン
        recordingIntervalPlusButton = findViewById<Button>(R.id.recording_interval_plus_button)

        recordingIntervalMinusButton.setOnClickListener {
            recordingIntervalSeekbar.progress -= 1
        }
        recordingIntervalPlusButton.setOnClickListener {
            recordingIntervalSeekbar.progress += 1
        }

        // 記録間隔設定のデフォルトボタン
        val recordingIntervalDefaultButton = findViewById<Button>(R.id.recording_interval_default_button)
        recordingIntervalDefaultButton.setOnClickListener {
            recordingIntervalSeekbar.progress = AppPreferences.AppPreferenceKeys.RecordingInterval.def as Int
        }

        // ルートの線色 カラーピッカーを追加
        routeColorSample = findViewById(R.id.route_color_sample)

        // These four vars are reused below for the old route color; the default button lambdas
        // assign all four before using them, so they never read values left from the other color.
        var r = AppPreferences.get("RouteRedColor") as Int
        var g = AppPreferences.get("RouteGreenColor") as Int
        var b = AppPreferences.get("RouteBlueColor") as Int
        var a = AppPreferences.get("RouteAlphaColor") as Int

        // From here on the sample's background is the only record of the chosen color: pickers and
        // default buttons repaint it, and saveSettings reads it back.
        updateRouteColorSample(r,g,b,a)

        // サンプルがタップされた場合
        routeColorSample.setOnClickListener{
            // The picker opens on the sample's current color, so reopening it continues from the
            // last pick or default, not from the stored preference.
            ColorPickerDialog.newBuilder().setDialogType(ColorPickerDialog.TYPE_CUSTOM)
                .setDialogTitle(R.string.route_color)
                .setAllowPresets(false)
                .setColor(GetBackGroundColor(routeColorSample))
                .setShowAlphaSlider(true)
                .setDialogId(ROUTECOLOR_DIALOG_ID).show(this)


        }
        //「デフォルトに戻す」ボタンが押された場合
        findViewById<Button>(R.id.route_color_default_button).setOnClickListener{
            // Restoring defaults only repaints the sample; nothing is persisted until save.
            r = AppPreferences.AppPreferenceKeys.RouteRedColor.def as Int
            g = AppPreferences.AppPreferenceKeys.RouteGreenColor.def as Int
            b = AppPreferences.AppPreferenceKeys.RouteBlueColor.def as Int
            a = AppPreferences.AppPreferenceKeys.RouteAlphaColor.def as Int

            updateRouteColorSample(r,g,b,a)
        }
        // 前回のルートの線色
        oldRouteColorSample = findViewById(R.id.old_route_color_sample)

        r = AppPreferences.get("OldRouteRedColor") as Int
        g = AppPreferences.get("OldRouteGreenColor") as Int
        b = AppPreferences.get("OldRouteBlueColor") as Int
        a = AppPreferences.get("OldRouteAlphaColor") as Int

        updateOldRouteColorSample(r,g,b,a)

        // サンプルがタップされた場合
        oldRouteColorSample.setOnClickListener{
            ColorPickerDialog.newBuilder().setDialogType(ColorPickerDialog.TYPE_CUSTOM)
                .setDialogTitle(R.string.old_route_color)
                .setAllowPresets(false)
                .setColor(GetBackGroundColor(oldRouteColorSample))
                .setShowAlphaSlider(true)
                .setDialogId(OLDROUTECOLOR_DIALOG_ID).show(this)
        }
        //「デフォルトに戻す」ボタンが押された場合
        findViewById<Button>(R.id.old_route_color_default_button).setOnClickListener{
            r = AppPreferences.AppPreferenceKeys.OldRouteRedColor.def as Int
            g = AppPreferences.AppPreferenceKeys.OldRouteGreenColor.def as Int
            b = AppPreferences.AppPreferenceKeys.OldRouteBlueColor.def as Int
            a = AppPreferences.AppPreferenceKeys.OldRouteAlphaColor.def as Int

            updateOldRouteColorSample(r,g,b,a)
        }

        // The spinner entries and originallyGroupId are both filled in GroupId order, so a spinner
        // position equals the ordinal used to index the array.
        val groupSpinnerAdapter = ArrayAdapter<String>(
            this, R.layout.spinner_item
        ).let{ adapter ->
            GroupId.values().forEach{
                adapter.add(it.toString())
                // Each group's text comes from a key built from the enum's toString, the same key
                // saveSettings writes to.
                originallyGroupId[it.ordinal] = AppPreferences.get("OriginallyGroupId${it}") as String
            }

            adapter.apply { setDropDownViewResource(R.layout.spinner_dropdown_item) }
        }

        groupIdSpinner = findViewById<Spinner>(R.id.group_id)
        groupIdSpinner.adapter = groupSpinnerAdapter

        groupIdEdit = findViewById<EditText>(R.id.group_id_edit)
        // Shows the text for whatever position the spinner starts on, before any selection event
        // arrives.
        groupIdEdit.setText(originallyGroupId[groupIdSpinner.selectedItemPosition])

        groupIdSpinner.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {

            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // setText fires the TextWatcher, which writes the same text back to the selected
                // slot, so switching groups leaves the array unchanged.
                groupIdEdit.setText(originallyGroupId[position])
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {
                // Do Nothing
            }
        }

        groupIdEdit.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                Log.d("debug","input value : " + s)
                // Every edit is copied into the slot of the currently selected group, so
                // originallyGroupId stays current without a separate commit step.
                originallyGroupId[groupIdSpinner.selectedItemPosition] = s.toString()
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })

        groupIdEdit.onFocusChangeListener = View.OnFocusChangeListener{ v: View?, hasFocus: Boolean ->
            if(!hasFocus){
                // Losing focus hides the soft keyboard; dispatchTouchEvent requests focus for the
                // background on every touch, which is what normally takes focus away from this
                // field.
                inputMethodManager.hideSoftInputFromWindow(v!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }

        // グループIDデフォルトボタン
        val groupIdResetButton = findViewById<Button>(R.id.button_reset)
        groupIdResetButton.setOnClickListener{
            // Resets only the visible group; setText routes the default into originallyGroupId
            // through the TextWatcher.
            groupIdEdit.setText(AppPreferences.getDefaultGroupId(groupIdSpinner.selectedItem.toString()))
        }
        val groupIdAllResetButton = findViewById<Button>(R.id.button_all_reset)
        groupIdAllResetButton.setOnClickListener{
            // The current group is reset through the edit box so the displayed text updates, then
            // every slot, including that one, is overwritten with its default looked up by enum
            // name.
            groupIdEdit.setText(AppPreferences.getDefaultGroupId(groupIdSpinner.selectedItem.toString()))
            GroupId.values().forEach{ id ->
                originallyGroupId[id.ordinal] = AppPreferences.getDefaultGroupId(id.name)
            }
        }

        val defaultGroupIdSpinnerAdapter = ArrayAdapter<String>(
            this, R.layout.spinner_item
        ).let{ adapter ->
            GroupId.values().forEach{id ->
                adapter.add(getGroupIdStringById(id.id))
            }
            adapter.apply { setDropDownViewResource(R.layout.spinner_dropdown_item) }
        }

        defaultGroupIdSpinner = findViewById<Spinner>(R.id.default_group_id_spinner)
        defaultGroupIdSpinner.adapter = defaultGroupIdSpinnerAdapter
        // DefaultGroupID is stored 1-based while spinner positions are 0-based: a stored 3 selects
        // position 2, and saveSettings adds 1 back.
        defaultGroupIdSpinner.setSelection(AppPreferences.get("DefaultGroupID") as Int - 1)

        // グループID書き出しボタン
        val groupIDExportButton = findViewById<Button>(R.id.button_export)
        groupIDExportButton.setOnClickListener {
            exportGroupIDCSV()
        }

        // マニュアルボタン
        val manualButton = findViewById<Button>(R.id.open_manual_button)
        manualButton.setOnClickListener{
            // resolveActivity guards the case where no app can open the URL; the tap then does
            // nothing instead of throwing.
            val intentManual = Intent(Intent.ACTION_VIEW, Uri.parse(resources.getString(R.string.manual_url)))

            if (intentManual.resolveActivity(packageManager) != null){
                startActivity(intentManual)
            }
        }

        // 有料アドオンボタン
        val premiumAddonButton = findViewById<Button>(R.id.premium_addon_button)
        premiumAddonButton.setOnClickListener{
            val intent = Intent(this.applicationContext, BillingActivity::class.java)
            // Request code 1500; onActivityResult checks no request code, so returning from this
            // screen also deletes the export file if present, and onResume re-evaluates ad
            // visibility.
            startActivityForResult(intent, 1500)
        }

        // バージョン表記
        val appVersionText = findViewById<TextView>(R.id.app_version)
        // Reads this app's own package info to show its versionName after the localized prefix.
        val pInfo = this.applicationContext.packageManager.getPackageInfo(applicationContext.packageName,0)
        appVersionText.text = getString(R.string.version) + pInfo.versionName

        // ヘディングアップ
        headingUpSwitch = findViewById(R.id.heading_up_switch)
        headingUpSwitch.isChecked = AppPreferences.get("HeadingUpFlag") as Boolean

        // オールログ自動ロード
        autoLogLoadSwitch = findViewById(R.id.all_log_auto_load_switch)
        autoLogLoadSwitch.isChecked = AppPreferences.get("AllViewAutoLoadFlag") as Boolean

        // オールログ分割数
        allLogPartition = findViewById(R.id.all_log_partition_editText)
        // The partition count is stored as an Int and shown as text, so the field must be parsed
        // back on save.
        allLogPartition.text = toEditable((AppPreferences.get("ShowAllLogPartition") as Int).toString())

        // Enter moves focus to the background, which clears focus here and runs the focus listener
        // below; returning true consumes the key.
        allLogPartition.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                background.requestFocus()
                true
            } else {
                false
            }
        }

        allLogPartition.onFocusChangeListener = View.OnFocusChangeListener{ view: View?, hasFocus: Boolean ->
            if(!hasFocus){
                inputMethodManager.hideSoftInputFromWindow(view!!.windowToken, 0)

                // Non-numeric text, such as an empty field, is replaced by the stored value when
                // focus leaves.
                if(allLogPartition.text.toString().toIntOrNull() == null){
                    allLogPartition.text = toEditable((AppPreferences.get("ShowAllLogPartition") as Int).toString())
                }
            }
        }

        // テーマカラー設定
            themeRadioGroup = findViewById(R.id.theme_radio_group)

            sameAsDeviceRadioButton = findViewById(R.id.same_as_device_radio_button)
            alwaysLightRadioButton = findViewById(R.id.always_light_radio_button)
            alwaysDarkRadioButton = findViewById(R.id.always_dark_radio_button)

            val selectedTheme = AppPreferences.get("ThemeColor") as Int
            // These cases match the AppCompatDelegate night-mode constants that saveSettings
            // stores. Any other stored value is shown as "same as device".
            when(selectedTheme){
                AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM -> sameAsDeviceRadioButton.isChecked = true
                AppCompatDelegate.MODE_NIGHT_NO -> alwaysLightRadioButton.isChecked = true
                AppCompatDelegate.MODE_NIGHT_YES -> alwaysDarkRadioButton.isChecked = true
                else -> sameAsDeviceRadioButton.isChecked = true
            }

    }

    // resume時に広告を表示/非表示
    override fun onResume() {
        super.onResume()
        // checkNoAdsを確認
        if (checkNoAds()) {
            // Checked on every resume, so a change reported by checkNoAds after returning from
            // another screen takes effect without recreating this one.
            adView.visibility = View.GONE
        } else {
            adView.visibility = View.VISIBLE
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // テンポラリファイルの削除
        val groupIdCsv = File(applicationContext.filesDir, groupIdCsvFileName)
        // Runs for every request code; File.delete on a missing file simply returns false.
        groupIdCsv.delete()
    }

    // オプションメニューの生成
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // res/menu/に置いたレイアウトファイルをロードします
        menuInflater.inflate(R.menu.settings, menu)
        return super.onCreateOptionsMenu(menu)
    }

    // メニューアイテムが押されたときの処理
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            // This is the only place settings are saved; the activity then finishes, so edits are
            // committed at most once per visit.
            R.id.saveButton -> {
                saveSettings()
                finish() // アクティビティを終了
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }


    override fun onSupportNavigateUp(): Boolean {
        // Up navigation closes the screen without calling saveSettings, so pending changes are
        // discarded.
        finish() // アクティビティを終了

        return super.onSupportNavigateUp()
    }

    // 記録精度の表示をラジオボタンの値に合わせる
    private fun setRecordingAccuracyValue() {
        // Same infinity cutoff as in onCreate, but the unit comes from the checked radio button
        // instead of the stored preference.
        if (recordingAccuracySeekBar.progress >= 1001){
            recordingAccuracyValue.text = "\u221e"
        } else if (kmmiRadioGroup.checkedRadioButtonId == R.id.km_radio_button) {
            recordingAccuracyValue.text = "${recordingAccuracySeekBar.progress}m"
        } else {
            // getMeterToFeet converts for display only; progress 10 is shown in feet while 10
            // meters is what gets stored.
            recordingAccuracyValue.text = "${getMeterToFeet(recordingAccuracySeekBar.progress.toFloat())}ft"
        }
    }

    // 記録距離フィルタの表示をラジオボタンの値に合わせる
    private fun setRecordingDistanceValue() {
        if (kmmiRadioGroup.checkedRadioButtonId == R.id.km_radio_button) {
            recordingDistanceValue.text = "${recordingDistanceSeekbar.progress}m"
        } else {
            recordingDistanceValue.text = "${getMeterToFeet(recordingDistanceSeekbar.progress.toFloat())}ft"
        }
    }

    // ルートの線色サンプルの背景色を変更
    private fun updateRouteColorSample(r: Int, g: Int, b: Int, a: Int) {
        // Color.argb takes alpha first while callers pass r, g, b, a; each component is expected
        // in 0..255.
        routeColorSample.setBackgroundColor(Color.argb(a, r, g, b))
    }

    // 前回のルートの線色サンプルの背景色を変更
    private fun updateOldRouteColorSample(r: Int, g: Int, b: Int, a: Int) {
        oldRouteColorSample.setBackgroundColor(Color.argb(a, r, g, b))
    }

    // 設定を保存
    private fun saveSettings(){
        // Both filter distances are stored as Float meters whatever unit is displayed.
        AppPreferences.set("MaxHorizontalAccuracy",recordingAccuracySeekBar.progress.toFloat())

        AppPreferences.set("DistanceFilter",recordingDistanceSeekbar.progress.toFloat())

        AppPreferences.set("RecordingInterval",recordingIntervalSeekbar.progress)

        // 現在設定されている色を取得
        val c = GetBackGroundColor(routeColorSample)
        // 色が取得できない場合はデフォルト値を保存
        if (c != 0) {
            // 各色ごとに区分ける
            AppPreferences.set("RouteRedColor" ,(c shr 16) and 0xFF)
            // Worked example for c = 0x80FF4020: red is (c shr 16) and 0xFF = 0xFF, green 0x40,
            // blue 0x20, and alpha (c shr 24) and 0xFF = 0x80; the mask strips the sign bits that
            // shr copies in for a negative Int.
            AppPreferences.set("RouteGreenColor",(c shr 8) and 0xFF)
            AppPreferences.set("RouteBlueColor", c and 0xFF )
            AppPreferences.set("RouteAlphaColor", (c shr 24) and 0xff)
        } else {
            // デフォルトに戻す設定
            AppPreferences.set("RouteRedColor", AppPreferences.AppPreferenceKeys.RouteRedColor.def)
            // A packed value of 0 takes this branch, and all four route components fall back to
            // their key defaults.
            AppPreferences.set("RouteGreenColor", AppPreferences.AppPreferenceKeys.RouteGreenColor.def)
            AppPreferences.set("RouteBlueColor", AppPreferences.AppPreferenceKeys.RouteBlueColor.def)
            AppPreferences.set("RouteAlphaColor", AppPreferences.AppPreferenceKeys.RouteAlphaColor.def)
        }

        // 現在設定されている色を取得
        val oc = GetBackGroundColor(oldRouteColorSample)

        // 色が取得できない場合はデフォルト値を保存
        if (oc != 0){
            // 各色ごとに区分ける
            AppPreferences.set("OldRouteRedColor", (oc shr 16) and 0xff)
            // Same byte unpacking as the route color, applied to the old route sample.
            AppPreferences.set("OldRouteGreenColor", (oc shr 8) and 0xff)
            AppPreferences.set("OldRouteBlueColor", oc and 0xff)
            AppPreferences.set("OldRouteAlphaColor", (oc shr 24) and 0xff)
        } else {
            // デフォルト設定に戻す
            AppPreferences.set("OldRouteRedColor", AppPreferences.AppPreferenceKeys.OldRouteRedColor.def)
            AppPreferences.set("OldRouteGreenColor", AppPreferences.AppPreferenceKeys.OldRouteGreenColor.def)
            AppPreferences.set("OldRouteBlueColor", AppPreferences.AppPreferenceKeys.OldRouteBlueColor.def)
            AppPreferences.set("OldRouteAlphaColor", AppPreferences.AppPreferenceKeys.OldRouteAlphaColor.def)
        }

        // Writes 0 for km and 1 for mile, the values onCreate reads back.
        if (kmmiRadioGroup.checkedRadioButtonId == R.id.km_radio_button) {
            AppPreferences.set(AppPreferences.AppPreferenceKeys.KmMi.name,0) // km
        } else {
            AppPreferences.set(AppPreferences.AppPreferenceKeys.KmMi.name,1) // mile
        }

            // Only stores the night-mode constant; this method does not call AppCompatDelegate to
            // apply it.
            when (themeRadioGroup.checkedRadioButtonId) {
                R.id.same_as_device_radio_button -> {
                    AppPreferences.set("ThemeColor", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
                }
                R.id.always_light_radio_button -> {
                    AppPreferences.set("ThemeColor", AppCompatDelegate.MODE_NIGHT_NO)
                }
                R.id.always_dark_radio_button -> {
                    AppPreferences.set("ThemeColor", AppCompatDelegate.MODE_NIGHT_YES)
                }

                else -> {
                    AppPreferences.set("ThemeColor", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
                }
            }

        // Writes every group's pending text, including groups edited while another group was
        // shown.
        GroupId.values().forEach{
            AppPreferences.set("OriginallyGroupId${it}",originallyGroupId[it.ordinal])
        }

        // Adding 1 turns the 0-based spinner position back into the stored 1-based id.
        AppPreferences.set("DefaultGroupID", defaultGroupIdSpinner.selectedItemPosition + 1)

        AppPreferences.set("HeadingUpFlag", headingUpSwitch.isChecked)

        AppPreferences.set("AllViewAutoLoadFlag", autoLogLoadSwitch.isChecked)

        val partition = allLogPartition.text.toString()
        // An unparseable partition leaves the stored value untouched; the focus listener has
        // usually restored the field already.
        if(partition.toIntOrNull() != null){
            AppPreferences.set("ShowAllLogPartition", partition.toInt())
        }
    }

    /**
     * Writes all group texts as one CSV row with no trailing newline, each field quoted with
     * embedded quotes doubled, so a"b and c become "a""b","c"; then offers the file through a
     * share chooser.
     */
    private fun exportGroupIDCSV() {
        val groupIdCsv = File(applicationContext.filesDir, groupIdCsvFileName)
        // use closes the writer, and with it the FileOutputStream, before the file is shared; each
        // export overwrites the previous file.
        OutputStreamWriter(
            FileOutputStream(groupIdCsv), "UTF-8"
        ).use { writer ->
            GroupId.values().forEach { id ->
                val strItem = "\"" + originallyGroupId[id.ordinal].replace("\"", "\"\"") + "\""
                writer.write(strItem)
                // A comma follows every field except the one with the last ordinal.
                if (id.ordinal < GroupId.values().size - 1) {
                    writer.write(",")
                }
            }
        }

        // The authority is the package name plus .fileprovider; getUriForFile throws unless a
        // FileProvider is configured with that authority and a path covering the files directory.
        val groupIdCsvUri: Uri = FileProvider.getUriForFile(
            applicationContext,
            applicationContext.packageName + ".fileprovider",
            groupIdCsv
        )

        val groupIdShareIntent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_STREAM, groupIdCsvUri)
            type = "text/csv"
            // Grants the receiving app read access to this content URI, since it cannot read the
            // private files directory otherwise.
            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        }
        // Request code 1000; when the chooser returns, onActivityResult deletes the temporary
        // file.
        startActivityForResult(
            Intent.createChooser(groupIdShareIntent, null), 1000
        )
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Runs before normal dispatch on every touch, pulling focus off the edit fields so their
        // listeners hide the keyboard and validate input.
        background.requestFocus()

        return super.dispatchTouchEvent(ev)
    }

    /**
     * Repaints the sample that matches the dialog id and ignores unknown ids; only the view
     * changes until saveSettings persists it.
     */
    override fun onColorSelected(dialogId: Int, color: Int) {
        if (dialogId == ROUTECOLOR_DIALOG_ID) {
            routeColorSample.setBackgroundColor(color)
        } else if (dialogId == OLDROUTECOLOR_DIALOG_ID) {
            oldRouteColorSample.setBackgroundColor(color)
        }
    }

    /**
     * No action is needed when a picker closes without a pick, because the sample keeps its
     * previous color.
     */
    override fun onDialogDismissed(dialogId: Int) {
        // do nothing
    }
}
