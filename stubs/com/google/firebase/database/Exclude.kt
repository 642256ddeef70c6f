// Stand-in for com.google.firebase.database.Exclude (firebase-database, not served here): marks a getter, a
// property's field or a method that the object-to-map conversion of this stand-in leaves out when writing.
package com.google.firebase.database

@Target(
    AnnotationTarget.FUNCTION,
    AnnotationTarget.PROPERTY_GETTER,
    AnnotationTarget.PROPERTY_SETTER,
    AnnotationTarget.FIELD
)
@Retention(AnnotationRetention.RUNTIME)
@MustBeDocumented
annotation class Exclude
