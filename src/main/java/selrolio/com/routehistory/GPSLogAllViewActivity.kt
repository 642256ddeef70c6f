/*
 * Draws stored GPS logs together on one Google Map as colored polylines, with optional waypoint
 * markers and labels for total distance and time. Logs are read on worker threads, either through
 * loadGPSLogs (all logs or search results) or through loadSelectedGPSLogs (logs picked in the
 * selection panel). Both loaders fill gpsLogs, logIdList and waypoints, then the main thread calls
 * setupMap through handler to redraw. setupMap needs the map from onMapReady and a finished
 * layout, so a one-shot global layout listener sets isRunGlobalLayoutListener, and an early
 * auto-load redraws only once that flag is set. A search panel, a selection panel and a share
 * action that saves a map snapshot as a JPEG sit on top of this flow.
 */
package selrolio.com.routehistory

import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import selrolio.com.routehistory.CustomView.LogSearch
import selrolio.com.routehistory.CustomView.LogSelect
import selrolio.com.routehistory.Dialog.SelectTagDialog
import selrolio.com.routehistory.Dialog.TagItemDecoration
import selrolio.com.routehistory.Extension.*
import selrolio.com.routehistory.adapter.SelectGPSLogListData
import selrolio.com.routehistory.adapter.SelectLogRecyclerViewAdapter
import selrolio.com.routehistory.adapter.TagsRecyclerViewAdapter
import selrolio.com.routehistory.data.AllViewGPSLog
import selrolio.com.routehistory.data.GPSLogIdAndLineColor
import selrolio.com.routehistory.data.LocationData
import selrolio.com.routehistory.data.TagInfo
import selrolio.com.routehistory.data.db.AppDatabase
import selrolio.com.routehistory.functions.*
import selrolio.com.routehistory.global.*

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions

import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.io.Serializable
import java.time.LocalDate
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlin.concurrent.thread

//データベースのすべてのGPSログを表示

class GPSLogAllViewActivity : AppCompatActivity(), OnMapReadyCallback, SelectTagDialog.NoticeDialogListener {

    /**
     * Intent extra key under which logIdList is handed to GPSLoggerActivity, and the name of the
     * snapshot file in filesDir; the same file is overwritten on every share and deleted when the
     * chooser returns.
     */
    companion object {
        const val EXTRA_DATA_OLDLOGIDLIST = "selrolio.com.routehistory.oldlogsid"
        const val IMG_FILE_NAME = "share.jpg"
    }

    lateinit var viewManager: RecyclerView.LayoutManager
    lateinit var viewAdapter: SelectLogRecyclerViewAdapter
    lateinit var recyclerView: RecyclerView
    lateinit var inputMethodManager: InputMethodManager
    lateinit var mapFragment: SupportMapFragment
    /**
     * Assigned only in onMapReady; drawing code and map buttons check this::map.isInitialized
     * first, because loads and clicks can happen before the map is ready.
     */
    protected lateinit var map: GoogleMap
    lateinit var adView: AdView
    lateinit var logSelectView: LogSelect
    lateinit var logSearchView: LogSearch
    lateinit var distanceLabel: TextView
    lateinit var timeLabel: TextView
    lateinit var searchStart: TextView
    lateinit var searchEnd: TextView
    lateinit var searchGroup: Spinner
    lateinit var searchDayofweek: Spinner
    lateinit var buttonClose: Button
    lateinit var buttonClear: Button
    lateinit var buttonSearch: Button
    lateinit var selectedTagsViewAdapter: TagsRecyclerViewAdapter
    lateinit var searchProgressBar: ProgressBar
    lateinit var autoLogLoadSwitch: Switch
    lateinit var allLogPartition: EditText
    lateinit var waypointButton: ImageView
    /**
     * Set while a loader thread rebuilds waypoints and logIdList; a second load started meanwhile
     * does nothing at all, and setWaypoint draws nothing until the flag is false again.
     */
    var isLoadGPSLog = false //ロード中か
    lateinit var database: AppDatabase
    /**
     * Lines currently on the map, kept so that setupMap can remove them before it draws again.
     */
    var polylines = ArrayList<Polyline>()
    /**
     * Logs to draw; null until the first load finishes, and while it is null setupMap draws no
     * lines and shows zero totals.
     */
    var gpsLogs : List<AllViewGPSLog>? = null
    /**
     * IDs of the logs actually loaded after filtering; the add menu item passes this list to
     * GPSLoggerActivity.
     */
    var logIdList = ArrayList<String>()
    /**
     * Distance and time are totals that setupMap resets and sums again over gpsLogs on every
     * redraw.
     */
    var distance = 0F
    var time: Long = 0
    lateinit var background: ConstraintLayout
    /**
     * Waypoints of the loaded logs; each marker stays null until setWaypoint adds it to the map.
     */
    var waypoints = ArrayList<WayPointDataAllView>()
    /**
     * Toggled by the waypoint button and applied to every marker, both existing and new.
     */
    var waypointVisibility : Boolean = false

    //マップ範囲取得用
    var minLatitude = 9999.0
    /**
     * The start values lie outside every valid coordinate, so the first point sets both min and
     * max; if no point is seen they stay out of range and setupMap clamps them to the whole world.
     */
    var minLongitude = 9999.0
    var maxLatitude = -9999.0
    var maxLongitude = -9999.0
    /**
     * Padding in pixels around the fitted bounds; setupMap sets it to 0 when the map view is not
     * larger than twice this value, and it then stays 0 for later redraws.
     */
    var boundsPadding = 50

