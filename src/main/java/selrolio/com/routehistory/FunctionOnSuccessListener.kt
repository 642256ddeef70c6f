/*
 * Adapts a Kotlin lambda to the Tasks OnSuccessListener, passing the result straight through.
 */
package selrolio.com.routehistory

import com.google.android.gms.tasks.OnSuccessListener

class FunctionOnSuccessListener(private val function: (Any?) -> Unit) :
    OnSuccessListener<Any?> {
    override fun onSuccess(result: Any?) {
        function(result)
    }

}
