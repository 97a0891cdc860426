/*
 * Builds Handlers whose messages can be marked asynchronous, using createAsync on newer platforms
 * and a hidden constructor on older ones. It also creates one shared dispatcher on the main
 * looper.
 */
package app.frame

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import java.lang.reflect.Constructor

@Volatile
private var choreographer: Choreographer? = null

fun createHandler(looper: Looper, async: Boolean): Handler {
    if (!async) return Handler(looper)
    // Handler.createAsync exists from API 28; older versions reach the async constructor through reflection
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
       return Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
            .invoke(null, looper) as Handler
    }
    // If the three-argument constructor is missing, a plain synchronous Handler is returned
    // instead.
    val constructor: Constructor<Handler>
    try {
        constructor = Handler::class.java.getDeclaredConstructor(Looper::class.java, Handler.Callback::class.java, Boolean::class.javaPrimitiveType)
    } catch (e: NoSuchMethodException) {
        return Handler(looper)
    }
    val handler: Handler = constructor.newInstance(looper, null, true)
    return handler
}


/**
 * Null when building the handler or HandlerDispatcher throws, so callers must handle its absence.
 */
@JvmField
val dispatcher: BaseHandlerDispatcher? = runCatching { HandlerDispatcher(createHandler(Looper.getMainLooper(), true)) }.getOrNull()
