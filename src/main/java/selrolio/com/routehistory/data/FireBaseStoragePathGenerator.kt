/*
 * Builds Firebase Storage paths by plain string joining, for example users/u1/private/a.log for
 * user u1 and file a.log.
 */
package selrolio.com.routehistory.data

class FireBaseStoragePathGenerator {
    companion object {
        fun userPrivateLogFile(userId: String, fileName: String) = "users/" + userId + "/private/" + fileName
        fun groupLogFile(groupId: String, fileName: String) = "groups/" + groupId + "/logFiles/" + fileName
    }
}
