/*
 * Holds one user's shared location: a fixed ID, an optional name and map Marker, and the latest
 * RealtimeDbRoomLocations record. As a data class, it compares all four properties for equality.
 */
package selrolio.com.routehistory

import selrolio.com.routehistory.data.RealtimeDbRoomLocations
import com.google.android.gms.maps.model.Marker

data class ShareLocationData(// 位置情報シェア ：ユーザーID
                             val userId: String,
                             // 位置情報シェア ：ユーザー名
                             var userName: String?,
                             // 位置情報シェア ：Markerデータ
                             var marker: Marker?,
                             // 位置情報データ
                             var location: RealtimeDbRoomLocations)
