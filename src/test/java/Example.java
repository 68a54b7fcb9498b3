/*
 * Walks the library's main entry points once, printing each result: context paths, a preferences
 * round trip, key=value parsing, decimal arithmetic, a file written and read back, and a slow copy
 * through InputStreamHandler. Only the copy is asynchronous. Its callbacks come through the main
 * Looper, which Robolectric keeps paused, so the closing loop must keep advancing that Looper
 * until onFinish sets the flag. Without that loop the test would end before the copy does.
 */
import android.content.ContextUtils;
import android.content.SharedPreferences;
import android.content.SharedPreferencesUtils;
import android.io.InputStreamHandler;
import android.io.StreamHelper;
import android.os.Looper;
import android.util.ArithUtils;
import android.util.DataUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** Calls the library as an app would, under Robolectric: mvn -B -q test -Dtest=Example */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        System.out.println("package: " + ContextUtils.getPackageName());
        System.out.println("external cache: " + ContextUtils.getExternalCachePath());

        Map<String, Object> settings = new HashMap<>();
        settings.put("user", "ada");
        settings.put("visits", 3);
        // Writes the whole map into the preferences file named settings, which the next line opens
        // again by the same name.
        SharedPreferencesUtils.putMap("settings", settings);
        SharedPreferences sp = SharedPreferencesUtils.getSharedPreferences("settings");
        System.out.println("keys: " + SharedPreferencesUtils.getKeyList(sp));
        // The int put through putMap comes back as an Integer, so this prints 3.
        System.out.println("visits: " + SharedPreferencesUtils.getObject(sp, "visits"));

        // Each line is split at its first '=', giving host to localhost and port to 8080, both as
        // strings.
        System.out.println("map: " + DataUtils.getMap("host=localhost\nport=8080"));

        ArithUtils arith = ArithUtils.getInstance();
        // Quotients are rounded to ten decimal places, so this prints 3.3333333333.
        System.out.println("10 / 3 = " + arith.div(10, 3));
        // 45 / 60 is 0.75, which is reported as the whole number 75.
        System.out.println("45 of 60 = " + arith.getPercentile(45, 60) + "%");

        String path = new File(ContextUtils.getExternalCacheDir(), "note.txt").getPath();
        StreamHelper.toFile("first line\nsecond line".getBytes(StandardCharsets.UTF_8), path);
        // toString joins the lines with \n and drops a final newline, so the two lines print as
        // they were written.
        System.out.println("file: " + StreamHelper.toString(StreamHelper.getInputStream(path)));

        boolean[] finished = {false};
        // The copy folder does not have to exist, because the handler creates missing parent
        // folders.
        String copyPath = new File(ContextUtils.getExternalCacheDir(), "copy/data.bin").getPath();
        // Setting the listener is what starts the copy.
        InputStreamHandler.create(copyPath).setFileListener(new InputStreamHandler.FileListener() {
            @Override
            public InputStream onReturnInputStream() {
                // A slow source, as a download would be: 1 KiB every 200 ms.
                return new ByteArrayInputStream(new byte[4096]) {
                    @Override
                    public int read(byte[] b) throws IOException {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            throw new IOException(e);
                        }
                        // Capping each read at 1024 bytes makes the 4096 bytes take four reads,
                        // about 800 ms in all, so several progress reports appear before the
                        // finish.
                        return read(b, 0, Math.min(b.length, 1024));
                    }
                };
            }

            @Override
            public void onProgress(int value) {
                System.out.println("copy progress: " + value + "%");
            }

            @Override
            public void onFinish(String filePath, Exception e) {
                // e is null when the copy succeeded.
                System.out.println("copy finished: " + filePath + " (" + new File(filePath).length() + " bytes), error " + e);
                finished[0] = true;
            }
        });
        // At most 1000 rounds of about 10 ms bound the wait to roughly ten seconds. idleFor moves
        // the paused Looper's clock forward and runs the callbacks that fall due, while the sleep
        // gives the copy real time to progress.
        for (int i = 0; i < 1000 && !finished[0]; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }
}
