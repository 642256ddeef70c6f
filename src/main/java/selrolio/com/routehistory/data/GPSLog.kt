package selrolio.com.routehistory.data

import java.util.ArrayList

data class GPSLog(
        var id: String,
        var locations: ArrayList<LocationData>,
        var logStartDate: Long,
        var logEndDate: Long,
        var distance: Float,
        var groupID: Int,
        var title: String?,
        var time: Long,
        var memo: String?
            ) {
        /**
         * Empty log: blank id, no locations, zero times and distance, groupID 1.
         */
        constructor() : this("", ArrayList<LocationData>(), 0, 0, 0f, 1, "", 0, "")
    }
