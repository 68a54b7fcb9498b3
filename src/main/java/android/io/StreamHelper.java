/*
 * Static helpers that turn streams into strings, bitmaps and files, open streams from a path or a
 * content Uri, and close several Closeables at once. toString and toFile(InputStream, String)
 * close the stream they are given, both on success and when an IOException is thrown.
 * toBitmap(InputStream) leaves its stream open.
 */
package android.io;

import android.content.Context;
import android.content.ContextUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * IO(包括文件的读写)
 */
public class StreamHelper {
    /**
     * Returned by getBuffer. Each toFile(InputStream, String) call reads into its own array of this
     * size, so copies on several threads keep their own bytes.
     */
    private static final byte[] buffer = new byte[1024 * 256];

    /**
     * Joins lines with "\n" and adds no trailing newline, since readLine drops each line ending.
     * For example, "a\r\nb\n" gives "a\nb", and an empty stream gives "". The reader uses the
     * platform default charset.
     */
    public static String toString(InputStream is) throws IOException {
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader bf = new BufferedReader(new InputStreamReader(is));
        String line;
        String emptyOrNewLine = "";
        try {
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(emptyOrNewLine).append(line);
                emptyOrNewLine = "\n";
            }
        } catch (IOException e) {
            close(is, bf);
            throw e;
        }
        is.close();
        bf.close();
        return stringBuilder.toString();
    }

    /**
     * The stream is not closed here, so the caller still owns it. A stream that BitmapFactory
     * cannot decode gives an IOException instead of null.
     */
    public static Bitmap toBitmap(InputStream is) throws IOException {
        final Bitmap bitmap = BitmapFactory.decodeStream(is);
        if (bitmap == null) {
            throw new IOException("read error InputStream!");
        } else {
            return bitmap;
        }
    }


    /**
     * Opens the Uri through the app ContentResolver and closes that stream after the decode. A
     * failed decode is reported as IOException.
     */
    public static Bitmap toBitmap(Uri uri) throws IOException {
        final InputStream is = getInputStream(uri);
        final Bitmap bitmap = BitmapFactory.decodeStream(is);
        close(is);
        if (bitmap == null) {
            throw new IOException("read error InputStream!");
        } else {
            return bitmap;
        }
    }

    /**
     * Writes the whole array and replaces any existing file. Null arguments are rejected before
     * the file is opened, and the stream is closed on both the success and the failure path.
     */
    public static File toFile(byte[] bytes, String outPath) throws IOException {
        if (bytes == null) throw new IOException("read error byte!");
        if (outPath == null) throw new IOException("outPath is null!");
        final File newFile = new File(outPath);
        final FileOutputStream fos = new FileOutputStream(newFile);
        try {
            fos.write(bytes);
            fos.flush();
        } catch (IOException e) {
            close(fos);
            throw e;
        }
        fos.close();
        return newFile;
    }

    /**
     * Copies until read returns 0 or -1, then closes both streams, also when a read or write
     * throws.
     */
    public static File toFile(InputStream is, String outPath) throws IOException {
        if (is == null) throw new IOException("read error InputStream!");
        if (outPath == null) throw new IOException("outPath is null!");
        final File newFile = new File(outPath);
        final byte[] buffer = new byte[1024 * 256];
        int count;
        OutputStream fos = new FileOutputStream(newFile);
        try {
            while ((count = is.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
            }
        } catch (IOException e) {
            close(fos, is);
            throw e;
        }
        fos.flush();
        fos.close();
        is.close();
        return newFile;
    }


    /**
     * A directory is rejected with its own message. A missing file makes the FileInputStream
     * constructor throw FileNotFoundException, which is an IOException.
     */
    public static InputStream getInputStream(String filePath) throws IOException {
        if (filePath == null) throw new IOException("read error filePath!");
        final File file = new File(filePath);
        if (file.isDirectory()) throw new IOException("read error isDirectory!");
        return new FileInputStream(filePath);
    }


    /**
     * Opens the stream through the application Context from ContextUtils, so no caller Context is
     * needed.
     */
    public static InputStream getInputStream(Uri uri) throws IOException {
        if (uri == null) throw new IOException("read error Uri");
        final Context mContext = ContextUtils.getContext();
        return mContext.getContentResolver().openInputStream(uri);
    }

    /**
     * An IOException from one close is printed and skipped, so later items are still closed. Null
     * entries and a null array are ignored.
     */
    public static void close(Closeable... closeables) {
        if (closeables == null) return;
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the shared static array itself, so every caller reads and writes the same bytes.
     */
    public static byte[] getBuffer() {
        return buffer;
    }

}
