package com.belralix.uscan.control.storage.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.belralix.uscan.control.storage.UScanOrmLiteDatabaseHelper;

import java.sql.SQLException;

/**
 * One step of the database version pipeline: the structure of its version and, optionally, the
 * static data that goes with it. Built by class name, so subclasses need a public no-arg constructor.
 */
public abstract class DBVersionNode
{
    private int mVersion;

    public void setVersion(int version)
    {
        mVersion = version;
    }

    public int getVersion()
    {
        return mVersion;
    }

    /**
     * @return the static data handler of this version, or null when it has none.
     */
    public abstract StaticDataHandler getStaticDataHandler();

    public abstract void initializeStructure(Context appContext, SQLiteDatabase database, ConnectionSource connectionSource, boolean isUpgrade, UScanOrmLiteDatabaseHelper databaseHelper) throws SQLException;
}
