/*
 * Builds a startable Continuation<Unit> from a suspending extension lambda and a receiver, and b
 * wraps a continuation with its context's interceptor when it is a ContinuationImpl. When the
 * lambda is itself a BaseContinuationImpl, a asks it to create the coroutine. Otherwise a wraps
 * the call in a two-state continuation object, and the class of that object depends on whether the
 * completion's context is empty. Neither path intercepts, so callers that need dispatching pass
 * the result through b before resuming it.
 */
@file:JvmName("c_2")

package q5

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl
import kotlin.coroutines.jvm.internal.probeCoroutineCreated

// Creates a coroutine running this suspending block on the given receiver, without intercepting it
public fun <R, T> (suspend R.() -> T).a(
    receiver: R,
    completion: Continuation<T>
): Continuation<Unit> {
    // The probed completion is used from here on, so coroutine debug probes can register the new
    // coroutine.
    val probeCompletion = probeCoroutineCreated(completion)
    return (this as? BaseContinuationImpl)?.create(receiver, probeCompletion)
        ?: run {
            val context = probeCompletion.context
            // An empty context selects RestrictedContinuationImpl, which carries no context of its
            // own; any other context selects ContinuationImpl bound to that context.
            if (context === EmptyCoroutineContext) {
                @Suppress("UNCHECKED_CAST")
                object : RestrictedContinuationImpl(probeCompletion as Continuation<Any?>) {
                    private var label = 0

                    override fun invokeSuspend(result: Result<Any?>): Any? =
                        when (label) {
                            // Label 0 starts the block and passes this object as its continuation;
                            // if the block suspends, its later result resumes here with label 1.
                            0 -> {
                                label = 1
                                result.getOrThrow()
                                (this@a as Function2<R, Continuation<T>, Any?>).invoke(receiver, this)
                            }
                            // Label 1 rethrows a failure or returns the block's final value, which
                            // ends the coroutine; any further resume reaches the error branch.
                            1 -> {
                                label = 2
                                result.getOrThrow()
                            }
                            else -> error("This coroutine had already completed")
                        }
                }
            } else {
                @Suppress("UNCHECKED_CAST")
                object : ContinuationImpl(probeCompletion as Continuation<Any?>, context) {
                    private var label = 0

                    override fun invokeSuspend(result: Result<Any?>): Any? =
                        when (label) {
                            0 -> {
                                label = 1
                                result.getOrThrow()
                                (this@a as Function2<R, Continuation<T>, Any?>).invoke(receiver, this)
                            }
                            1 -> {
                                label = 2
                                result.getOrThrow()
                            }
                            else -> error("This coroutine had already completed")
                        }
                }
            }
        }
}

/**
 * Any continuation that is not a ContinuationImpl makes the cast yield null, so it is returned
 * unchanged.
 */
public fun <T> Continuation<T>.b(): Continuation<T> =
    (this as? ContinuationImpl)?.intercepted() ?: this
