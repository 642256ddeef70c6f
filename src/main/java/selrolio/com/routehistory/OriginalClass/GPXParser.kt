/*
 * Reads a GPX stream with an XML pull parser into a new GPSLog plus its waypoints and tags, which
 * callers read from the public fields after parse returns. Character data is collected between
 * tags and applied at each end tag, depending on which parent element (metadata, wpt or trkpt) is
 * open. Track points go through addLocation, which adds distance as they arrive. When the closing
 * gpx tag has been seen, the start, end and duration are taken from the first and last point. A
 * second call to parse on the same instance would add to the same log and lists.
 */
package selrolio.com.routehistory.OriginalClass

import android.location.Location

import selrolio.com.routehistory.data.GPSLog
import selrolio.com.routehistory.data.GPSTag
import selrolio.com.routehistory.data.GPSWaypoint
import selrolio.com.routehistory.data.LocationData
import selrolio.com.routehistory.functions.getUnixTime
import selrolio.com.routehistory.functions.timeTransformation

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

import java.io.InputStream
import java.util.TimeZone
import java.util.UUID

/**
 * GPXファイルの読み込み(GPXで書き出した形式を読み戻す)
 * 名前空間は処理しない(rh:の要素は接頭辞付きの名前で読む)。
 */
class GPXParser {
    /**
     * The id is a random UUID followed by the current Unix time; waypoints and tags are keyed to
     * it. The log starts with no points, zero times and distance, and group 1.
     */
    var gpsLog = GPSLog(UUID.randomUUID().toString() + getUnixTime(), ArrayList<LocationData>(), 0L, 0L, 0f, 1, null, 0L, null)
    var waypoints = ArrayList<GPSWaypoint>()
    var tags = ArrayList<GPSTag>()

    fun parse(inputStream: InputStream) {
        val parser = XmlPullParserFactory.newInstance().newPullParser()
        parser.setInput(inputStream, null)

        // 現在の要素の親(metadata / wpt / trkpt)
        var parent = ""
        var location: LocationData? = null
        var name: String? = null
        var description: String? = null
        var text = ""
        // Set only when the closing gpx tag is reached, to tell a complete file from a cut-off
        // one.
        var closed = false

        var event = parser.next()
        // Only the first event after the document start is checked; unless it is a gpx start tag,
        // the stream is rejected before anything is read.
        if (event != XmlPullParser.START_TAG || parser.name != "gpx") {
            throw XmlPullParserException("not a GPX file", parser, null)
        }
        while (event != XmlPullParser.END_DOCUMENT) {
            when (event) {
                XmlPullParser.START_TAG -> {
                    // Resets the collected text so character data from an enclosing element does
                    // not leak into this element's value.
                    text = ""
                    when (parser.name) {
                        "metadata" -> parent = "metadata"
                        "wpt", "trkpt" -> {
                            parent = parser.name
                            // Each point starts with altitude and time 0; a missing or non-numeric
                            // lat or lon throws here and ends the parse.
                            location = LocationData(
                                0.0,
                                parser.getAttributeValue(null, "lat").toDouble(),
                                parser.getAttributeValue(null, "lon").toDouble(),
                                0L
                            )
                            name = null
                            description = null
                        }
                    }
                }
                // Appended rather than assigned because one element's text may arrive as several
                // TEXT events.
                XmlPullParser.TEXT -> text += parser.text
                XmlPullParser.END_TAG -> {
                    // A non-numeric ele throws. For time, the default zone's offset at that
                    // instant is added, e.g. +32,400,000 ms at UTC+9. A null result from
                    // timeTransformation leaves the time at 0.
                    when (parser.name) {
                        "ele" -> location?.altitude = text.trim().toDouble()
                        "time" -> location?.time = timeTransformation(text.trim())?.let {
                            // 書き出しはUTCなので、既定のタイムゾーンで読んだ分を戻す
                            it.time + TimeZone.getDefault().getOffset(it.time)
                        } ?: 0L
                        "name" -> if (parent == "metadata" && parser.depth == 3) {
                            // Depth 3 (gpx 1, metadata 2) takes only a name or desc placed
                            // directly under metadata as the log's title or memo, and empty text
                            // becomes null. Any other name or desc is held for the current
                            // waypoint.
                            gpsLog.title = text.ifEmpty { null }
                        } else name = text
                        "desc" -> if (parent == "metadata" && parser.depth == 3) {
                            gpsLog.memo = text.ifEmpty { null }
                        } else description = text
                        "rh:id" -> if (parent == "metadata") gpsLog.groupID = text.trim().toInt()
                        "rh:tag" -> if (parent == "metadata") {
                            // Tags and the group id are read only inside metadata; each rh:tag
                            // becomes one tag stamped with the current time, and non-integer rh:id
                            // text throws NumberFormatException.
                            tags.add(GPSTag(gpsLog.id, text.trim(), getUnixTime()))
                        }
                        "metadata" -> parent = ""
                        "gpx" -> closed = true
                        "wpt" -> {
                            // Each waypoint gets its own random id plus time and the name and desc
                            // collected since its start tag.
                            waypoints.add(
                                GPSWaypoint(gpsLog.id, UUID.randomUUID().toString() + getUnixTime(), location!!, name, description)
                            )
                            location = null
                            parent = ""
                        }
                        "trkpt" -> {
                            addLocation(location!!)
                            location = null
                            parent = ""
                        }
                    }
                    // Cleared after every end tag, so text that follows a child element does not
                    // join the parent's value.
                    text = ""
                }
            }
            event = parser.next()
        }
        // 途中で切れたファイル(</gpx>がない)は壊れたファイルとして扱う
        if (!closed) throw XmlPullParserException("unexpected end of file", parser, null)

        // A file with no track points keeps start, end and duration at 0.
        if (gpsLog.locations.isNotEmpty()) {
            gpsLog.logStartDate = gpsLog.locations.first().time
            gpsLog.logEndDate = gpsLog.locations.last().time
            // Duration is the last point's time minus the first point's, in file order, e.g.
            // points at 1,000 and 61,000 ms give 60,000 ms.
            gpsLog.time = gpsLog.logEndDate - gpsLog.logStartDate
        }
    }

    // 1点目以外は前の点からの距離を加算
    private fun addLocation(location: LocationData) {
        if (gpsLog.locations.size > 0) {
            // distanceBetween writes the distance in metres to dis[0]; the array has room for the
            // bearings it may also fill.
            val dis = FloatArray(3)
            Location.distanceBetween(
                gpsLog.locations.last().latitude,
                gpsLog.locations.last().longitude,
                location.latitude,
                location.longitude,
                dis
            )
            // Distance accumulates in metres across the whole track, e.g. three points 100 m apart
            // give 200.
            gpsLog.distance += dis[0]
        }
        gpsLog.locations.add(location)
    }
}
