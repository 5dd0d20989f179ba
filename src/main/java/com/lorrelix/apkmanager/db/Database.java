/*
 * Declares the storage operations for three kinds of data: app entries, per-app records and status
 * entries. Lookups declare Exception so cursor and conversion failures reach the caller, while
 * writes report success as a boolean.
 */
package com.lorrelix.apkmanager.db;

import java.util.List;

public interface Database {
    boolean addApp(AppModel meta);

    boolean updateApp(AppModel meta);

    AppModel getApp(int appId) throws Exception;

    AppModel getApp(String md5) throws Exception;

    AppModel getLastApp(String packageName) throws Exception;

    List<AppModel> getAllApp(String packageName) throws Exception;

    List<AppModel> getAllApp() throws Exception;

    boolean deleteMeta(int appId);

    boolean addRecord(RecordModel model);

    boolean updateRecord(RecordModel model);

    RecordModel getRecord(int appId) throws Exception;

    RecordModel getLastRecord(String packageName) throws Exception;

    List<RecordModel> getAllRecord(String packageName) throws Exception;

    List<RecordModel> getAllRecord() throws Exception;

    boolean updateStatus(StatusModel statusModel);

    StatusModel queryStatus(int appId) throws Exception;
}
