package selrolio.com.routehistory.data

import java.io.Serializable

/**
 * Serializable, so every field type must stay serializable; groupName may be null.
 */
data class CloudGroup(var groupId: String, var groupName: String?, var registerDateTime: Long) : Serializable