    /**
     * Created on the main thread along with the activity, so posted blocks run on the UI thread;
     * the loader threads use it for every view and map change.
     */
    val handler = Handler()

    /**
     * Set only after the first global layout that follows onMapReady; the auto-load in onCreate
     * redraws only when this is already true, because otherwise the listener's own setupMap call
     * picks up the loaded logs.
     */
    var isRunGlobalLayoutListener = false //map設定の重複回避フラグ
    /**
     * Tags chosen in SelectTagDialog; the same list object backs selectedTagsViewAdapter, so it is
     * only ever changed in place.
     */
    var searchSelectedTags = ArrayList<TagInfo>()
    /**
     * Rows of the selection panel, filled by updateList; the positions reported by viewAdapter
     * index into this list.
     */
    var selectGPSLogList = ArrayList<SelectGPSLogListData>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //変数初期化
        database = AppDatabase.getInstance(applicationContext)!!

        //自動読み込みオンの場合先に読み込み
        if (AppPreferences["AllViewAutoLoadFlag"] as Boolean) {
            // The load starts before setContentView, so loadGPSLogs guards its views with
            // isInitialized checks; searchDayofweek is either not yet set or still at position 0,
            // so no day-of-week filter applies to this load.
            thread {
                val logs = database.gpsLogDao().getAllId()
                loadGPSLogs(logs)
                // If the map and layout are already set up, redraw now; if not, the global layout
                // listener calls setupMap later and draws gpsLogs then.
                handler.post {
                    if (isRunGlobalLayoutListener) {
                        //既にmapの設定が完了していたらもう一度実行
                        setupMap()
                    }
                }
            }
        }

        setContentView(R.layout.activity_gpsallview)

        // フォーカスのレイアウトを取得
        background = findViewById(R.id.background)

        // InputMethodManager
        inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        // AdMob
        adView = findViewById(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)

        // 各種Viewの取得
        distanceLabel = findViewById(R.id.distance_label)
        timeLabel = findViewById(R.id.time_label)
        logSearchView = findViewById(R.id.log_search)
        searchStart = logSearchView.findViewById(R.id.search_start)
        // Both date fields open a picker that writes year-month-day text, and exeSearch parses
        // that text back with the yyyy-MM-dd pattern.
        searchStart.setOnClickListener { v: View ->
            showDatePicker(v as TextView)
        }
        searchEnd = logSearchView.findViewById(R.id.search_end)
        searchEnd.setOnClickListener { v: View ->
            showDatePicker(v as TextView)
        }

