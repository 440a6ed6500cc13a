package com.belralix.uscan.control.storage.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * Fills or synchronizes the static rows of one database version.
 */
public interface StaticDataHandler
{
    void initializeStaticData(Context appContext, SQLiteDatabase database, ConnectionSource connectionSource, boolean isUpgrade) throws SQLException;
}
