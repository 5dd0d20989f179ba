package com.lorrelix.apkmanager.downloader;

/**
 * Running and pending are separate states; isExist is true for either one.
 */
public interface Downloader {

    /**
     * @param config   下载信息
     * @param listener 监听器
     * @return 下载任务id
     */
    int download(TaskConfig config, DownloadListener listener);

    /**
     * @param id     任务id
     * @param delete 是否删除文件
     * @return 是否成功删除
     */
    boolean remove(int id, boolean delete);

    /**
     * @param config 任务config
     * @return 任务id
     */
    int getId(TaskConfig config);

    boolean isRunning(int downloadId);

    boolean isPending(int downloadId);

    boolean isExist(int downloadId);
}
