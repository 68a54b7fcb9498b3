/*
 * Checks InputStreamHandler, which takes a stream from its listener, copies it to a file and
 * reports progress and completion. Because the callbacks are posted to the Looper that Robolectric
 * keeps paused, idleUntil drains it repeatedly until a condition holds. Three paths are covered: a
 * copy into folders that do not exist yet, an existing file of the expected size left as it is,
 * and failure either by cancelling or by onReturnInputStream throwing.
 */
package android.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class InputStreamHandlerTest {

    private final File dir = RuntimeEnvironment.getApplication().getCacheDir();

    /** Records the callbacks, which arrive through the main Looper. */
    private static class Listener extends InputStreamHandler.FileListener {
        final InputStream input;
        /**
         * -1 means no progress report yet, which is the condition the first test waits on.
         */
        long progressAll = -1;
        String finishedPath;
        Exception error;
        boolean finished;

        Listener(InputStream input) {
            this.input = input;
        }

        @Override
        public InputStream onReturnInputStream() throws Exception {
            return input;
        }

        @Override
        public void onProgress(Long all, Long value) {
            // Only the total is recorded, because the tests check the size the handler reports,
            // not the running count.
            progressAll = all;
        }

        @Override
        public void onFinish(String filePath, Exception e) {
            finishedPath = filePath;
            error = e;
            finished = true;
        }
    }

    /**
     * Runs up to 1000 rounds, each draining every due main-Looper task and then sleeping 10 ms, so
     * it gives up after about ten seconds. The final assertion turns a condition that never came
     * true into a "timed out" failure.
     */
    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void copiesIntoANewFolderReportingProgress() throws Exception {
        byte[] data = new byte[3000];
        // Each byte holds its index modulo 256, so a dropped or misplaced chunk changes the file
        // contents.
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        CountDownLatch progressSeen = new CountDownLatch(1);
        // Every read waits until the test has seen a progress report. That keeps the copy
        // unfinished while the reported total is checked, and it only works because the reads run
        // on a thread other than the test's.
        InputStream gated = new ByteArrayInputStream(data) {
            @Override
            public int read(byte[] b) throws IOException {
                try {
                    progressSeen.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                return super.read(b);
            }
        };
        // Neither new nor folder exists yet, so the handler must create both.
        File out = new File(dir, "new/folder/copy.bin");
        Listener listener = new Listener(gated);
        InputStreamHandler.create(out.getPath()).setFileListener(listener);
        idleUntil(() -> listener.progressAll >= 0);
        // The reported total must be the full 3000 bytes.
        assertEquals(data.length, listener.progressAll);
        // Releases the gated reads so the copy can run to the end.
        progressSeen.countDown();
        idleUntil(() -> listener.finished);
        assertEquals(out.getPath(), listener.finishedPath);
        assertNull(listener.error);
        assertArrayEquals(data, Files.readAllBytes(out.toPath()));
    }

    @Test
    public void existingFileIsKeptAndFailuresEndInError() throws Exception {
        File out = new File(dir, "existing.bin");
        Files.write(out.toPath(), new byte[]{1, 2, 3});
        InputStreamHandler kept = new InputStreamHandler(out);
        // The expected size matches the existing three-byte file, so the handler must finish with
        // the file's path and leave its contents untouched.
        kept.setFileSize(3);
        Listener keptListener = new Listener(null);
        kept.setFileListener(keptListener);
        idleUntil(() -> keptListener.finished);
        assertEquals(out.getPath(), keptListener.finishedPath);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(out.toPath()));

        InputStreamHandler cancelled = new InputStreamHandler(new File(dir, "cancelled.bin"));
        boolean[] closed = {false};
        Listener cancelListener = new Listener(new ByteArrayInputStream(new byte[10]) {
            @Override
            public void close() {
                closed[0] = true;
            }
        }) {
            @Override
            public void onCreate() {
                // onCreate runs before copying starts. Cancelling there must end the copy with a
                // null path, a NullPointerException as the error, and a closed source stream.
                cancelled.setCancelable(true);
            }
        };
        cancelled.setFileListener(cancelListener);
        idleUntil(() -> cancelListener.finished);
        assertNull(cancelListener.finishedPath);
        assertTrue(cancelListener.error instanceof NullPointerException);
        assertTrue("the cancelled copy closes its stream", closed[0]);

        Exception failure = new IOException("no stream");
        Listener failing = new Listener(null) {
            @Override
            public InputStream onReturnInputStream() throws Exception {
                // The exception thrown here must reach onFinish as the same object, with no path.
                throw failure;
            }
        };
        InputStreamHandler.create(new File(dir, "failing.bin").getPath()).setFileListener(failing);
        idleUntil(() -> failing.finished);
        assertNull(failing.finishedPath);
        assertSame(failure, failing.error);
    }
}
