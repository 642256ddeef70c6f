/*
 * Declares every query and write the app runs against the log, point, point-count, waypoint, tag
 * and cloud-group tables; Room generates the implementation. None of the methods suspend, and the
 * builder in AppDatabase does not allow main-thread queries, so callers must run them on a
 * background thread. Every filter on id, log_id, waypoint_id or group_id uses LIKE with '%' on
 * both sides, so it matches each row whose key contains the argument, while tag_name is compared
 * exactly. Points are read in pages with LIMIT and OFFSET. The thinned variant keeps only points
 * whose no leaves remainder 1 when divided by noSkip: noSkip 3 returns no 1, 4, 7 and so on, while
 * noSkip 1 returns nothing. In getIdConditions, a null argument switches its filter off, and the
 * date bounds are inclusive.
 */
package selrolio.com.routehistory.data.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import selrolio.com.routehistory.data.CloudGroup
import selrolio.com.routehistory.data.GPSLocation
import selrolio.com.routehistory.data.GPSLocationsSize
import selrolio.com.routehistory.data.GPSLog
import selrolio.com.routehistory.data.GPSLogOnGPSLocation
import selrolio.com.routehistory.data.GPSTag
import selrolio.com.routehistory.data.GPSWaypoint
import selrolio.com.routehistory.data.ListGPSLog
import selrolio.com.routehistory.data.LocationData
import selrolio.com.routehistory.data.TagInfo

/*
 * GPSLogを格納するテーブルのQuery定義
 */
@Dao
interface GPSLogDao {
    /**
     * Reads every column of every log into full GPSLog objects, unlike the column-limited
     * ListGPSLog queries.
     */
    @Query("SELECT * FROM gps_logs")
    fun getAll(): List<GPSLog>

    /**
     * Returns ids only, in no set order, since the query has no ORDER BY.
     */
    @Query("SELECT id FROM gps_logs")
    fun getAllId(): List<String>

    /**
     * Returns null when no id contains the argument; when several ids do, Room maps the first row
     * returned.
     */
    @Query("SELECT * FROM gps_logs WHERE id LIKE '%' || :id  || '%'")
    fun getById(id: String): GPSLog?

    @Query("SELECT id, waypoint_id, location, name, description FROM gps_waypoints WHERE id LIKE '%' || :id  || '%'")
    fun getWaypointsById(id: String): List<GPSWaypoint>

    /**
     * Both id and waypoint_id are matched as substrings, so a waypointId of 1 also matches 10 or
     * 21.
     */
    @Query("SELECT id, waypoint_id, location, name, description FROM gps_waypoints WHERE id LIKE '%' || :id  || '%' AND waypoint_id LIKE '%' || :waypointId  || '%'")
    fun getWaypointById(id: String, waypointId: String): GPSWaypoint

    /**
     * GPSLog対応GPSLocationsのListの取得処理
     * id:GPSLogのid、limit:取得数、offset:取得開始地点
     */
    @Query("SELECT location FROM gps_locations WHERE id LIKE '%' || :id  || '%' LIMIT :limit OFFSET :offset")
    fun getGPSLocationByIdLimitOffset(id: String, limit: Int, offset: Int): List<LocationData>
    /**
     * Uses the same filter and paging as the location-only query above, but maps each row to a
     * whole GPSLocation, keeping its id and no as well as its location.
     */
    @Query("SELECT * FROM gps_locations WHERE id LIKE '%' || :id  || '%' LIMIT :limit OFFSET :offset")
    fun getGPSLocationByIdLimitOffsetFormatGPSLocation(id: String, limit: Int, offset: Int): List<GPSLocation>

    /**
     * GPSLog対応GPSLocationsのListの取得処理(no要素をチェックして間引き)
     * id:GPSLogのid、limit:取得数、offset:取得開始地点
     */
    @Query("SELECT location FROM gps_locations WHERE id LIKE '%' || :id  || '%' AND no % :noSkip = 1 LIMIT :limit OFFSET :offset ")
    fun getGPSLocationByIdNoSkipLimitOffset(id: String, noSkip: Int, limit: Int, offset: Int): List<LocationData>

