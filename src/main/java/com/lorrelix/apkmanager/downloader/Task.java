/*
 * Runs one resumable HTTP download into a file on a pool thread. The constructor creates the
 * target file and takes its current length as the resume offset. run asks the connect factory for
 * the bytes from that offset, copies the stream into the file in 8 KiB reads, and reports
 * progress, completion or failure to the listener. A volatile flag set by interrupt is polled
 * between steps. Each run ends by calling remove on the downloader, which frees its slot.
 */
package com.lorrelix.apkmanager.downloader;

import com.lorrelix.apkmanager.core.DownloadInfo;
import com.lorrelix.baselibrary.utils.LogManager;
import com.lorrelix.baselibrary.utils.Utils;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public class Task implements Runnable {
    private final DownloadListener listener;
    private final DefaultDownloader downloader;
    private final ConnectFactory factory;
    private final int downloadId;
    private final String downloadUrl;
    private final File file;

    private final DownloadInfo info;

    private final long offset;
    private final int limit;
    private final int maxInterval;

    private volatile boolean interrupt;

    Task(DefaultDownloader downloader, TaskConfig config, DownloadListener listener) {
        this.downloader = downloader;
        this.downloadId = config.downloadId;
        this.downloadUrl = config.downloadUrl;
        this.file = new File(config.filePath);
        final DownloadInfo info = new DownloadInfo();
        info.total = config.total;
        this.info = info;

        ConnectFactory connectFactory = config.connectFactory;
        this.factory = connectFactory == null ? new DefaultConnectFactory() : connectFactory;

        this.listener = listener == null ? new DownloadListener.IMPL() : listener;

        // 100 KiB: progress is checked only after more than this many bytes have been read since
        // the last check.
        this.maxInterval = 100 * 1024;
        this.limit = downloader.getLimitTimes();

        // If the file cannot be created, the id is removed from the downloader and the listener is
        // told of the failure; the constructor itself does not throw.
        try {
            if (!Utils.createNewFile(file)) {
                throw new RuntimeException("can't create target file");
            }
        } catch (Exception e) {
            downloader.remove(downloadId, true);
            this.listener.failed(downloadId, e);
        }

        // The length of an existing partial file becomes the resume point. For example, 40960
        // bytes already on disk make the request start at byte 40960.
        this.offset = file.length();
    }

    @Override
    public void run() {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {

            // The Timer, built from the downloader's limit, decides when a progress report
            // carrying a rate is due.
            final Timer timer = new Timer(limit);

            if (interrupt) {
                throw new InterruptedException();
            }
            // 设置开始的进度
            info.sofar = offset;
            listener.downloading(downloadId, info);

            final ConnectFactory.ConnectInfo connectInfo =
                    factory.create(downloadUrl, null, null, offset, info.total);

            inputStream = connectInfo.inputStream;
            info.sofar = connectInfo.offset;
            // The total is recomputed from the response. For example, offset 40960 plus a
            // contentLength of 59040 gives 100000.
            info.total = info.sofar + connectInfo.contentLength;

            if (inputStream == null) {
                throw new NullPointerException("Get null input stream!");
            }

            if (interrupt) {
                throw new InterruptedException();
            }

            // The output stream is given the start position info.sofar along with the file.
            outputStream = new SuperFileBufferedOutputStream(file, info.sofar);

            int interval = 0;
            byte[] buffer = new byte[1024 << 3];
            while (!interrupt) {
                final int length = inputStream.read(buffer);

                if (interrupt) {
                    throw new InterruptedException();
                }
                // A read of -1 marks the end of the stream: one last progress report, a flush,
                // then finished with the total.
                if (length == -1) {
                    //流结束最后更新下进度
                    listener.downloading(downloadId, info);

                    outputStream.flush();
                    listener.finished(downloadId, info.total);
                    return;
                }

                outputStream.write(buffer, 0, length);

                interval += length;
                info.sofar += length;

                // With full 8192-byte reads, 12 reads make 98304 bytes, which is not yet over the
                // limit; the 13th read makes 106496, which is over 102400, so a check runs and the
                // counter resets.
                if (interval > maxInterval) {
                    interval = 0;
                    if (timer.timeIsUp(info.sofar)) {
                        info.rate = timer.getRate();
                        listener.downloading(downloadId, info);
                    }

                    if (interrupt) {
                        throw new InterruptedException("");
                    }
                }
            }

            // Leaving the loop means the flag was set; throwing here sends it to the quiet catch
            // below.
            throw new InterruptedException();
        } catch (InterruptedException e) {
            LogManager.d("task", "stop to downloading task");
        } catch (Exception e) {
            listener.failed(downloadId, e);
        } finally {
            Utils.closeQuietly(outputStream);
            Utils.closeQuietly(inputStream);
            // Removing itself frees the running slot and promotes a waiting task, whether the
            // download finished, failed or was stopped.
            downloader.remove(downloadId, false);
        }
    }

    /**
     * Sets the flag that run polls. With delete set, the file is deleted right away, not after run
     * stops.
     */
    void interrupt(boolean delete) {
        interrupt = true;
        if (delete) {
            file.delete();
        }
    }

    /**
     * Tasks compare and hash by download id only, matching how the downloader keys its maps.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Task task = (Task) o;

        return downloadId == task.downloadId;

    }

    @Override
    public int hashCode() {
        return downloadId;
    }
}
