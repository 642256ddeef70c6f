/*
 * Writes a GPX 1.1 document to the stream piece by piece, one call per opening tag, closing tag or
 * small element. Nothing checks nesting, so callers must call the methods in document order and
 * open and close the gpx, metadata, track, segment and point blocks themselves. Every piece passes
 * through insertString, whose String.format turns each %n into the platform line separator. User
 * text is escaped first so it survives that step and stays valid XML.
 */
package selrolio.com.routehistory.OriginalClass

import java.io.OutputStreamWriter

class GPX(var stream: OutputStreamWriter){
    /**
     * String.format parses the text even with no arguments, so a stray specifier such as %d would
     * throw; escapeText doubles % for that reason.
     */
    fun insertString(addString: String){ stream.write(String.format(addString)) }
    fun initGPXFile(){ insertString(initGPXText) }
    fun insertStartGPX(){ insertString(startGPX) }
    fun insertEndGPX(){ insertString(endGPX) }
    fun insertStartMetadata(){ insertString(startMetaData) }
    fun insertEndMetadata(){ insertString(endMetaData) }
    fun insertName(name: String){ insertString("$startName${escapeText(name)}$endName") }
    fun insertDescription(description: String){ insertString("$startDesc${escapeText(description)}$endDesc") }
    fun insertStartExtensions(){ insertString(startExtensions) }
    fun insertEndExtensions(){ insertString(endExtensions) }
    fun insertId(id: String){ insertString("$startId${escapeText(id)}$endId") }
    fun insertTag(tag: String){ insertString("$startTag${escapeText(tag)}$endTag") }
    fun insertStartTrack(){ insertString(startTrack) }
    fun insertEndTrack(){ insertString(endTrack) }
    fun insertStartTrackSegment(){ insertString(startTrackSegment) }
    fun insertEndTrackSegment(){ insertString(endTrackSegment) }
    fun insertStartTrackPoint(lat: Double, lng: Double){
        // Coordinates are inserted through Double.toString, which uses a dot decimal separator in
        // any locale, so 35.68 gives lat="35.68".
        insertString("$startTrackPoint1$lat$startTrackPoint2$lng$startTrackPoint3")
    }
    fun insertEndTrackPoint(){ insertString(endTrackPoint) }
    fun insertTime(time: String){ insertString("$startTime$time$endTime") }
    fun insertElevation(elevation: Double){ insertString("$startElevation$elevation$endElevation") }
    /**
     * Waypoints use the same attribute layout as track points but close with endWaypoint.
     */
    fun insertStartWayPoint(lat: Double, lng: Double){
        insertString("$startWaypoint1$lat$startWaypoint2$lng$startWaypoint3")
    }
    fun insertEndWayPoint(){ insertString(endWaypoint) }

    // Escapes XML markup and format specifiers in user text before it goes through insertString
    private fun escapeText(text: String): String {
        // "&" is replaced first; doing it later would turn the "&" of "&lt;" into "&amp;lt;". "%"
        // becomes "%%" so that String.format writes it back as a single "%".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("%", "%%")
    }

    companion object{
        val initGPXText = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>%n"
        val startGPX = "<gpx version=\"1.1\" " +
                "creator=\"RouteHistory - https://www.selrolio.com\"" +
                " xmlns=\"http://www.topografix.com/GPX/1/1\"" +
                " xmlns:rh=\"https://www.selrolio.com/routehistory\">%n"
        /**
         * Unlike the other closing tags, this one has no %n, so the file ends right after </gpx>.
         */
        val endGPX = "</gpx>"
        val startMetaData = "<metadata>%n"
        val endMetaData = "</metadata>%n"
        val startName = "<name>"
        val endName = "</name>%n"
        val startDesc = "<desc>"
        val endDesc = "</desc>%n"
        val startExtensions = "<extensions>%n"
        val endExtensions = "</extensions>%n"
        /**
         * The rh: prefix is declared in startGPX. These elements are placed inside an extensions
         * block.
         */
        val startId = "<rh:id>"
        val endId = "</rh:id>%n"
        val startTag = "<rh:tag>"
        val endTag = "</rh:tag>%n"
        /**
         * bounds1 to bounds5 surround the four values of a bounds element, joined in the order
         * minlat, minlon, maxlat, maxlon.
         */
        val bounds1 = "<bounds minlat=\""
        val bounds2 = "\" minlon=\""
        val bounds3 = "\" maxlat=\""
        val bounds4 = "\" maxlon=\""
        val bounds5 = "\" />%n"
        val startTrack = "<trk>%n"
        val endTrack = "</trk>%n"
        val startTrackSegment = "<trkseg>%n"
        val endTrackSegment = "</trkseg>%n"
        val startTrackPoint1 = "<trkpt lat=\""
        val startTrackPoint2 = "\" lon=\""
        val startTrackPoint3 = "\">%n"
        val endTrackPoint = "</trkpt>%n"
        val startTime = "<time>"
        val endTime = "</time>%n"
        val startElevation = "<ele>"
        val endElevation = "</ele>%n"
        val startWaypoint1 = "<wpt lat=\""
        val startWaypoint2 = "\" lon=\""
        val startWaypoint3 = "\">%n"
        val endWaypoint = "</wpt>%n"
    }
}
