// Stand-in for com.google.firebase.functions.HttpsCallableResult (firebase-functions, not served here): the data a
// callable of the Functions stand-in returned.
package com.google.firebase.functions

class HttpsCallableResult internal constructor(val data: Any?)
