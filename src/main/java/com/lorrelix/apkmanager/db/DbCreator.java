/*
 * Pairs one table's name and create statement with conversion between rows and model objects.
 */
package com.lorrelix.apkmanager.db;

import android.content.ContentValues;
import android.database.Cursor;

public interface DbCreator<T> {
    String tableCreator();

    T cursorToModel(Cursor cursor) throws Exception;

    ContentValues modelToValue(T model);

    String table();
}
