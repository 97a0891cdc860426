/*
 * Wraps ServiceCommunication calls so that a request failing with the error text "Invalid token"
 * fetches a fresh JWT and is retried once. The public suspending call runs callInner on
 * Dispatchers.IO, then passes its result and a retry lambda to checkJTWError. A new token is
 * stored in the inherited token field and passed to onTokenCreated before the retry runs, so the
 * retry uses the new token.
 */
package pl.cysavo.tools.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

open class ServiceCommunicationWithJWT : ServiceCommunication() {

    private var simulateTokenError = false

    /**
     * Passes null, null and false for the base call's last three arguments, so both the first
     * attempt and the retry use the same fixed settings.
     */
    private fun<V, T: CommunicationError> callInner(apiUrl: String?, actionUrl: String?, params: Any?, resultClass: Class<V>?, withAuthorization: Boolean, action: HttpAction?): Pair<V, T> {
        return call(
            apiUrl,
            actionUrl,
            params,
            resultClass,
            withAuthorization,
            action,
            null,
            null,
            false
        )
    }

    // On an "Invalid token" error fetches a new token and retries once; if fetching the token fails, the original error is kept
    private suspend fun<V, T : CommunicationError> checkJTWError(initialResult: Pair<V, T>, runOnTokenChange: suspend () -> Pair<V, T>) : Pair<V, T> {
        return withContext(Dispatchers.IO) {
            var result = initialResult

            val error = if(simulateTokenError) {
                CommunicationError("Invalid token")
            } else initialResult.second

            // Only an exact match on this error text triggers a refresh; any other error, or a
            // success, returns the initial result unchanged.
            if(error != null && error.errorText == "Invalid token") {
                val tokenResult =  JWTCommunication.getToken()
                tokenResult.first?.let {
                    token = it
                    onTokenCreated(it)
                    result = runOnTokenChange.invoke()
                }
                tokenResult.second?.let {
                    @Suppress("UNCHECKED_CAST")
                    result = Pair(initialResult.first, error as T)
                }
            }

            result
        }
    }

    /**
     * Called with each newly fetched token just before the retry; the default does nothing.
     */
    protected open fun onTokenCreated(token: String) { }

    suspend fun<V, T: CommunicationError> call(apiUrl: String?, actionUrl: String?, params: Any?, resultClass: Class<V>?, withAuthorization: Boolean, action: HttpAction?): Pair<V, T> {
        return withContext(Dispatchers.IO) {
            val result = callInner<V, T>(apiUrl, actionUrl, params, resultClass, withAuthorization, action)
            // The lambda repeats the identical request, and it runs only when a new token was
            // obtained.
            checkJTWError(result) {callInner<V, T>(apiUrl, actionUrl, params, resultClass, withAuthorization, action)}
        }
    }
}
