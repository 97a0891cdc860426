package app.frame

import android.os.Handler
import kotlinx.coroutines.CoroutineDispatcher
import kotlin.coroutines.CoroutineContext

/**
 * A coroutine dispatcher that runs its blocks on an Android [Handler].
 */
abstract class BaseHandlerDispatcher : CoroutineDispatcher()

/**
 * Posts every block to the given handler's looper.
 */
class HandlerDispatcher(private val handler: Handler) : BaseHandlerDispatcher() {
    override fun dispatch(context: CoroutineContext, block: Runnable) {
        handler.post(block)
    }

    override fun toString(): String = handler.toString()
}
