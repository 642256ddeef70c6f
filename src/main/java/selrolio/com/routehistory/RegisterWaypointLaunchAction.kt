/*
 * Looks up the waypoint chosen in the registration dialog for the current GPS log and, when it
 * exists, records its coordinates. It then hands both shared refs to RegisterWaypointMarkerTask on
 * the main dispatcher, which places the map marker.
 */
package selrolio.com.routehistory

import selrolio.com.routehistory.Dialog.RegisterWaypointDialog
import selrolio.com.routehistory.data.GPSWaypoint
import com.google.android.gms.maps.model.LatLng
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * ウェイポイント登録ダイアログの確定処理
 */
internal class RegisterWaypointLaunchAction (
    private val waypointRef: Ref.ObjectRef<GPSWaypoint?>,
    private val activity: GPSLogViewActivity,
    private val dialog: RegisterWaypointDialog,
    private val positionRef: Ref.ObjectRef<LatLng?>
) : Function0<Unit> {
    override fun invoke() {
        // The query runs on the calling thread and stores its result in the shared ref, so the
        // marker task reads the same waypoint.
        waypointRef.element = activity.database.gpsLogDao()
            .getWaypointById(
                activity.gpsLog!!.id,
                dialog.waypointId
            )

        if (waypointRef.element != null) {
            positionRef.element = LatLng(
                waypointRef.element!!.location.latitude,
                waypointRef.element!!.location.longitude
            )
        }

        // The marker work is moved to the main dispatcher because Google Maps marker calls must
        // run on the UI thread.
        GlobalScope.launch(Dispatchers.Main) {
            RegisterWaypointMarkerTask(
                waypointRef,
                positionRef,
                activity
            ).invoke()
        }

    }
}
