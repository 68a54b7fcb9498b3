/*
 * Tests StreamHelper: writing bytes or streams to files, reading text back, opening streams from
 * paths and Uris, closing several Closeables, and decoding bitmaps. setUp installs the app context
 * for the calls that need one. Each test uses the app's cache directory. One test runs two copies
 * at once, interleaving them with latches to show that each call keeps its own bytes.
 */
package android.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextUtils;
import android.graphics.Bitmap;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class StreamHelperTest {

    private File dir;

    @Before
    public void setUp() {
        ContextUtils.setContext(RuntimeEnvironment.getApplication());
        dir = RuntimeEnvironment.getApplication().getCacheDir();
    }

    @Test
    public void writesFilesAndReadsThemBack() throws IOException {
        // CRLF, a plain LF and a trailing newline together. Both writers must keep these bytes
        // exactly, while toString reads lines and joins them with \n, dropping the \r and the
        // final newline, which gives "a\nb".
        byte[] bytes = "a\r\nb\n".getBytes(StandardCharsets.UTF_8);
        File fromBytes = StreamHelper.toFile(bytes, new File(dir, "bytes.txt").getPath());
        assertArrayEquals(bytes, Files.readAllBytes(fromBytes.toPath()));
        File fromStream = StreamHelper.toFile(new ByteArrayInputStream(bytes), new File(dir, "stream.txt").getPath());
        assertArrayEquals(bytes, Files.readAllBytes(fromStream.toPath()));
        assertEquals("a\nb", StreamHelper.toString(StreamHelper.getInputStream(fromStream.getPath())));
        // A file Uri must open the same file as its path.
        assertEquals("a\nb", StreamHelper.toString(StreamHelper.getInputStream(Uri.fromFile(fromBytes))));
    }

    /** One read of four bytes of fill, taken in turn with the other copy's read by the latches. */
    private static InputStream pausedStream(byte fill, CountDownLatch before, CountDownLatch filled, CountDownLatch after) {
        return new InputStream() {
            boolean done;

            @Override
            public int read() {
                // Reports end of stream at once, so only the array read below yields data.
                return -1;
            }

            @Override
            public int read(byte[] b) throws IOException {
                // The second call returns end of stream, so each copy writes exactly four bytes.
                if (done) return -1;
                done = true;
                try {
                    before.await(5, TimeUnit.SECONDS);
                    // Only the first four bytes are filled, and the return value of 4 tells the
                    // caller to write just those.
                    Arrays.fill(b, 0, 4, fill);
                    filled.countDown();
                    after.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                return 4;
            }
        };
    }

    @Test
    public void concurrentCopiesKeepTheirOwnBytes() throws Exception {
        CountDownLatch firstFilled = new CountDownLatch(1);
        CountDownLatch secondFilled = new CountDownLatch(1);
        File first = new File(dir, "first.bin");
        Thread other = new Thread(() -> {
            try {
                // The second copy fills its buffer with 2s only after the first copy has filled
                // its own with 1s.
                StreamHelper.toFile(pausedStream((byte) 2, firstFilled, secondFilled, new CountDownLatch(0)), new File(dir, "second.bin").getPath());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
        other.start();
        // Trace: the open latch lets this read fill with 1s at once and signal firstFilled. It
        // then waits while the other thread fills with 2s and signals secondFilled, and only then
        // returns. A buffer shared between the two calls would leave 2s in first.bin.
        StreamHelper.toFile(pausedStream((byte) 1, new CountDownLatch(0), firstFilled, secondFilled), first.getPath());
        other.join();
        assertArrayEquals(new byte[]{1, 1, 1, 1}, Files.readAllBytes(first.toPath()));
        assertArrayEquals(new byte[]{2, 2, 2, 2}, Files.readAllBytes(new File(dir, "second.bin").toPath()));
    }

    @Test
    public void badInputsThrowAndCloseSkipsNulls() throws IOException {
        try {
            // A null path must raise IOException rather than another exception.
            StreamHelper.getInputStream((String) null);
            fail("null path must throw");
        } catch (IOException expected) {
        }
        try {
            StreamHelper.getInputStream(dir.getPath());
            fail("a directory must throw");
        } catch (IOException expected) {
        }
        boolean[] closed = {false};
        // The null argument is skipped, and the Closeable after it is still closed.
        StreamHelper.close(null, (Closeable) () -> closed[0] = true);
        assertTrue(closed[0]);
    }

    @Test
    public void decodesRealImagesAndRejectsText() throws IOException {
        // With invalid data disallowed, Robolectric's decoder returns null for bytes that are not
        // an image instead of a placeholder bitmap, so toBitmap is expected to throw IOException
        // for the text.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 3x2 PNG, so the decoded size comes from actual image data.
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        Bitmap bitmap = StreamHelper.toBitmap(new ByteArrayInputStream(png.toByteArray()));
        assertEquals(3, bitmap.getWidth());
        assertEquals(2, bitmap.getHeight());
        try {
            InputStream text = new ByteArrayInputStream("not an image".getBytes(StandardCharsets.UTF_8));
            StreamHelper.toBitmap(text);
            fail("text must not decode");
        } catch (IOException expected) {
        }
        boolean[] closed = {false};
        Uri uri = Uri.parse("content://images/text");
        // The shadow resolver serves this stream for the content Uri. The overridden close lets
        // the test check that toBitmap(uri) closes the stream it opened.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri,
                new ByteArrayInputStream(png.toByteArray()) {
                    @Override
                    public void close() {
                        closed[0] = true;
                    }
                });
        assertEquals(3, StreamHelper.toBitmap(uri).getWidth());
        assertTrue("the Uri's stream is closed", closed[0]);
    }
}