    /**
     * リスト表示用カラムGPSLogのList取得処理
     */
    @Query("SELECT id, start_date_time, logEndDate, distance, groupID, title, time, memo FROM gps_logs ORDER BY start_date_time DESC")
    fun getAllList(): List<ListGPSLog>

    /**
     * Returns the getAllList columns, including the stored memo, for a log whose id contains the
     * argument; when several match, the first row is used.
     */
    @Query("SELECT id, start_date_time, logEndDate, distance, groupID, title, time, memo FROM gps_logs WHERE id LIKE '%' || :id  || '%'")
    fun getListGPSLog(id: String): ListGPSLog

    /**
     * リスト表示用カラムGPSLogのList取得処理(メモなし)
     */
    @Query("SELECT id, start_date_time, logEndDate, distance, groupID, title, time, '' AS memo FROM gps_logs ORDER BY start_date_time DESC")
    fun getAllListNoMemo(): List<ListGPSLog>

    /**
     * Works like getListGPSLog, but fills memo with an empty string literal instead of reading the
     * stored text, so it still returns the ListGPSLog shape.
     */
    @Query("SELECT id, start_date_time, logEndDate, distance, groupID, title, time, '' AS memo FROM gps_logs WHERE id LIKE '%' || :id  || '%'")
    fun getListGPSLogNoMemoById(id: String): ListGPSLog

    // 表示対象のidを抽出(指定のない条件は問わない)
    @Query("SELECT id FROM gps_logs WHERE (:startDate IS NULL OR start_date_time >= :startDate) AND (:endDate IS NULL OR start_date_time <= :endDate) AND (:group IS NULL OR groupID = :group)")
    fun getIdConditions(startDate: Long? = null, endDate: Long? = null, group: Int? = null): List<String>

    // GPSLogOnGPSLocation表示用データ取得
    @Query("SELECT * FROM gps_logs WHERE id LIKE '%' || :id  || '%'")
    fun getByIdFormatGPSLogOnGPSLocation(id: String): GPSLogOnGPSLocation

    /**
     * Reads the count kept in gps_locations_size rather than counting points;
     * getGPSLocationsCountById counts the gps_locations rows themselves.
     */
    @Query("SELECT size, max_no FROM gps_locations_size WHERE id LIKE '%' || :id  || '%'")
    fun getGPSLocationsSizeById(id: String): Int

    /**
     * Returns the highest no recorded in gps_locations_size; for example, 5 for a log whose points
     * 1 to 5 were counted by the version 8 migration.
     */
    @Query("SELECT max_no FROM gps_locations_size WHERE id LIKE '%' || :id  || '%'")
    fun getGPSLocationsMaxNoById(id: String): Int

    /**
     * Counts the points directly, which gives 0 when no id matches.
     */
    @Query("SELECT COUNT(*) FROM gps_locations WHERE id LIKE '%' || :id  || '%'")
    fun getGPSLocationsCountById(id: String): Int

    /**
     * The point tables have no foreign keys, so deleting a log's points does not remove this size
     * row; each delete must be called on its own.
     */
    @Query("DELETE FROM gps_locations_size WHERE id LIKE '%' || :id  || '%'")
    fun deleteGPSLocationsSizeById(id: String)

    @Query("DELETE FROM gps_locations WHERE id LIKE '%' || :id  || '%'")
    fun deleteGPSLocationsById(id: String)

    /**
     * Removes only gps_logs rows; a log's points, size row, waypoints and tags are cleared by
     * their own delete methods.
     */
    @Query("DELETE FROM gps_logs WHERE id LIKE '%' || :id  || '%'")
    fun deleteById(id: String)

    @Query("DELETE FROM gps_waypoints WHERE id LIKE '%' || :id  || '%'")
    fun deleteGPSWaypointById(id: String)

    // タグ情報を取得
    @Query("SELECT * FROM tag_info")
    fun getTagInfoAll(): List<TagInfo>

    /**
     * Uses an exact match on the primary key, so it returns at most one row, or null when the tag
     * is not registered.
     */
    @Query("SELECT * FROM tag_info WHERE tag_name = :tagName")
    fun getTagInfoByTagName(tagName: String): TagInfo?