        //group選択設定
        val searchGroupAdapter = ArrayAdapter<String>(
                this,
                R.layout.spinner_item
        )
        // Index 0 is an empty entry meaning no group filter, so spinner position 1 maps to the
        // first GroupId value; exeSearch passes the position itself as the group.
        searchGroupAdapter.add("")
        for (id in GroupId.values()) {
            searchGroupAdapter.add(getGroupIdStringById(id.id))
        }
        searchGroupAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item)
        searchGroup = logSearchView.findViewById(R.id.search_group)
        searchGroup.adapter = searchGroupAdapter

        //曜日選択設定
        val searchDayofweekAdapter = ArrayAdapter<String>(
                this,
                R.layout.spinner_item
        )
        // Position 0 is blank for no filter, and positions 1 to 7 run Sunday to Saturday, matching
        // Calendar.DAY_OF_WEEK where SUNDAY is 1; loadGPSLogs compares the position directly with
        // that value.
        searchDayofweekAdapter.addAll("",
                resources.getString(R.string.sun),
                resources.getString(R.string.mon),
                resources.getString(R.string.tue),
                resources.getString(R.string.wed),
                resources.getString(R.string.thu),
                resources.getString(R.string.fri),
                resources.getString(R.string.sat))
        searchDayofweekAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item)
        searchDayofweek = logSearchView.findViewById(R.id.search_dayofweek)
        searchDayofweek.adapter = searchDayofweekAdapter

        //タグの選択
        val searchSelectTagButton: Button = logSearchView.findViewById(R.id.search_select_tag)
        // The dialog receives the current selection as its argument, and the chosen tags come back
        // through onSelectTagDialogPositiveClick.
        searchSelectTagButton.setOnClickListener { v: View ->
                val dialog = SelectTagDialog()
                val bundle = Bundle()
                bundle.putSerializable(SelectTagDialog.TAGDATA,searchSelectedTags)
                dialog.arguments = bundle
                dialog.show(supportFragmentManager,"edit_tag")

        }

        // The adapter shares searchSelectedTags, so changing that list and calling
        // notifyDataSetChanged is enough to refresh the shown tags.
        selectedTagsViewAdapter = TagsRecyclerViewAdapter(searchSelectedTags)
        val selectedTagsRecyclerView : RecyclerView = logSearchView.findViewById(R.id.search_selected_tag_list)
        val hLayoutManager = LinearLayoutManager(applicationContext, RecyclerView.HORIZONTAL, false)
        selectedTagsRecyclerView.layoutManager = hLayoutManager
        selectedTagsRecyclerView.adapter = selectedTagsViewAdapter

        selectedTagsRecyclerView.addItemDecoration(TagItemDecoration())

        buttonClose = logSearchView.findViewById(R.id.button_close)
        buttonClose.setOnClickListener { v: View -> logSearchView.visibility = View.GONE  }
        buttonClear = logSearchView.findViewById(R.id.button_clear)
        buttonClear.setOnClickListener { v: View -> clearSearchInfo()  }
        buttonSearch = logSearchView.findViewById(R.id.button_search)
        // Search loads on a worker thread and redraws the map when done; close only hides the
        // panel, and clear only resets the fields.
        buttonSearch.setOnClickListener { v: View -> exeSearch()  }
        autoLogLoadSwitch = logSearchView.findViewById(R.id.all_log_auto_load_switch)
        autoLogLoadSwitch.isChecked = AppPreferences["AllViewAutoLoadFlag"] as Boolean
        // Only stored here; onCreate reads the flag, so the change takes effect the next time this
        // screen is created.
        autoLogLoadSwitch.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
            AppPreferences["AllViewAutoLoadFlag"] = autoLogLoadSwitch.isChecked
        }

        // 全体表示で表示しないログの割合の設定
        allLogPartition = logSearchView.findViewById(R.id.all_log_partition_editText)
        allLogPartition.text = (AppPreferences["ShowAllLogPartition"] as Int).toString().toEditable()
        // Enter moves focus to the background view, which fires the focus listener below and saves
        // the value; returning true consumes the key.
        allLogPartition.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                // フォーカスを外す
                background.requestFocus()
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }
        allLogPartition.setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                //キーボードを閉じる
                inputMethodManager.hideSoftInputFromWindow(v.windowToken, InputMethodManager.RESULT_UNCHANGED_SHOWN)
                // On focus loss, text that parses as an Int is saved, and anything else restores
                // the stored value; typing abc brings back the old number, while typing 3 stores
                // 3.
                val text = allLogPartition.text.toString()
                if (text.toIntOrNull() != null) {
                    AppPreferences.set("ShowAllLogPartition", text.toInt(), true)
                }
                else {
                    allLogPartition.text = (AppPreferences["ShowAllLogPartition"] as Int).toString().toEditable()
                }
            }
        }

        // ツールバーを追加
        setSupportActionBar(findViewById(R.id.my_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        //ロードのプログレスバー
        searchProgressBar = findViewById(R.id.search_progressBar)

        logSelectView = findViewById(R.id.log_select)

        // レイアウトマネージャーを使用します(LinearLayoutManager)
        viewManager = LinearLayoutManager(this)

        // アダプタ
        viewAdapter = SelectLogRecyclerViewAdapter(selectGPSLogList)

        // recyclerview
        recyclerView = logSelectView.findViewById<RecyclerView>(R.id.gps_log_list).apply {
            // 変更でRecyclerViewのサイズが変わる場合の設定
            setHasFixedSize(false)

            // use a linear layout manager
            layoutManager = viewManager

            // specify an viewAdapter
            adapter = viewAdapter

        }

        // 罫線(ItemDecoration)を追加
        val itemDecoration = DividerItemDecoration(this, LinearLayoutManager.VERTICAL)
        recyclerView.addItemDecoration(itemDecoration)

        // ボタンイベント
        // 選択終了
        logSelectView.findViewById<Button>(R.id.show_button).setOnClickListener {
            //表示切り替え
            changeLogSelectViewVisibility()

            // Selected positions are turned into id and color pairs on the main thread before the
            // worker starts, so the loader never touches the adapter.
            val selectedPositions = viewAdapter.getSelectedItemPositions()
            val selectedItems = ArrayList<GPSLogIdAndLineColor>()
            for (position in selectedPositions) selectedItems.add(GPSLogIdAndLineColor(selectGPSLogList[position].id,selectGPSLogList[position].lineColor))
            // Loads off the main thread, then redraws on it through handler; if a load is already
            // running, loadSelectedGPSLogs returns at once and the current gpsLogs is redrawn.
            thread {
                loadSelectedGPSLogs(selectedItems)
                handler.post {
                    setupMap()
                }
            }
        }

        // 全選択
        logSelectView.findViewById<Button>(R.id.all_select_button).setOnClickListener {
            // The adapter keeps the selection state, so every row must rebind to show the new
            // checks.
            viewAdapter.allSelectItem()
            viewAdapter.notifyDataSetChanged()
        }
        // 選択解除
        logSelectView.findViewById<Button>(R.id.none_button).setOnClickListener {
            viewAdapter.selectedItemClear()
            viewAdapter.notifyDataSetChanged()
        }

        // The selection list is filled only with the premium add-on, and updateList blocks until
        // the list is complete.
        if (checkPremiumAddon())
        {
            updateList()
        }

        // マップを準備してくれてOnMapReadyコールバックを呼ぶ
        mapFragment =
            supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)

        //マップタイプの変更
        findViewById<ImageView>(R.id.maptype_change).setOnClickListener {
            // Ignored until onMapReady has assigned map.
            if(this::map.isInitialized){
                ChangeMapType(map)
                changeMapTextColor()
            }
        }

        //ウェイポイントの表示
        waypointButton = findViewById(R.id.set_waypoint)
        waypointButton.setOnClickListener {
            if (this::map.isInitialized) {
                waypointVisibility = !waypointVisibility
                setWaypoint()
            }
        }
    }
    override fun onResume() {
        super.onResume()

        // Checked on every resume, so a change to the no-ads state shows when the user returns to
        // this screen.
        if (checkNoAds()) {
            // AdMob停止
            adView.visibility = View.GONE
        }else{
            // AdMob再開
            adView.visibility = View.VISIBLE
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.all_logview_menu, menu)

        // menu の items に対して一気にやる。
        val n = menu!!.size()
        for (i in 0 until n) {
            // i 番目の menu の描画設定
            val item = menu.getItem(i)
            val drawable = item.icon
            if (drawable != null) {
                // mutate は実態が共有されないようにするおまじない
                drawable.mutate()
                drawable.setTint(ContextCompat.getColor(this, R.color.textColorPrimary))
            }

            // The select item is made visible here only when checkPremiumAddon returns true;
            // otherwise the visibility set in the menu resource stays.
            if (menu.getItem(i).itemId == R.id.selectButton) {
                if (checkPremiumAddon()) menu.getItem(i).isVisible = true
            }
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.addButton -> {
                //ログ追加画面にジャンプ
                val intent = Intent(applicationContext, GPSLoggerActivity::class.java)
                //GPSロギング画面に既存のログリストを送る
                intent.putExtra(EXTRA_DATA_OLDLOGIDLIST, logIdList as Serializable)
                startActivityForResult(intent, 1000)
            }
            R.id.searchButton -> {
                // Opening search first closes the selection panel, and opening selection in turn
                // hides search, so at most one panel shows.
                if (logSearchView.visibility == View.GONE) {
                    //検索と選択の表示が重なるのを回避
                    if(logSelectView.visibility == View.VISIBLE) changeLogSelectViewVisibility()
                    logSearchView.visibility = View.VISIBLE
                } else {
                    logSearchView.visibility = View.GONE
                }
                // Only this branch returns true directly; the other items fall through to super.
                return true
            }
            // Rows are refreshed before the panel is shown, because updateList filled the list on
            // a worker thread without notifying the adapter.
            R.id.selectButton -> {
                viewAdapter.notifyDataSetChanged()
                //表示切り替え
                changeLogSelectViewVisibility()
            }
            R.id.shareButton -> {
                val items = arrayOf<CharSequence>(resources.getString(R.string.sns_share))

                // The dialog has one share entry, matched by its text, plus a cancel button.
                AlertDialog.Builder(this)
                    .setTitle(resources.getString(R.string.share_dialog_title))
                    .setItems(items) { dialog, which ->
                        if (items[which] == resources.getString(R.string.sns_share)) {
                            shareSNS()
                        }
                    }
                    .setNegativeButton(
                        resources.getString(R.string.cancel)
                    ) { dialog, which -> // 「キャンセル」ボタン押したときの処理
                        dialog.cancel()
                    }
                    .show()
            }
        }

        return super.onOptionsItemSelected(item)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        //共有を終えたタイミングで画像を削除
        if (requestCode == 1500) {
            // 1500 is the request code that shareSNS gives the chooser, so the snapshot file is
            // removed once the chooser returns, whatever its result.
            val imgFile = File(applicationContext.filesDir, IMG_FILE_NAME)
            imgFile.delete()
        }
    }

    /**
     * 地図の用意ができたときに呼び出される
     */
    override fun onMapReady(googleMap: GoogleMap) {
        // From here on, the isInitialized checks on map pass.
        map = googleMap

        //ダークモード
        // The dark or light map style is chosen once, when the map is ready.
        if(checkDarkMode(application)) map.setMapStyle(MapStyleOptions.loadRawResourceStyle( this, R.raw.map_style_dark))
        else map.setMapStyle(MapStyleOptions.loadRawResourceStyle( this, R.raw.map_style))
        // Indoor maps are turned off for this view.
        map.isIndoorEnabled = false

        // 最後にいた場所
        val lat = (AppPreferences["LastLocationLatitude"] as String).toDouble()
        // The last location is stored as text and parsed here; the camera starts there until
        // setupMap fits it to the drawn logs.
        val lng = (AppPreferences["LastLocationLongitude"] as String).toDouble()
        map.moveCamera(CameraUpdateFactory.newLatLng(LatLng(lat, lng)))

        //マップタイプの設定ロード
        map.mapType = AppPreferences["MapType"] as Int
        changeMapTextColor()

        // 描画終了を検知
        val viewTreeObserver = window.decorView.viewTreeObserver
        // newLatLngBounds with padding needs a map view that has a size, so the first draw waits
        // for a global layout; the listener removes itself so it runs only once.
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                window.decorView.viewTreeObserver
                    .removeOnGlobalLayoutListener(this)

                isRunGlobalLayoutListener = true //setup実行フラグ

                //マップの描画を始める
                setupMap()
            }
        })
    }

    /**
     * マップに地図を描画する
     */
    fun setupMap(){
        //マップが初期化されていないならreturn
        if(!this::map.isInitialized) return

        // 線をすべて消す
        for (polyline in polylines){
            // Old lines are removed before redrawing, so repeated calls never stack copies.
            polyline.remove()
        }
        polylines.clear()

        // Resets the bounds to the out-of-range start values before the points are scanned.
        minLatitude = 9999.0
        minLongitude = 9999.0
        maxLatitude  = -9999.0
        maxLongitude  = -9999.0

        //総距離と総時間をクリア
        distance = 0F
        time = 0

        //描画
        gpsLogs?.let{ logs : List<AllViewGPSLog> ->
            if (logs.isNotEmpty()) {
                // Line width comes from preferences and is the same for every log.
                val width = AppPreferences["RouteWidth"] as Float
                for (logInfo in logs) {
                    //線を追加してから座標を設定する
                    polylines.add(map.addPolyline(PolylineOptions().width(width).color(LineColors.getLineColor(logInfo.lineColor)).geodesic(false)))
                    // Each log first gets an empty line in its own color; points returns a copy of
                    // the vertices, so the path is built in that copy and written back below.
                    val points = polylines.last().points
                    for (i in 0..logInfo.locations.size - 1) {
                        points.add(LatLng(logInfo.locations[i].latitude, logInfo.locations[i].longitude))
                        //最大値、最小値を取得
                        setLatLngMinMax(logInfo.locations[i].latitude, logInfo.locations[i].longitude)
                    }

                    //距離と時間の合計を取得
                    time += logInfo.gpslog?.time ?: 0
                    // A log whose gpslog is null adds nothing to either total.
                    distance += logInfo.gpslog?.distance ?: 0F

                    // Writing the list back is what actually puts the vertices on the line.
                    polylines.last().points = points
                }

                //マップにフィットする際聴ようのデータ調整
                if(mapFragment.view?.width?:0>boundsPadding*2&&mapFragment.view?.height?:0>boundsPadding*2){
                    //画面の端にパディングとってても小さい場合にはパディング無効
                }
                else{
                    // Reached when the view width or height is at most twice the padding, for
                    // example a view 90 px wide with padding 50, which needs more than 100; a
                    // missing view counts as 0.
                    boundsPadding = 0
                }
                Log.d("debug", "padding:$boundsPadding")

                //マップ範囲外の場合は補正 これがないと範囲外の場合にエラーで落ちてしまう
                if(minLatitude < -90 || 90 < minLatitude){
                    // Reached when no point changed the starting value, or when a stored
                    // coordinate is out of range; with no points at all, the four checks give the
                    // box from -90,-180 to 90,180, which is the whole world.
                    minLatitude = -90.0
                }
                if(maxLatitude < -90 || 90 < maxLatitude){
                    maxLatitude = 90.0
                }
                if(minLongitude < -180 || 180 < minLongitude){
                    minLongitude = -180.0
                }
                if(maxLongitude < -180 || 180 < maxLongitude){
                    maxLongitude = 180.0
                }

                // Fits the camera to the box around all points, using the chosen padding.
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(LatLngBounds(LatLng(minLatitude, minLongitude), LatLng(maxLatitude, maxLongitude)), boundsPadding))
            }
        }

        // Waypoints are handled on every redraw, even when gpsLogs is null or empty, and the
        // labels always show the newly summed totals.
        setWaypoint()

        //距離と時間を表示
        distanceLabel.text = getDistanceString(distance)
        timeLabel.text = getHHmmssString(time)
    }
    /**
     * Widens the box to include one point; with a min latitude of 35.2 and a point at 35.1, the
     * min becomes 35.1, and the max changes only if the point exceeds it.
     */
    private fun setLatLngMinMax(lat: Double, lng: Double){
        if(minLatitude>lat)minLatitude=lat
        if(maxLatitude<lat)maxLatitude=lat
        if(minLongitude>lng)minLongitude=lng
        if(maxLongitude<lng)maxLongitude=lng
    }
    private fun setWaypoint(){
        // While a loader rebuilds waypoints on another thread nothing is drawn; the setupMap call
        // after the load runs this again.
        if(isLoadGPSLog) return
        if(!this::map.isInitialized) return
        for(point in waypoints){
            // Existing markers only change visibility, while new ones are created once and kept in
            // point.marker, so toggling never adds duplicates.
            if(point.marker != null){
                point.marker?.isVisible = waypointVisibility
            }
            else{
                //addMarker呼ばないとマーカーを挿入しないのでgetになる => addMarker行う
                val red = AppPreferences["RouteRedColor"] as Int
                val green = AppPreferences["RouteGreenColor"] as Int
                val blue = AppPreferences["RouteBlueColor"] as Int
                // The marker is created with the current visibility and its hue from
                // point.colorHUE, so a hidden marker already exists and only needs isVisible
                // changed later.
                point.marker = map.addMarker(
                        MarkerOptions()
                                .position(LatLng(point.waypoint.location.latitude, point.waypoint.location.longitude))
                                .title(point.waypoint.name)
                                .snippet(point.waypoint.description)
                                .visible(waypointVisibility)
                                .icon(BitmapDescriptorFactory.defaultMarker(point.colorHUE))
                )
            }
        }
        // The button is dimmed to half alpha while waypoints are hidden.
        if(waypointVisibility) waypointButton.alpha = 1.0f
        else waypointButton.alpha = 0.5f
    }

    override fun onSupportNavigateUp(): Boolean {
        //一つ前の画面に戻る
        finish()
        return super.onSupportNavigateUp()
    }

    /**
     * DatePickerを表示する
     */
    private fun showDatePicker(input: TextView) {
        //日付を決めるpickerを表示はapiバージョンで場合分け
        val y: Int
        val m: Int
        val d: Int
        // Both branches give today's date, and the month is made zero-based because
        // DatePickerDialog counts January as 0.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            //api 25以下
            //現在日時をカレンダーで取得
            y = getSimpleDateFormat("yyyy").format(Date(System.currentTimeMillis())).toInt()
            m = getSimpleDateFormat("M").format(Date(System.currentTimeMillis())).toInt() - 1
            d = getSimpleDateFormat("d").format(Date(System.currentTimeMillis())).toInt()
        } else {
            //api 26以上
            //現在日時を取得
            y = LocalDate.now().year
            m = LocalDate.now().monthValue - 1
            d = LocalDate.now().dayOfMonth
        }
        Log.d("debug", "y:$y m:$m d:$d")
        // The listener adds 1 back to the month and writes no leading zeros.
        val dpd = DatePickerDialog(this, DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth -> input.text = "$year-${monthOfYear+1}-$dayOfMonth" }, y, m, d)
        // The start picker cannot go past the chosen end day, and the end picker cannot go before
        // the chosen start day; a date that doesn't parse gives a bound of 0.
        if(input.id == R.id.search_start && searchEnd.text != "") dpd.datePicker.maxDate = getStringToDate(searchEnd.text.toString(),"yyyy-MM-dd")?.time ?: 0
        else if(input.id == R.id.search_end && searchStart.text != "") dpd.datePicker.minDate = getStringToDate(searchStart.text.toString(),"yyyy-MM-dd")?.time ?: 0
        dpd.show()
    }

    /**
     * 指定されたIDのログに含まれるGPSログ情報を読み込む
     */
    private fun loadGPSLogs(logs : List<String>) {

        val loadedGPSLog = ArrayList<AllViewGPSLog>()
        // One locations buffer is reused for every log and cleared for each one, which is why each
        // stored log gets a clone of it.
        val locations = ArrayList<LocationData>()
        val cal: Calendar = Calendar.getInstance()
        // If a load is already running, the call does nothing and gpsLogs keeps whatever the
        // running load sets.
        if (!isLoadGPSLog) {
            isLoadGPSLog = true

            //マーカーの削除
            for (point in waypoints) {
                // Removal is posted to the main thread; the posted block holds its own point, so
                // clearing the list right after still leaves the marker to remove.
                handler.post {
                    point.marker?.remove()
                }
            }
            waypoints.clear()
            logIdList.clear()

            // プログレスバー表示の初期化
            handler.post {
                if (this::searchProgressBar.isInitialized) {
                    //searchProgressBar可視化
                    searchProgressBar.visibility = View.VISIBLE
                    searchProgressBar.max = 100
                    searchProgressBar.progress = 0
                }
            }
            if (logs.isNotEmpty()) {

            //デバッグログ用
            var processTime: Long = System.currentTimeMillis()

            // GPSログを表示する
            val partition = AppPreferences["ShowAllLogPartition"] as Int
            for (logId in logs) {
                // The log being recorded, if any, is skipped, so it is neither drawn nor added to
                // logIdList.
                if(LocationManagerService.nowRecordingUUID != logId){

                    //まとめて取得
                    val locationsSize = database.gpsLogDao().getGPSLocationsMaxNoById(logId) + 1
                    locations.clear()
                    // Locations load in pages of Constants.loadLocationDataInterval rows, and the
                    // inclusive bound also fetches a last partial page; with an interval of 1000
                    // and a highest number of 2499, locationsSize is 2500 and pages start at
                    // offsets 0, 1000 and 2000.
                    for (i in 0 .. locationsSize / Constants.loadLocationDataInterval) {
                        // With a partition above 1, the query that takes the partition value is
                        // used; otherwise each page is read with the plain limit and offset query.
                        if (partition > 1) {
                            locations.addAll(database.gpsLogDao().getGPSLocationByIdNoSkipLimitOffset(logId,partition, Constants.loadLocationDataInterval , Constants.loadLocationDataInterval * i))
                        } else {
                            locations.addAll(database.gpsLogDao().getGPSLocationByIdLimitOffset(logId, Constants.loadLocationDataInterval, Constants.loadLocationDataInterval * i))
                        }
                    }

                    //曜日の合致も見る
                    if(::searchDayofweek.isInitialized && searchDayofweek.selectedItemPosition > 0){
                        // A log with no points has no day to match, so it is left out.
                        cal.timeInMillis = locations.firstOrNull()?.time ?: continue
                        // The day of the first point's time, in the device calendar, must equal
                        // the spinner position; position 2 (Monday) matches Calendar.MONDAY, which
                        // is 2.
                        if(cal.get(Calendar.DAY_OF_WEEK) == searchDayofweek.selectedItemPosition){
                            loadedGPSLog.add(
                                    AllViewGPSLog(
                                            database.gpsLogDao().getListGPSLogNoMemoById(logId),
                                            locations.clone() as ArrayList<LocationData>,
                                            0
                                    )
                            )
                            logIdList.add(logId)
                        }
                    }
                    else{
                        // Without a day filter, every log that isn't being recorded is kept, and
                        // all logs from this loader use color index 0.
                        loadedGPSLog.add(
                            AllViewGPSLog(
                                database.gpsLogDao().getListGPSLogNoMemoById(logId),
                                locations.clone() as ArrayList<LocationData>,
                                0
                            )
                        )
                        logIdList.add(logId)
                    }

                    // プログレスバーの表示
                    handler.post {
                        // Progress is 100 divided by the log count, times the log's index, so 4
                        // logs give 0, 25, 50 and 75; with more than 100 logs the integer division
                        // gives 0 and the bar stays at 0.
                        val partUnit = 100 / logs.size
                        if (this::searchProgressBar.isInitialized) {
                            searchProgressBar.progress = partUnit * logs.indexOf(logId)
                        }
                    }
                }

            }

            //時間計測
            val difftime = System.currentTimeMillis() - processTime
            Log.d("debugPerformance", "process time $difftime")
        }

            //ウェイポイント挿入
            for (id in logIdList) {
                for (point in database.gpsLogDao().getWaypointsById(id)) {
                    waypoints.add(WayPointDataAllView(point,null,LineColors.getLineColorHUE(0)))
                }
            }
            // gpsLogs is replaced only after the whole list is built; an empty ID list gives an
            // empty list, so setupMap then clears the lines and shows zero totals.
            gpsLogs = loadedGPSLog
            isLoadGPSLog = false

            // プログレスバーのリセット
            handler.post {
                if (this::searchProgressBar.isInitialized) searchProgressBar.visibility = View.GONE
            }
        }
    }

    /**
     * 指定されたIDのログに含まれるGPSログ情報を読み込む
     */
    fun loadSelectedGPSLogs(logs: ArrayList<GPSLogIdAndLineColor>){

        val loadedGPSLog = ArrayList<AllViewGPSLog>()
        val locations = ArrayList<LocationData>()
        // Follows the same flow as loadGPSLogs, but every given ID is loaded with no recording or
        // day-of-week check, and each log keeps its chosen color for both its line and its
        // waypoint hue.
        if (!isLoadGPSLog) {
            isLoadGPSLog = true

            //マーカーの削除
            for (point in waypoints) {
                handler.post {
                    point.marker?.remove()
                }
            }
            waypoints.clear()
            logIdList.clear()

            // プログレスバー表示の初期化
            handler.post {
                if (this::searchProgressBar.isInitialized) {
                    //searchProgressBar可視化
                    searchProgressBar.visibility = View.VISIBLE
                    searchProgressBar.max = 100
                    searchProgressBar.progress = 0
                }
            }
            if (logs.isNotEmpty()) {

                // GPSログを表示する
                val partition = AppPreferences["ShowAllLogPartition"] as Int
                for (logInfo in logs) {

                    //まとめて取得
                    val locationsSize = database.gpsLogDao().getGPSLocationsMaxNoById(logInfo.id) + 1
                    locations.clear()
                    for (i in 0 .. locationsSize / Constants.loadLocationDataInterval) {
                        if (partition > 1) {
                            locations.addAll(database.gpsLogDao().getGPSLocationByIdNoSkipLimitOffset(logInfo.id,partition, Constants.loadLocationDataInterval , Constants.loadLocationDataInterval * i))
                        } else {
                            locations.addAll(database.gpsLogDao().getGPSLocationByIdLimitOffset(logInfo.id, Constants.loadLocationDataInterval, Constants.loadLocationDataInterval * i))
                        }
                    }

                    loadedGPSLog.add(
                        AllViewGPSLog(
                            database.gpsLogDao().getListGPSLogNoMemoById(logInfo.id),
                            locations.clone() as ArrayList<LocationData>,
                            logInfo.lineColor
                        )
                    )

                    //ウェイポイント読み込み
                    //ウェイポイント挿入
                    for (point in database.gpsLogDao().getWaypointsById(logInfo.id)) {
                        waypoints.add(WayPointDataAllView(point,null,LineColors.getLineColorHUE(logInfo.lineColor)))
                    }

                    // プログレスバーの表示
                    handler.post {
                        val partUnit = 100 / logs.size
                        if (this::searchProgressBar.isInitialized) {
                            searchProgressBar.progress = partUnit * logs.indexOf(logInfo)
                        }
                    }
                    // logIdList keeps the order of the selection.
                    logIdList.add(logInfo.id)
                }
            }
            gpsLogs = loadedGPSLog
            isLoadGPSLog = false

            // プログレスバーのリセット
            handler.post {
                if (this::searchProgressBar.isInitialized) searchProgressBar.visibility = View.GONE
            }
        }
    }

    /**
     * 検索画面の検索条件を無くす
     */
    private fun clearSearchInfo(){
        // Only the fields are reset; the map keeps the last result until another search or
        // selection.
        searchStart.text = ""
        searchEnd.text = ""
        searchGroup.setSelection(0)
        searchDayofweek.setSelection(0)
        searchSelectedTags.clear()
        selectedTagsViewAdapter.notifyDataSetChanged()
    }

    /**
     * 検索画面に設定した条件から検索を行う
     */
    private fun exeSearch(){
        // A null value means getIdConditions gets no value for that condition.
        var start : Long? = null
        var end: Long? = null
        var group : Int? = null
        // start is midnight of the chosen day, and a start date that doesn't parse becomes 0.
        if(searchStart.text != ""){
            //miniliseconds 計算用
            start = getStringToDate(searchStart.text.toString(),"yyyy-MM-dd")?.time ?: 0
        }
        if(searchEnd.text != ""){
            //miniliseconds 計算用
            val tmpDate = getStringToDate(searchEnd.text.toString(),"yyyy-MM-dd")!!
            val calendar: Calendar = Calendar.getInstance()
            calendar.setTime(tmpDate)
            // Moves end from the start of the chosen day to 23:59:59 of that day, so logs on the
            // end day are included.
            calendar.add(Calendar.HOUR,23)
            calendar.add(Calendar.MINUTE,59)
            calendar.add(Calendar.SECOND,59)
            end = calendar.time.time
        }

        if(searchGroup.selectedItemPosition > 0){
            // The spinner position itself is passed as the group, as described where the group
            // adapter is filled.
            group = searchGroup.selectedItemPosition
        }
        val activity = this
        thread{
            val logIds = database.gpsLogDao().getIdConditions(start,end,group)
            val targetIds = ArrayList<String>()
            // With tags chosen, the IDs that getGPSTagToLogIdByTagNameList returns for the tag
            // names are combined with the condition IDs through innerJoin before loading.
            if(searchSelectedTags.size > 0){
                targetIds.addAll(database.gpsLogDao().getGPSTagToLogIdByTagNameList(searchSelectedTags.map { it.tagName }.toList()))
                loadGPSLogs(innerJoin(targetIds,logIds).toList())
            }
            else{
                loadGPSLogs(logIds)
            }

            //マップを更新する
            handler.post {
                // Redraws after the load; if a load was already running, loadGPSLogs returned at
                // once and this redraws the current gpsLogs.
                activity.setupMap()
            }
        }
    }

    /**
     * スクリーンショットをSNSに表示する
     */
    private fun shareSNS(){
        if (!this::map.isInitialized) return
        //現在のマップスクリーンショットを取得
        val activity = this
        // The shared text joins the labels as they are shown when the snapshot arrives.
        map.snapshot { bitmap ->
            val text = resources.getString(R.string.total_distance) +
                    distanceLabel.text +
                    " " +
                    resources.getString(R.string.total_time) +
                    timeLabel.text +
                    resources.getString(R.string.hash_tag)

            // インテント作成
            val intent = Intent()
            // アクションを設定
            intent.action = Intent.ACTION_SEND // テキストと画像を共有
            intent.putExtra(Intent.EXTRA_TEXT, text)
            // When the snapshot is null, the stream extra is null and only the text carries
            // content.
            intent.putExtra(Intent.EXTRA_STREAM, bitmap?.let { activity.bitmapToUri(it) })
            // 種類を設定
            intent.type = "*/*"
            // Request code 1500 lets onActivityResult delete the image when the chooser returns.
            activity.startActivityForResult(
                Intent.createChooser(intent, null),
                1500
            )
        }
    }

    /**
     * Bitmapをfilesディレクトリにファイルとして出力しそのファイルのURIを取得する
     *
     * @return 出力したファイルのURI
     */
    private fun bitmapToUri(image: Bitmap): Uri {
        //filesディレクトリにshare.jpgを保存
        val imgFile = File(applicationContext.filesDir, IMG_FILE_NAME)
        // Writes the bitmap as a JPEG at quality 100, overwriting the previous share image.
        val os: OutputStream = FileOutputStream(imgFile)
        image.compress(Bitmap.CompressFormat.JPEG, 100, os)
        // The content URI comes from FileProvider with the authority packageName plus
        // .fileprovider, which has to match the provider registered for the app and cover
        // filesDir.
        os.close()
        // URIの取得
        return FileProvider.getUriForFile(
            applicationContext,
            applicationContext.packageName + ".fileprovider",
            imgFile
        )
    }

    /**
     * 選択アクティビティのリストを更新
     */
    fun updateList(){

        val activity = this
        // The work runs on a worker thread, but join makes the caller wait, so selectGPSLogList is
        // complete when this returns; the adapter is not notified here.
        thread {
            //選択アクティビティのリストを更新
            val logs = database.gpsLogDao().getAllListNoMemo()

            // 選択リストを一度クリア
            selectGPSLogList.clear()
            //データ追加
            val sdf = getSimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            for (listItem in logs) {
                // 記録中は読み込まない
                if(LocationManagerService.nowRecordingUUID != listItem.id){
                    //ID
                    val item = SelectGPSLogListData("", "",0)
                    item.id = listItem.id

                    //表示名
                    val listTitle = sdf.format(Date(listItem.logStartDate))
                    if (listItem.title != null) {
                        item.title = listItem.title!!
                    } else {
                        item.title = listTitle
                    }
                    activity.selectGPSLogList.add(item)
                }
            }
        }.join()
    }

    /**
     * Opening the selection panel closes search and hides the totals with INVISIBLE, which keeps
     * their layout space; closing it shows the totals again.
     */
    fun changeLogSelectViewVisibility(){
        if(logSelectView.visibility == View.GONE){
            logSearchView.visibility = View.GONE

            logSelectView.visibility = View.VISIBLE
            //表示しているラベルを見えなく
            distanceLabel.visibility = View.INVISIBLE
            timeLabel.visibility = View.INVISIBLE
        }
        else{
            logSelectView.visibility = View.GONE
            //表示しているラベルを見えるように
            distanceLabel.visibility = View.VISIBLE
            timeLabel.visibility = View.VISIBLE
        }
    }

    /**
     * Every touch moves focus to the background, so the partition field loses focus and its
     * listener saves the value and hides the keyboard.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        //フォーカスを外す
        background.requestFocus()
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Replaces the tags in place, keeping the list object the adapter holds; no search runs until
     * the search button is pressed.
     */
    override fun onSelectTagDialogPositiveClick(dialog: SelectTagDialog) {
        searchSelectedTags.clear()
        searchSelectedTags.addAll(dialog.selectedTags)
        selectedTagsViewAdapter.notifyDataSetChanged()
    }


    private fun changeMapTextColor(){
    }

}
