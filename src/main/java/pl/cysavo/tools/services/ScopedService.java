/*
 * Gives subclasses a coroutine scope on the IO dispatcher that is cancelled when the service is
 * destroyed.
 */
package pl.cysavo.tools.services;

import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.SupervisorKt;

public abstract class ScopedService extends RestartableService {
    /**
     * A supervisor job lets one child coroutine fail without cancelling its siblings.
     */
    private final CompletableJob job = SupervisorKt.SupervisorJob(null);
    private final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(job));

    @Override
    public void onDestroy() {
        // The loop thread is stopped first, then every coroutine launched in the scope is
        // cancelled.
        super.onDestroy();
        job.cancel(null);
    }

    protected final CoroutineScope getScope() {
        return scope;
    }
}
