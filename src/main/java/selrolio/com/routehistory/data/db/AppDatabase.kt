/*
 * Defines the app's Room database of seven tables, with Gson converters that store location values
 * as text. getInstance builds one shared instance, which is reached through its single DAO. The
 * migration objects carry stored files forward from version 4 to version 8.
 */
package selrolio.com.routehistory.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import selrolio.com.routehistory.data.CloudGroup
import selrolio.com.routehistory.data.GPSLocation
import selrolio.com.routehistory.data.GPSLocationsSize
import selrolio.com.routehistory.data.GPSLog
import selrolio.com.routehistory.data.GPSTag
import selrolio.com.routehistory.data.GPSWaypoint
import selrolio.com.routehistory.data.TagInfo

/*
 * GPSLogを格納するテーブルのDB定義
 */
@Database(entities = [GPSLog::class, GPSLocation::class, GPSLocationsSize::class, GPSWaypoint::class, TagInfo::class, GPSTag::class, CloudGroup::class], version = 8, exportSchema = false)
@TypeConverters(LocationDataTypeConverter::class, LocationArrayListTypeConverter::class)
abstract class AppDatabase : RoomDatabase() {

    /**
     * Room generates this accessor, and every table in the entity list is reached through this one
     * DAO.
     */
    abstract fun gpsLogDao(): GPSLogDao

    companion object {
        /**
         * The shared cached database, which is null until the first getInstance call and becomes
         * null again after destoryInstance.
         */
        private var INSTANCE: AppDatabase? = null
        /**
         * Room applies these migrations in order, so a database at version 4 goes through 4→5, 5→6,
         * 6→7 and 7→8. Each CREATE statement must match its entity's columns exactly, or Room's schema
         * check fails when the database opens.
         */
        val MIGRATION_4_5 = object : Migration(4,5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Waypoints are keyed by log id plus waypoint_id, so one log can hold many
                // waypoints but each waypoint_id only once; name and description may be null.
                database.execSQL("\n" +
                        "                    CREATE TABLE `gps_waypoints`(\n" +
                        "                        `id` TEXT NOT NULL \n" +
                        "                        ,`waypoint_id` TEXT NOT NULL \n" +
                        "                        ,`location` TEXT NOT NULL \n" +
                        "                        ,`name` TEXT \n" +
                        "                        ,`description` TEXT \n" +
                        "                        ,PRIMARY KEY(`id`, `waypoint_id`))\n" +
                        "                    ")
            }
        }

        val MIGRATION_5_6 = object : Migration(5,6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("\n" +
                        "                    CREATE TABLE `tag_info` (\n" +
                        "                        `tag_name` TEXT NOT NULL\n" +
                        "                        , PRIMARY KEY(`tag_name`))\n" +
                        "                ")
                // A tag link is keyed by log id and tag name, so a log carries each tag at most
                // once; register_date_time is stored as an integer.
                database.execSQL("\n" +
                        "                    CREATE TABLE `gps_tags` (\n" +
                        "                        `log_id` TEXT NOT NULL\n" +
                        "                        , `tag_name` TEXT NOT NULL\n" +
                        "                        , `register_date_time` INTEGER NOT NULL\n" +
                        "                        , PRIMARY KEY(`log_id`, `tag_name`))\n" +
                        "                ")
            }
        }

        val MIGRATION_6_7 = object : Migration(6,7) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Groups are keyed by group_id, and only group_name may be null.
                database.execSQL("CREATE TABLE `cloud_groups`(\n" +
                        "    `group_id` TEXT NOT NULL\n" +
                        "    , `group_name` TEXT\n" +
                        "    , `register_date_time` INTEGER NOT NULL\n" +
                        "    , PRIMARY KEY(`group_id`))")
            }
        }

        /**
         * Version 8 reads a log's points page by page, using gps_locations_size's count and
         * highest no. Both point tables are created if missing, and each log that already has
         * points gets its size row, so it loads whole.
         */
        val MIGRATION_7_8 = object : Migration(7,8) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("CREATE TABLE IF NOT EXISTS `gps_locations` (`id` TEXT NOT NULL, `no` INTEGER NOT NULL, `location` TEXT NOT NULL, PRIMARY KEY(`id`, `no`))")
                database.execSQL("CREATE TABLE IF NOT EXISTS `gps_locations_size` (`id` TEXT NOT NULL, `size` INTEGER NOT NULL, `max_no` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                // Inserts one row per log that has points. For example, a log with points numbered
                // 1 to 5 gets size 5 and max_no 5. OR IGNORE keeps any size row already present
                // instead of failing on its key, and logs without points get no row.
                database.execSQL("INSERT OR IGNORE INTO `gps_locations_size` (`id`, `size`, `max_no`) SELECT `id`, COUNT(*), MAX(`no`) FROM `gps_locations` GROUP BY `id`")
            }
        }

        /**
         * Builds the database only on the first call and returns the same object afterwards;
         * passing the application context keeps it from holding an Activity. build does not open
         * the file: Room opens it and runs the migrations on first access, and a stored version
         * with no migration path, such as 3, fails at that point.
         */
        fun getInstance(context: Context): AppDatabase? {
            if (INSTANCE == null) {
                synchronized(AppDatabase::class) {
                    INSTANCE = Room.databaseBuilder(context.applicationContext,
                        AppDatabase::class.java, "selrolio.com.routehistory.database")
                        .addMigrations(MIGRATION_4_5, MIGRATION_5_6, MIGRATION_6_7, MIGRATION_7_8)
                        .build()
                }
            }
            return INSTANCE
        }

        /**
         * Clears only the cached reference, so the next getInstance call builds a new database
         * object.
         */
        fun destoryInstance() {
            INSTANCE = null
        }
    }
}
