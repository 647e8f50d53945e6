/*
 * Downloads a file from any URL to a local File by two independent routes. One is a Retrofit
 * streaming GET whose body is copied to disk on the io scheduler, with the Boolean result
 * delivered to an RxJava Subscriber on the main thread. The other is a FileDownloader task that
 * writes to the file's path itself. Both report byte progress through the same
 * DownloadProgressListener, which callers may pass as null, but only the FileDownloader route
 * reports completion through it. The class is a lazily created singleton holding the Retrofit
 * proxy.
 */
package com.evmevex.ustudy.api;

import android.util.Log;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DownloadApi {
    private String TAG = "DownloadHelper";

    public interface DownloadInterface {
        @GET
        @Streaming
        Observable<ResponseBody> downloadFileWithDynamicUrlSync(@Url String fileUrl);
    }

    private DownloadInterface mDownloadInterface;
    private static volatile DownloadApi instance;

    public static DownloadApi getInstance() {
        if (instance == null) {
            synchronized (DownloadApi.class) {
                if (instance == null) {
                    instance = new DownloadApi();
                }
            }
        }
        return instance;
    }

    private DownloadApi() {
        mDownloadInterface = ApiBuilder2.getBuilder().build(DownloadInterface.class);
    }

    public Subscription downloadWithUrl(String url,
                                        final File file,
                                        Subscriber<Boolean> subscriber,
                                        final DownloadProgressListener listener) {
        Log.e(TAG, "begin download");
        // map sits before observeOn, so the disk copy and every updateProgress call run on the io
        // thread, and only the Boolean reaches the subscriber on the main thread. A write failure
        // arrives as onNext(false), while a failed request arrives as onError.
        return mDownloadInterface.downloadFileWithDynamicUrlSync(url)
                .map(new Func1<ResponseBody, Boolean>() {
                    @Override
                    public Boolean call(ResponseBody responseBody) {
                        Log.e(TAG, "begin map");
                        return writeResponseBodyToDisk(responseBody, file, listener);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(subscriber);
    }

    /**
     * updateProgress gets bytes written so far and the expected total; onComplete is called only
     * from beginDownloadNew, with success false when the task errors.
     */
    public interface DownloadProgressListener {
        void updateProgress(long progress, long max);

        void onComplete(boolean success, File file);
    }

    /**
     * Starts the task at once and returns nothing; pending, paused and warn are left empty, so the
     * listener hears only progress, completion and error.
     */
    public void beginDownloadNew(final String url, final File file, final DownloadProgressListener listener) {
        FileDownloader.getImpl().create(url)
                .setPath(file.getAbsolutePath())
                .setListener(new FileDownloadLargeFileListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                        if(null != listener) {
                            listener.updateProgress(soFarBytes, totalBytes);
                        }
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        if(null != listener) {
                            listener.onComplete(true, file);
                        }
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        e.printStackTrace();
                        if(null != listener) {
                            listener.onComplete(false, file);
                        }
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                    }
                }).start();
    }

    /**
     * Copies the body into file in 1024-byte chunks, reporting cumulative progress after each
     * chunk, and returns true only when the stream ends without an IOException.
     */
    private boolean writeResponseBodyToDisk(ResponseBody body, File file, DownloadProgressListener listener) {
        try {
            Log.e(TAG, "begin write");
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                // Creates missing parent directories and an empty file; an existing file is
                // truncated when FileOutputStream opens it below.
                if (!file.exists()) {
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                }
                byte[] fileReader = new byte[1024];
                // OkHttp returns -1 when the length is unknown, and that value is passed to
                // updateProgress as the max.
                long fileSize = body.contentLength();
                long fileSizeDownload = 0;
                Log.e(TAG, "begin write1");
                inputStream = body.byteStream();
                Log.e(TAG, "begin write2");
                outputStream = new FileOutputStream(file);
                Log.e(TAG, "begin write3");
                // Example: a 2500-byte body whose reads fill the buffer yields 1024, 1024 and 452
                // bytes, so progress reports 1024/2500, 2048/2500 and 2500/2500 before read
                // returns -1; shorter reads only add more steps.
                while (true) {
                    int read = inputStream.read(fileReader);
                    if (read == -1) {
                        break;
                    }
                    outputStream.write(fileReader, 0, read);
                    fileSizeDownload += read;
                    if(null != listener) {
                        listener.updateProgress(fileSizeDownload, fileSize);
                    }
                }
                outputStream.flush();
                return true;
            } catch (IOException e) {
                // Any IOException while creating, reading or writing becomes false rather than
                // propagating out of the map step.
                return false;
            } finally {
                // a failed close is reported as a failed download by the outer catch
                if (inputStream != null) {
                    inputStream.close();
                } else {
                    // If byteStream was never obtained, closing the body itself still releases the
                    // response's resources.
                    body.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            return false;
        }
    }

}
