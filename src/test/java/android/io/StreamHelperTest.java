package android.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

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
        byte[] bytes = "a\r\nb\n".getBytes(StandardCharsets.UTF_8);
        File fromBytes = StreamHelper.toFile(bytes, new File(dir, "bytes.txt").getPath());
        assertArrayEquals(bytes, Files.readAllBytes(fromBytes.toPath()));
        File fromStream = StreamHelper.toFile(new ByteArrayInputStream(bytes), new File(dir, "stream.txt").getPath());
        assertArrayEquals(bytes, Files.readAllBytes(fromStream.toPath()));
        assertEquals("a\nb", StreamHelper.toString(StreamHelper.getInputStream(fromStream.getPath())));
        assertEquals("a\nb", StreamHelper.toString(StreamHelper.getInputStream(Uri.fromFile(fromBytes))));
    }

    @Test
    public void badInputsThrowAndCloseSkipsNulls() throws IOException {
        try {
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
        StreamHelper.close(null, (Closeable) () -> closed[0] = true);
        assertTrue(closed[0]);
    }

    @Test
    public void decodesRealImagesAndRejectsText() throws IOException {
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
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
    }
}
