/*
 * Holds the Firestore collection names from the diagrams above as companion properties, so callers
 * build document paths from one set of strings. The indentation and the names mirror the nesting.
 * A child constant's name is its parent's name plus an underscore and the child segment, but its
 * value is only that segment. A full path therefore joins the parent name, a document id and the
 * child name, as in users/<user id>/groups/<group id>. There are four top-level collections, each
 * with one or two sub-collections.
 */
package selrolio.com.routehistory.data

//************************************************************************************************//
//    usersColl                                                                                   //
//    ┃                                                                                           //
//    ┣ user id ┓                                                                                 //
//    ┃         ┣ groups                                                                          //
//    ┃         ┃     ┗ group id                                                                  //
//    ┃         ┃         ┣ owner_flag:Boolean                                                     //
//    ┃         ┃         ┗ joining_timestamp:Timestamp                                            //
//    ┃         ┣ display_name:String                                                              //
//    ┃         ┗ create_timestamp:Timestamp                                                      //
//    ┗ user id  ↑                                                                                 //
//              (以降同じ構造)                                                                       //
//************************************************************************************************//
//************************************************************************************************//
//    cloud_storage_private_usersColl                                                             //
//    ┃                                                                                           //
//    ┣ user id ┓                                                                                 //
//    ┃         ┗ log_files                                                                       //
//    ┗ user id  ↑                                                                                 //
//              (以降同じ構造)                                                                       //
//************************************************************************************************//
//************************************************************************************************//
//    cloud_storage_groupsColl                                                                    //
//    ┃                                                                                           //
//    ┣ doc id ┓                                                                                  //
//    ┃        ┣ group_users                                                                      //
//    ┃        ┗ group_log_files                                                                  //
//    ┗ doc id  ↑                                                                                  //
//              (以降同じ構造)                                                                       //
//************************************************************************************************//
//************************************************************************************************//
//    cloud_storage_group_requestsColl                                                            //
//    ┃                                                                                           //
//    ┣ doc id ┓                                                                                  //
//    ┃        ┗ request_users                                                                    //
//    ┗ doc id  ↑                                                                                  //
//              (以降同じ構造)                                                                       //
//************************************************************************************************//

class FireStoreStructure {
    /**
     * The properties are plain vals rather than const, so Kotlin reads them as
     * FireStoreStructure.usersColl while Java must go through the Companion getters.
     */
    companion object {
        /**
         * Top-level collection keyed by user id, whose documents hold display_name and
         * create_timestamp as the diagram shows.
         */
        val usersColl = "users"
            /**
             * The value is only "groups", so it must be appended under a users document, giving
             * users/<user id>/groups.
             */
            val usersColl_groupsColl = "groups"
        /**
         * Top-level collection keyed by user id, with log_files beneath each document.
         */
        val cloud_storage_private_usersColl = "cloud_storage_private_users"
            /**
             * Only the segment "log_files", so resolve it beneath a cloud_storage_private_users
             * document and never at the root.
             */
            val cloud_storage_private_usersColl_log_filesColl = "log_files"
        /**
         * Top-level collection keyed by doc id rather than user id, as the diagram shows.
         */
        val cloud_storage_groupsColl = "cloud_storage_groups"
            /**
             * The segment "group_users", nested under a cloud_storage_groups document.
             */
            val cloud_storage_groupsColl_group_usersColl = "group_users"
            /**
             * The segment "group_log_files", a sibling of group_users under the same group
             * document.
             */
            val cloud_storage_groupsColl_group_log_filesColl = "group_log_files"
        /**
         * Top-level collection keyed by doc id, holding request_users beneath each document.
         */
        val cloud_storage_group_requestsColl = "cloud_storage_group_requests"
            /**
             * The full path is cloud_storage_group_requests/<doc id>/request_users.
             */
            val cloud_storage_group_requestsColl_request_usersColl = "request_users"
    }
}
