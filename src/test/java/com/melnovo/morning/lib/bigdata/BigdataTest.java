/*
 * Checks the big-data reporter against the stub collector: which logs post at once, which are held
 * and batched, and how failures fall back. Immediate logs go out alone. Held logs go out together
 * when the 11th arrives, on the 3 s timer, or when the activity is destroyed. refusedHosts picks,
 * per test name, which collector hosts the stub refuses, so one test sees the retry on the second
 * host and another sees the error-log file. Timing is real, so waits use wall-clock polling.
 */
package com.melnovo.morning.lib.bigdata;

import com.melnovo.morning.GameTestBase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BigdataTest extends GameTestBase {
    @Rule
    public TestName name = new TestName();

    @Override
    protected String refusedHosts() {
        // The TestName rule is set before @Before runs, so the base class's startApp already sees
        // these hosts when it starts the stub server.
        if (name.getMethodName().equals("failedPostRetriesTheSecondHost")) return "log2-bigdata.example";
        if (name.getMethodName().equals("failedRetryGoesToTheErrorLog")) return "log2-bigdata.example,log1-bigdata.example";
        return null;
    }

    /** Posts the collector accepted holding mark, "host body" each. */
    private List<String> received(String mark) {
        List<String> found = new ArrayList<>();
        // The server thread appends to this list, so it is read under the list's lock.
        synchronized (server.received) {
            // The mark is matched with the backslash-escaped quotes it has inside the posted body.
            // For example, mark b1 becomes \"b1\" and so does not match \"b10\".
            for (String post : server.received) if (post.contains("\\\"" + mark + "\\\"")) found.add(post);
        }
        return found;
    }

    private void await(String mark, long ms) throws InterruptedException {
        // Polls every 20 ms until a post holds the mark or ms of wall-clock time pass. A timeout
        // is not a failure here, so the caller asserts.
        for (long start = System.currentTimeMillis(); received(mark).isEmpty() && System.currentTimeMillis() - start < ms; ) waitFor(20);
    }

    private void report(String logName, String mark) {
        activity.reportBigdataPoint("{\"log_name\":\"" + logName + "\",\"mark\":\"" + mark + "\"}");
    }

    private static int entries(String post) {
        // Counts the "headers" keys, one per log entry. The -1 limit keeps trailing empty pieces,
        // so a single entry gives 2 pieces and a count of 1.
        return post.split("\"headers\"", -1).length - 1;
    }

    /** A held log goes out on the 3 s timer; on return the timer has just run. */
    private void timerSendsHeldLog() throws InterruptedException {
        report("client_view", "tick");
        // The 4.5 s wait is longer than the 3 s timer.
        await("tick", 4500);
        assertEquals(1, received("tick").size());
    }

    @Test
    public void bigDataPostsImmediateLogsWithTheirKeys() throws Exception {
        DataRecordDrainModel.setBigdataVOData("dawn", "7");
        try {
            report("client_guide", "g");
            report("client_event", "e");
            report("exception", "x");
            await("g", 1000);
            await("e", 1000);
            await("x", 1000);
        } finally {
            // The product is static, so it is restored even if a wait throws, or it would leak
            // into later tests.
            BigdataVOModel.bigdataProduct = "morning";
        }
        String[][] expected = {{"g", "step_id"}, {"e", "game_name"}, {"x", "product_code"}};
        for (String[] mark : expected) {
            String post = received(mark[0]).get(0);
            // Each immediate log must go to the first host alone, carry the dawn product header,
            // and hold its own key.
            assertTrue(post, post.startsWith("log2-bigdata.example [{\"headers\":{\"product\":\"dawn\"}") && entries(post) == 1
                    && post.contains(mark[1]));
        }
    }

    @Test
    public void heldLogsGoAsOneBatchPastTenOrOnTimer() throws Exception {
        timerSendsHeldLog();
        for (int i = 0; i < 10; i++) report("client_view", "b" + i);
        // With the timer just run, ten held logs must stay unsent for 500 ms.
        waitFor(500);
        assertEquals(0, received("b0").size());
        report("client_view", "b10");
        await("b10", 1500);
        assertEquals(11, entries(received("b0").get(0)));
        // b0 and b10 arriving in the same post shows the eleventh log flushed all of them as one
        // batch of 11.
        assertEquals(received("b0"), received("b10"));
    }

    @Test
    public void destroySendsHeldLogsAsOneBatch() throws Exception {
        timerSendsHeldLog();
        report("client_view", "d1");
        report("client_view", "d2");
        waitFor(300);
        assertEquals(0, received("d1").size());
        // Destroying the activity must flush both held logs in a single post.
        controller.pause().stop().destroy();
        await("d2", 1500);
        assertEquals(received("d1"), received("d2"));
        assertEquals(2, entries(received("d1").get(0)));
    }

    @Test
    public void failedPostRetriesTheSecondHost() throws Exception {
        report("client_guide", "r");
        await("r", 3000);
        assertTrue(received("r").get(0).startsWith("log1-bigdata.example "));
    }

    @Test
    public void failedRetryGoesToTheErrorLog() throws Exception {
        report("client_guide", "w");
        File log = new File(activity.getExternalFilesDir("morning"), "errorlog");
        String text = "";
        // Polls up to 150 times at 20 ms, re-reading the file each time, because it may be written
        // only after both hosts refuse.
        for (int i = 0; i < 150 && !text.contains("\\\"w\\\""); i++) {
            waitFor(20);
            if (log.exists()) text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        }
        assertTrue(text, text.contains("\\\"mark\\\":\\\"w\\\"") && text.contains("additionErrorMsg="));
        assertEquals(0, received("w").size());
    }
}
