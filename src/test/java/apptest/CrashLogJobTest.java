/*
 * Drives the crash-reporting path end to end against the test server. After logging in, it swaps
 * the exception handler the application saved at start for a recorder, then feeds a crash to the
 * process-wide default handler and checks that the crash is passed on. It then finds the single
 * queued log work item, reads its stored input from the WorkManager database, builds the worker's
 * parameters by hand and runs the worker directly. Finally it waits for the server to record the
 * posted log and checks its company and crash text.
 */
package apptest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlinx.coroutines.Dispatchers;
import pl.cysavo.pda.android.alttaxishared.workers.SendApplicationLogWorker;

/** J55: an uncaught exception schedules SendApplicationLogWorker, which posts the app's log to /report/saveLog. */
public class CrashLogJobTest extends AppTestBase {

    @Test
    public void j55UncaughtExceptionSendsTheLog() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        logIn(openLogin(), "jan.kowalski@example.com", "Kierowca123");

        // The handler the app found at its start gets the crash after the upload is scheduled.
        List<Throwable> forwarded = new ArrayList<>();
        // The field is looked up on BaseApplication itself because getDeclaredField only sees
        // fields declared on that exact class, and setAccessible lets the test write it whatever
        // its access.
        Field previous = base.BaseApplication.class.getDeclaredField("defaultExceptionHandler");
        previous.setAccessible(true);
        previous.set(context, (Thread.UncaughtExceptionHandler) (t, e) -> forwarded.add(e));

        IllegalStateException crash = new IllegalStateException("crash for J55");
        // The handler is called directly rather than by throwing, so the test thread keeps running
        // to the assertions below.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        // If nothing was forwarded, get(0) throws and the test fails.
        assertEquals(crash, forwarded.get(0));

        List<WorkInfo> work = WorkManager.getInstance(context).getWorkInfosByTag("SendApplicationLogWorkerTag").get();
        assertEquals(1, work.size());
        // The network constraint is not tracked here: the test runs the scheduled worker with its stored input.
        ExecutorService background = Executors.newSingleThreadExecutor();
        // The database query runs on the single-thread executor and get() blocks until it returns;
        // the same executor then serves as the worker's background executor.
        Data input = background.submit(() -> WorkManagerImpl.getInstance(context).getWorkDatabase().workSpecDao()
                .getWorkSpec(work.get(0).getId().toString()).input).get();
        // The two zeros are the run attempt count and the generation; the trailing nulls leave the
        // progress and foreground updaters unset.
        WorkerParameters parameters = new WorkerParameters(work.get(0).getId(), input, work.get(0).getTags(),
                new WorkerParameters.RuntimeExtras(), 0, 0, background, Dispatchers.getDefault(),
                WorkManagerImpl.getInstance(context).getWorkTaskExecutor(), WorkManagerImpl.getInstance(context).getConfiguration().getWorkerFactory(), null, null);
        new SendApplicationLogWorker(context, parameters).doWork();
        // The upload may finish after doWork returns, so the server's saved logs are polled for up
        // to 20 seconds.
        waitUntil("/report/saveLog", 20000, () -> !server.state().savedLogs().isEmpty());
        JsonObject log = server.state().savedLogs().get(0);
        assertEquals("EasyShare", log.get("company").getAsString());
        assertTrue(log.get("content").getAsString(), log.get("content").getAsString().contains("crash for J55"));
    }
}
