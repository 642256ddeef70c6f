/*
 * Puts a newly registered waypoint on the map. It looks the waypoint up by the current log's id
 * and dialog.waypointId, leaving it and its LatLng in the shared Ref holders, then on the main
 * thread adds a marker tinted with the route color and records both in activity.waypoints. The
 * lookup runs on the calling thread.
 */
package selrolio.com.routehistory

import selrolio.com.routehistory.Dialog.RegisterWaypointDialog
import selrolio.com.routehistory.data.GPSWaypoint
import selrolio.com.routehistory.functions.getRGBtoHUE
import selrolio.com.routehistory.global.AppPreferences
import selrolio.com.routehistory.global.WayPointData

import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class OnRegisterWaypointDialogPositiveClick (
	private val waypointRef: Ref.ObjectRef<GPSWaypoint?>,
	private val activity: GPSLoggerActivity,
	private val dialog: RegisterWaypointDialog,
	private val positionRef: Ref.ObjectRef<LatLng?>
): Function0<Unit> {
	override fun invoke() {
		// LocationManagerService.gpsLog must be set, or the !! throws.
		waypointRef.element = activity.database.gpsLogDao().getWaypointById(
				LocationManagerService.gpsLog!!.id,
				dialog.waypointId
		)
		// Set only when found; otherwise positionRef keeps its old value and no marker is added.
		if(waypointRef.element != null) {
			positionRef.element = LatLng(
				waypointRef.element!!.location.latitude,
				waypointRef.element!!.location.longitude
			)
		}

		GlobalScope.launch(Dispatchers.Main) {
			// Mapに追加
			if (waypointRef.element != null && positionRef.element != null) {
				// The three channels must be stored as Int; a missing or other-typed preference
				// throws here.
				val dataR = AppPreferences["RouteRedColor"] as Int
				val dataG = AppPreferences["RouteGreenColor"] as Int
				val dataB = AppPreferences["RouteBlueColor"] as Int
				activity.waypoints.add(
					WayPointData(
						waypointRef.element!!,
						activity.map.addMarker(
							MarkerOptions()
								.position(positionRef.element!!)
								.title(waypointRef.element!!.name)
								.snippet(waypointRef.element!!.description)
								.icon(
									BitmapDescriptorFactory.defaultMarker(
										getRGBtoHUE(
											dataR,
											dataG,
											dataB
										)
									)
								)
						)
					)
				)
			}
		}
	}
}
