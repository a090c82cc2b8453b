/*
 * Exercises small utilities: UncaughtExceptionLogger's report file, AsyncTaskList's hold on task
 * contexts, StringUtil's XML lookup, abbreviation and recursive delete, TimeUtil's formatting and
 * GPS seconds, and RXN_RefLocation_t's distance, emptiness and equality. Files go into a
 * TemporaryFolder that the JUnit rule removes after each test.
 */
package com.rensadex.xybridcommonlibrary.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.rensadex.xybridcommonlibrary.location.RXN_RefLocation_t;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** An app's task, as an app hands one to the list. */
    static class UploadTask extends AbstractContextAwareAsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }
    }

    @Test
    public void crashReportHoldsMessageAndStackTrace() throws Exception {
        // The logger is given a path prefix, and the name check below expects it to append a
        // 14-digit stamp and ".exception".
        String prefix = folder.getRoot().getPath() + File.separator + "crash_";
        IllegalStateException crash = new IllegalStateException("sensor gone");
        new UncaughtExceptionLogger(prefix).uncaughtException(Thread.currentThread(), crash);

        File[] reports = folder.getRoot().listFiles();
        assertEquals(1, reports.length);
        assertTrue(reports[0].getName().matches("crash_\\d{14}\\.exception"));
        String report = new String(Files.readAllBytes(reports[0].toPath()));
        // The report puts the message on the line after a "getMessage():" label and includes the
        // throwable's stack frames.
        assertTrue(report.contains("getMessage():\nsensor gone\n"));
        assertTrue(report.contains(crash.getStackTrace()[0].toString()));
    }

    @Test
    public void taskListReachesListedTasks() {
        Context context = RuntimeEnvironment.getApplication();
        UploadTask first = new UploadTask();
        UploadTask second = new UploadTask();
        AsyncTaskList tasks = new AsyncTaskList();
        tasks.addTask(first);
        tasks.addTask(second);

        tasks.attachContext(context);
        assertSame(context, first.mContext);
        assertSame(context, second.mContext);
        // detachContext clears the context on every listed task.
        tasks.detachContext();
        assertNull(first.mContext);

        // A removed task is no longer reached by attachContext or cancel.
        tasks.removeTask(first);
        tasks.attachContext(context);
        assertNull(first.mContext);
        tasks.cancel();
        assertFalse(first.isCancelled());
        assertTrue(second.isCancelled());

        // clear empties the list, so detachContext no longer reaches the second task, which keeps
        // its context.
        tasks.clear();
        tasks.detachContext();
        assertSame(context, second.mContext);
    }

    @Test
    public void stringUtilities() throws Exception {
        assertEquals("49.25", StringUtil.getElement("<resp><lat>49.25</lat></resp>", "lat"));
        // A missing tag gives an empty string rather than null.
        assertEquals("", StringUtil.getElement("<resp><lat>49.25</lat></resp>", "lon"));
        // Text longer than the limit is cut to that many characters and gets "..." appended. Text
        // at the limit comes back unchanged.
        assertEquals("abc...", StringUtil.StringAbbreviate("abcdef", 3));
        assertEquals("abc", StringUtil.StringAbbreviate("abc", 3));

        File top = folder.newFolder("top");
        File inner = new File(top, "inner");
        assertTrue(inner.mkdir());
        Files.write(new File(inner, "obs.csv").toPath(), new byte[] {1});
        // deleteDir removes a non-empty tree with a nested folder and file and returns true.
        assertTrue(StringUtil.deleteDir(top));
        assertFalse(top.exists());
    }

    @Test
    public void timeUtilities() {
        assertEquals("2023-11-14 22:13:20.123", TimeUtil.ConvertUTCTimeString(1700000000123L));
        // A zero time formats as an empty string.
        assertEquals("", TimeUtil.ConvertUTCTimeString(0));
        // The bounds are read before and after the call, both as Unix seconds less the same fixed
        // offset, so the check holds whatever the clock reads.
        long before = System.currentTimeMillis() / 1000 - 315964800L;
        long gps = TimeUtil.currentGPSTime();
        assertTrue(gps >= before && gps <= System.currentTimeMillis() / 1000 - 315964800L);
    }

    @Test
    public void referenceLocation() {
        RXN_RefLocation_t origin = new RXN_RefLocation_t(0.0, 0.0, 0.0, 0f);
        RXN_RefLocation_t east = new RXN_RefLocation_t(0.0, 1.0, 0.0, 0f);
        // One degree of longitude along the equator is about 111319 m, checked to within a metre.
        assertEquals(111319.49f, origin.distanceBetween(east), 1f);
        // All-zero coordinates count as empty, while any nonzero coordinate does not.
        assertTrue(origin.isEmpty());
        assertFalse(east.isEmpty());

        east.setTtff(4200);
        east.setTime(1700000000000L);
        RXN_RefLocation_t copy = new RXN_RefLocation_t(east);
        assertEquals(east, copy);
        assertEquals(east.hashCode(), copy.hashCode());
        // ttff takes part in equals, so changing only ttff breaks equality with the original.
        copy.setTtff(1);
        assertNotEquals(east, copy);
    }
}
