/*
 * Works like a function-backed Observer for Any values: each value goes to the function. It equals
 * any other FunctionAdapter observer with the same delegate, and hashCode follows that function.
 */
package app.callbacks

import androidx.lifecycle.Observer
import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

class LiveDataFunctionObserver(private val function: Function1<Any, Unit>) : Observer<Any>, FunctionAdapter {
    public override fun onChanged(value: Any) {
        function.invoke(value)
    }

    override fun getFunctionDelegate(): Function<*> = function

    override fun equals(other: Any?): Boolean {
        if (other is Observer<*> && other is FunctionAdapter) {
            return function == other.functionDelegate
        }
        return false
    }

    override fun hashCode(): Int {
        return function.hashCode()
    }
}