    // GPSログのタグを取得
    @Query("SELECT * FROM gps_tags WHERE log_id LIKE '%' || :logId  || '%'")
    fun getGPSLogTagsByLogId(logId: String): List<GPSTag>

    /**
     * Room expands the list into one placeholder per name. DISTINCT returns a log once even when
     * it carries several of the names; for example, names a and b on log X give a single X. An
     * empty list matches no rows.
     */
    @Query("SELECT DISTINCT log_id FROM gps_tags WHERE tag_name IN (:tagNameValues)")
    fun getGPSTagToLogIdByTagNameList(tagNameValues: List<String>): List<String>

    /**
     * Returns null when the log lacks the tag; since insertGPSTag fails on an existing (log_id,
     * tag_name) pair, this lookup tells the two cases apart.
     */
    @Query("SELECT * FROM gps_tags WHERE log_id LIKE '%' || :logId  || '%' AND tag_name = :tagName")
    fun getGPSTagByLogIdAndTagName(logId: String, tagName: String): GPSTag?

    // タグ情報を削除
    @Query("DELETE FROM gps_tags WHERE log_id LIKE '%' || :logId  || '%'")
    fun deleteGPSTagByLogId(logId: String)

    /**
     * This removes the tag, and no other tag that contains its name, from every log. The tag_info
     * row is deleted separately, through deleteTagInfo.
     */
    @Query("DELETE FROM gps_tags WHERE tag_name = :tagName")
    fun deleteGPSTagByTagName(tagName: String)

    // クラウドグループデータを取得
    @Query("SELECT * FROM cloud_groups")
    fun getCloudGroupsAll(): List<CloudGroup>

    /**
     * Matches group_id as a substring and returns null when no group id contains the argument.
     */
    @Query("SELECT * FROM cloud_groups WHERE group_id LIKE '%' || :groupId  || '%'")
    fun getCloudGroup(groupId: String): CloudGroup?

    // クラウドグループデータを削除
    @Query("DELETE FROM cloud_groups")
    fun deleteAllCloudGroups()

    /**
     * No conflict strategy is given, so Room uses ABORT: inserting a log whose primary key already
     * exists throws instead of replacing the row.
     */
    @Insert
    fun insertAll(entity: GPSLog)

    /**
     * Rows are matched by primary key, so an entity with no matching row changes nothing.
     */
    @Update
    fun update(entity: GPSLog)

    @Delete
    fun delete(entity: GPSLog)

    /**
     * Throws on a duplicate (id, no), so each point of a log needs its own no.
     */
    @Insert
    fun insertGPSLocation(entity: GPSLocation)

    @Delete
    fun deleteLocation(entity: GPSLocation)

    @Insert
    fun insertGPSWaypoint(entity: GPSWaypoint)

    @Update
    fun updateGPSWaypoint(entity: GPSWaypoint)

    @Delete
    fun deleteGPSWaypoint(entity: GPSWaypoint)

    /**
     * Inserting a second size row for the same id throws, so later changes to size and max_no go
     * through updateGPSLocationsSize.
     */
    @Insert
    fun insertGPSLocationsSize(entity: GPSLocationsSize)

    @Update
    fun updateGPSLocationsSize(entity: GPSLocationsSize)

    // InsertTagInfo
    @Insert
    fun insertTagInfo(entity: TagInfo)

    /**
     * Deletes only the tag_info row by its tag_name key; the gps_tags links keep the name until
     * deleteGPSTagByTagName runs.
     */
    @Delete
    fun deleteTagInfo(entity: TagInfo)

    // InsertGPSTag
    @Insert
    fun insertGPSTag(entity: GPSTag)

    /**
     * Removes one link by its (log_id, tag_name) key and leaves the tag registered in tag_info.
     */
    @Delete
    fun deleteGPSTag(entity: GPSTag)

    /**
     * Throws when the group_id already exists, since no conflict strategy is set.
     */
    @Insert
    fun insertCloudGroup(entity: CloudGroup)

    @Update
    fun updateCloudGroup(entity: CloudGroup)

    @Delete
    fun deleteCloudGroup(entity: CloudGroup)
}
