/*
 * Implements Database by forwarding each call to one of three DAOs that share one DbHelper, so all
 * tables live in the same file. Instances come only from Builder, which needs an app table creator
 * and defaults the schema version to 1; the record and status creators are made here. Each call
 * locks on the DAO it uses, so calls on the same table run one at a time while calls on different
 * tables do not block each other.
 */
package com.lorrelix.apkmanager.db;

import android.content.Context;

import java.util.List;

public class DefaultDatabase implements Database {

    private final Context mContext;

    private final AppDao mAppDao;

    private final RecordDao mRecordDao;

    private final StatusDao mStatusDao;

    private DefaultDatabase(Builder builder) {
        mContext = builder.mContext;
        AppModel.DatabaseCreator appCreator = builder.mAppCreator;
        // Checked when build() runs, not when the builder is set up; without an app creator there
        // is no app table to create.
        if (appCreator == null) {
            throw new RuntimeException("must custom define yourself app Model.");
        }
        // New creator objects are made for each instance; the DAOs read them back from the helper,
        // so table names stay consistent.
        RecordModel.DatabaseCreator recordCreator = new RecordModel.DatabaseCreator();
        StatusModel.DatabaseCreator statusCreator = new StatusModel.DatabaseCreator();
        // Building the helper does not open the file; tables are created on the first DAO query or
        // write.
        DbHelper dbHelper = new DbHelper(mContext, builder.mDbVersion, appCreator, recordCreator, statusCreator);
        mAppDao = new AppDao(mContext, dbHelper);
        mRecordDao = new RecordDao(mContext, dbHelper);
        mStatusDao = new StatusDao(mContext, dbHelper);
    }

    @Override
    public boolean addApp(AppModel meta) {
        // The DAO instance is the lock, so app-table calls from different threads run one after
        // another.
        synchronized (mAppDao) {
            return mAppDao.add(meta);
        }
    }

    @Override
    public boolean updateApp(AppModel meta) {
        synchronized (mAppDao) {
            return mAppDao.update(meta);
        }
    }

    @Override
    public AppModel getApp(int appId) throws Exception {
        synchronized (mAppDao) {
            return mAppDao.get(appId);
        }
    }

    @Override
    public AppModel getApp(String md5) throws Exception {
        synchronized (mAppDao) {
            return mAppDao.get(md5);
        }
    }

    @Override
    public AppModel getLastApp(String packageName) throws Exception {
        synchronized (mAppDao) {
            // Held for the whole call, so the getAll query inside getLast runs under the same
            // lock.
            return mAppDao.getLast(packageName);
        }
    }

    @Override
    public List<AppModel> getAllApp(String packageName) throws Exception {
        synchronized (mAppDao) {
            return mAppDao.getAll(packageName);
        }
    }

    @Override
    public List<AppModel> getAllApp() throws Exception {
        synchronized (mAppDao) {
            return mAppDao.getAll();
        }
    }

    @Override
    public boolean deleteMeta(int appId) {
        synchronized (mAppDao) {
            return mAppDao.delete(appId);
        }
    }

    @Override
    public boolean addRecord(RecordModel record) {
        synchronized (mRecordDao) {
            return mRecordDao.add(record);
        }
    }

    @Override
    public boolean updateRecord(RecordModel record) {
        synchronized (mRecordDao) {
            return mRecordDao.update(record);
        }
    }

    @Override
    public RecordModel getRecord(int appId) throws Exception {
        synchronized (mRecordDao) {
            return mRecordDao.get(appId);
        }
    }

    @Override
    public RecordModel getLastRecord(String packageName) throws Exception {
        synchronized (mRecordDao) {
            return mRecordDao.getLast(packageName);
        }
    }

    @Override
    public List<RecordModel> getAllRecord(String packageName) throws Exception {
        synchronized (mRecordDao) {
            return mRecordDao.getAll(packageName);
        }
    }

    @Override
    public List<RecordModel> getAllRecord() throws Exception {
        synchronized (mRecordDao) {
            return mRecordDao.getAll();
        }
    }

    @Override
    public boolean updateStatus(StatusModel statusModel) {
        // The lock covers both the lookup and the write inside StatusDao.update, so two threads
        // updating one app id through this object cannot both find no row and both insert.
        synchronized (mStatusDao) {
            return mStatusDao.update(statusModel);
        }
    }

    @Override
    public StatusModel queryStatus(int appId) throws Exception {
        synchronized (mStatusDao) {
            return mStatusDao.query(appId);
        }
    }


    public static class Builder {
        private Context mContext;
        private int mDbVersion;
        private AppModel.DatabaseCreator mAppCreator;

        public Builder(Context context) {
            mContext = context;
            // Version 1 unless setDbVersion changes it; changing it later drops and recreates
            // every table on the next open.
            mDbVersion = 1;
        }

        public Builder setAppCreator(AppModel.DatabaseCreator appCreator) {
            mAppCreator = appCreator;
            return this;
        }

        public Builder setDbVersion(int version) {
            mDbVersion = version;
            return this;
        }

        public DefaultDatabase build() {
            return new DefaultDatabase(this);
        }
    }
}
