package pl.cysavo.tools.services;

import g6.CompletableJob;
import g6.CoroutineScope;
import g6.CoroutineScopeKt;
import g6.Dispatchers;
import g6.Job;
import g6.d2_2;

public abstract class ScopedService extends RestartableService {
    private final CompletableJob job = d2_2.b(null, 1, null);
    /**
     * Every coroutine launched from getScope() is a child of job, so they share job's lifetime.
     */
    private final CoroutineScope scope = CoroutineScopeKt.a(Dispatchers.b().plus(job));

    @Override
    public void onDestroy() {
        super.onDestroy();
        Job.DefaultImpls.a(job, null, 1, null);
    }

    protected final CoroutineScope getScope() {
        return scope;
    }
}
