/*
 * Copies an InputStream obtained from a FileListener into the file at filePath on a shared thread
 * pool, and reports progress, completion and failure through this Handler. setFileListener both
 * stores the listener and submits the copy, so the path, size, buffer and cancel flag should be
 * set before it. The worker publishes copied and total bytes in fileSizePair, and handleMessage
 * reads that pair every 500 ms until it is cleared. A target file whose length already equals a
 * positive fileSize is not copied again.
 */
package android.io;

import android.os.Handler;
import android.os.Message;
import android.util.ArithUtils;
import android.util.Pair;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The implicit no-argument Handler constructor binds to the constructing thread's Looper, so
 * onProgress and onFinish run on that thread.
 */
public final class InputStreamHandler extends Handler {
    private static final int MSG_START = 10001;
    private static final int MSG_END = 10002;
    private static final int MSG_PROGRESS = 10003;
    private static final int MSG_ERROR = 10004;
    private static final ArithUtils arithUtils = ArithUtils.getInstance();
    /**
     * Shared by all instances. A SynchronousQueue holds no tasks, so when 48 threads are busy,
     * execute throws RejectedExecutionException.
     */
    private static final ExecutorService pool = new ThreadPoolExecutor(
            6,
            48,
            60, TimeUnit.SECONDS,
            new SynchronousQueue<>()
    );
    private byte[] buffer = new byte[1024 * 1024];
    private FileListener fileListener;
    /**
     * Set by the worker as (copied, total) bytes and read on the Handler thread. A null pair stops
     * the progress loop.
     */
    private Pair<Long, Long> fileSizePair;
    private String filePath;
    /**
     * Zero or less means the size is unknown, and the worker then uses the stream's available()
     * count.
     */
    private long fileSize;
    private Object object;
    private volatile boolean mCancelable;

    public InputStreamHandler(String filePath) {
        setFilePath(filePath);
    }

    public InputStreamHandler(File file) {
        this(file.getPath());
    }

    public static InputStreamHandler create(String filePath) {
        return new InputStreamHandler(filePath);
    }

    /**
     * Sizes of 1024 or more give the 1 MiB default. Smaller sizes give an array of exactly that
     * many bytes.
     */
    public void setBufferSize(Number bufferSize) {
        if (bufferSize.intValue() >= 1024) {
            buffer = new byte[1024 * 1024];
        } else {
            this.buffer = new byte[bufferSize.intValue()];
        }
    }

    public void setBufferSize(byte[] buffer) {
        this.buffer = buffer;
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        super.handleMessage(msg);
        // An error also removes any pending progress message.
        if (msg.what == MSG_END) {
            fileListener.onFinish(filePath, null);
        } else if (msg.what == MSG_ERROR) {
            Exception e = (Exception) msg.obj;
            fileListener.onFinish(null, e);
            removeMessages(MSG_PROGRESS);
        } else if (msg.what == MSG_PROGRESS) {
            // The progress message re-posts itself while the pair is set. Example: 512 of 1024
            // bytes gives onProgress(1024, 512), then onProgress(50).
            if (fileSizePair == null) return;
            long all = fileSizePair.second;
            long value = fileSizePair.first;
            int percent = arithUtils.getPercentile(value, all);
            fileListener.onProgress(all, value);
            fileListener.onProgress(percent);
            sendEmptyMessageDelayed(MSG_PROGRESS, 500);
        }
        removeCallbacks(null);
    }

    public boolean isCancelable() {
        return mCancelable;
    }

    public void setCancelable(boolean cancelable) {
        mCancelable = cancelable;
    }

    public void setFileSize(Number fileSize) {
        this.fileSize = fileSize.longValue();
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Each call submits a new copy task, and onCreate and onReturnInputStream run on that pool
     * thread.
     */
    public void setFileListener(FileListener listener) {
        this.fileListener = listener;
        pool.execute(new Runnable() {
            @Override
            public void run() {
                sendEmptyMessage(MSG_START);
                InputStream inputStream = null;
                FileOutputStream fos = null;
                try {
                    listener.onCreate();
                    File outFile = new File(filePath);
                    // For example, a fileSize of 2048 and an existing 2048-byte file skip the copy
                    // and go straight to MSG_END.
                    if (!outFile.exists() || fileSize <= 0 || fileSize != outFile.length()) {
                        File dirFile = outFile.getParentFile();
                        if (dirFile != null) {
                            dirFile.mkdirs();
                        }
                        inputStream = listener.onReturnInputStream();
                        if (fileSize <= 0) {
                            fileSize = inputStream.available();
                        }
                        // Progress starts only once the pair exists, because handleMessage stops
                        // re-posting when the pair is null.
                        fileSizePair = new Pair<>(0L, fileSize);
                        sendEmptyMessage(MSG_PROGRESS);
                        fos = new FileOutputStream(outFile);
                        int count;
                        long copiedSize = 0;
                        while ((count = inputStream.read(buffer)) > 0) {
                            // Checked after each read and before the write. The throw goes to the
                            // catch below, which closes both streams, and ends as MSG_ERROR.
                            if (mCancelable) {
                                throw new NullPointerException("fileDownLoader is mCancelable");
                            }
                            fos.write(buffer, 0, count);
                            copiedSize += count;
                            fileSizePair = new Pair<>(copiedSize, fileSize);
                        }
                        fos.close();
                        inputStream.close();
                    }
                    // Cleared before MSG_END so the progress loop stops instead of re-posting.
                    fileSizePair = null;
                    sendEmptyMessage(MSG_END);
                } catch (Throwable e) {
                    StreamHelper.close(fos, inputStream);
                    Message msgError = Message.obtain();
                    msgError.what = MSG_ERROR;
                    msgError.obj = e instanceof Exception ? e : new Exception(e);
                    sendMessage(msgError);
                }
            }
        });
    }


    /**
     * Only onReturnInputStream must be implemented. An exception from it or from onCreate ends the
     * copy as onFinish(null, e).
     */
    public static abstract class FileListener {

        @CallSuper
        public void onCreate() throws Exception {
        }

        @CallSuper
        public void onProgress(Long all, Long value) {
        }

        @CallSuper
        public void onProgress(int value) {
        }

        public abstract InputStream onReturnInputStream() throws Exception;

        @CallSuper
        public void onFinish(String filePath, Exception e) {
        }
    }
}
