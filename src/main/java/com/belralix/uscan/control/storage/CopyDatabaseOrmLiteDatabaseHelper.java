package com.belralix.uscan.control.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.belralix.uscan.util.StreamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipInputStream;

/**
 * SQLite helper whose file is unzipped from assets instead of built by schema code. There is one
 * instance per file name.
 */
public class CopyDatabaseOrmLiteDatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static String TAG = CopyDatabaseOrmLiteDatabaseHelper.class.getName();

    private static Map<String, CopyDatabaseOrmLiteDatabaseHelper> mInstances = new HashMap<String, CopyDatabaseOrmLiteDatabaseHelper>();

    private String mFilename;
    private Context mContext;
    private boolean mUpgradeNeeded;

    /**
     * Cached by file name only, so the version passed on the first call wins and later versions
     * are ignored.
     */
    public static synchronized CopyDatabaseOrmLiteDatabaseHelper getHelper(Context context, String filename, int databaseVersion) {
        if (!mInstances.containsKey(filename)) {
            CopyDatabaseOrmLiteDatabaseHelper instance = new CopyDatabaseOrmLiteDatabaseHelper(context.getApplicationContext(), filename, null, databaseVersion);

            // Opening once runs onCreate or onUpgrade right away, so a version bump recopies the
            // file before any DAO uses it. The copy waits until the database is closed, and the
            // asset's file carries the new version.
            instance.getReadableDatabase().close();
            if (instance.mUpgradeNeeded) {
                instance.copyDatabaseFile(true);
            }

            mInstances.put(filename, instance);
        }

        return mInstances.get(filename);
    }

    private CopyDatabaseOrmLiteDatabaseHelper(Context context, String filename, SQLiteDatabase.CursorFactory factory, int databaseVersion) {
        super(context, filename, factory, databaseVersion);

        mFilename = filename;

        mContext = context;

        // Runs before the first open, so SQLite finds the copied file instead of creating an empty
        // one. It copies only if no file exists yet.
        copyDatabaseFile(false);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        Log.i(TAG, "onCreate");
        // Do nothing! Assume the database will be copied from our assets.
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int i, int i2) {
        Log.i(TAG, "onUpgrade");

        // Don't drop and re-create tables here, copy the database version from our assets once
        // this open has closed the file; overwriting it under the open connection would corrupt it.
        mUpgradeNeeded = true;
    }

    private void copyDatabaseFile(boolean force) {
        try {
            // The copy goes where the platform keeps databases; that directory may not exist yet.
            String localPath = mContext.getDatabasePath(mFilename).getPath();

            File databaseFile = new File(localPath);
            databaseFile.getParentFile().mkdirs();

            // With force set, an existing file is overwritten in place.
            if (!databaseFile.exists() || force) {
                Log.i(TAG, "Expanding database " + mFilename);

                // For example, code_strings.db is read from databases/code_strings.zip in the
                // assets.
                String zipFilename = mFilename.replace(".db", ".zip");

                InputStream inputStream = null;
                ZipInputStream zipInputStream = null;
                FileOutputStream outputStream = null;
                try {
                    inputStream = mContext.getAssets().open("databases/" + zipFilename);

                    zipInputStream = new ZipInputStream(inputStream);
                    // Only the first zip entry is extracted, whatever its name.
                    zipInputStream.getNextEntry();

                    outputStream = new FileOutputStream(localPath);

                    StreamUtils.copyStream(zipInputStream, outputStream);

                    StreamUtils.closeStream(outputStream);

                    zipInputStream.close();

                    inputStream.close();
                } finally {
                    StreamUtils.closeStream(outputStream);
                    StreamUtils.closeStream(zipInputStream);
                    StreamUtils.closeStream(inputStream);
                }
            }
            else {
                Log.i(TAG, "Not expanding existing database " + mFilename);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mContext.getDatabasePath(mFilename).delete();
            throw new RuntimeException(e);
        }
    }
}
