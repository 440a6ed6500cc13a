/*
 * Stores firmware upgrade files as ORMLite rows that move from Pending to Active. saveFile keeps
 * one Pending row per file type, reusing the row if one exists. activatePendingFiles checks the
 * version string first. It then promotes every Pending row to Active, reports the new version to
 * the provider, and deletes the rows that were Active before. getActiveFile reads an Active file
 * back by type and name. Callers are expected to save all files of an update before activating
 * them.
 */
package com.belralix.uscan.control.storage;

import android.util.Log;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.belralix.uscan.control.interfaces.FirmwareInformationProvider;
import com.belralix.uscan.control.webclient.entity.FirmwareVersionUpdate;
import com.belralix.uscan.model.FirmwareUpgradeFile;
import com.belralix.uscan.model.FirmwareUpgradeFile.FirmwareUpgradeFileState;
import com.belralix.vcicomm.entities.FirmwareUpdateInfo;
import com.belralix.vcicomm.entities.FirmwareUpdateInfo.FirmwareUpgradeFileType;
import com.belralix.vcicomm.entities.FirmwareUpdateInfo.FirmwareVersionInfo;

import java.sql.SQLException;
import java.util.List;

public class FirmwareUpgradeFileDaoImpl extends BaseDaoImpl<FirmwareUpgradeFile, Integer> implements DeviceStore.FirmwareUpgradeFileDao
{
    /**
     * Column names used in the query and update builders. They must match the column names of the
     * FirmwareUpgradeFile fields.
     */
    private static String COL_FILE_NAME = "fileName";
    private static String COL_FILE_TYPE = "fileType";
    private static String COL_FILE_STATE = "fileState";



    /**
     * ORMLite builds a custom DAO class through one of these constructor shapes, so each one
     * simply passes its arguments to BaseDaoImpl.
     */
    public FirmwareUpgradeFileDaoImpl(ConnectionSource connectionSource) throws SQLException
    {
        super(connectionSource, FirmwareUpgradeFile.class);
    }

    public FirmwareUpgradeFileDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<FirmwareUpgradeFile> tableConfig) throws SQLException
    {
        super(connectionSource, tableConfig);
    }

    public FirmwareUpgradeFileDaoImpl(ConnectionSource connectionSource, Class<FirmwareUpgradeFile> dataClass) throws SQLException
    {
        super(connectionSource, dataClass);
    }


    /**
     * Replaces the name and data of the first Pending row of this type, or creates a new Pending
     * row when there is none. Saving twice for one type before activation therefore keeps only the
     * second file. Returns the number of rows written by update or create.
     */
    @Override
    public int saveFile(FirmwareUpgradeFileType fileType, String fileName, byte[] fileData)
            throws SQLException
    {
        QueryBuilder<FirmwareUpgradeFile, Integer> queryBuilder = queryBuilder();
        queryBuilder.where().eq(COL_FILE_TYPE, fileType)
                            .and()
                            .eq(COL_FILE_STATE, FirmwareUpgradeFileState.Pending);

        FirmwareUpgradeFile file = queryBuilder.queryForFirst();

        int result;

        if(file != null){

            file.setFileName(fileName);
            file.setFileData(fileData);

            result = update(file);
        }
        else
        {
            file = new FirmwareUpgradeFile();
            file.setFileType(fileType);
            file.setFileName(fileName);
            file.setFileState(FirmwareUpgradeFileState.Pending);
            file.setFileData(fileData);

            result = create(file);
        }

        return result;
    }

    /**
     * Returns 0 and changes nothing when the version cannot be parsed or its major part is 0. The
     * Active rows are read before the update, because afterwards old and newly promoted rows are
     * both Active and cannot be told apart. Example: with 2 Active and 2 Pending rows, the update
     * returns 2, the provider gets the new version, and the 2 old rows are deleted. With no
     * Pending rows, the result is 0, nothing is deleted and the provider is not called.
     */
    @Override
    public int activatePendingFiles(FirmwareVersionUpdate firmwareVersionUpdate, FirmwareInformationProvider infoProvider)
            throws SQLException
    {
        int result;

        FirmwareVersionInfo fvi;

        try
        {
            fvi = FirmwareUpdateInfo.versionCompareStringToFirmwareVersionInfo(firmwareVersionUpdate.getVersion());

            if(fvi.major == 0){
                return 0;
            }
        }
        catch (Exception e) {
            Log.e("UScan", "Could not parse firmware version string: " + firmwareVersionUpdate.getVersion(), e);

            return 0;
        }

        QueryBuilder<FirmwareUpgradeFile, Integer> queryBuilder = queryBuilder();
        queryBuilder.where().eq(COL_FILE_STATE, FirmwareUpgradeFileState.Active);

        List<FirmwareUpgradeFile> activeFiles = queryBuilder.query();

        UpdateBuilder<FirmwareUpgradeFile, Integer> updateBuilder = updateBuilder();
        updateBuilder.updateColumnValue(COL_FILE_STATE, FirmwareUpgradeFileState.Active);
        updateBuilder.where().eq(COL_FILE_STATE, FirmwareUpgradeFileState.Pending);

        result = updateBuilder.update();

        if(result > 0){

            infoProvider.setLatestFirmwareVersionInformation(fvi.major, fvi.minor,
                    firmwareVersionUpdate.getProgflashFileName(),
                    firmwareVersionUpdate.getRomFileName(),
                    2,
                    firmwareVersionUpdate.getForceFlash());

            for(FirmwareUpgradeFile file : activeFiles){

                delete(file);
            }
        }


        return result;
    }

    /**
     * Returns null when no Active row matches, and the first match when several do.
     */
    @Override
    public FirmwareUpgradeFile getActiveFile(FirmwareUpgradeFileType fileType, String fileName)
            throws SQLException
    {
        QueryBuilder<FirmwareUpgradeFile, Integer> queryBuilder = queryBuilder();
        queryBuilder.where().eq(COL_FILE_TYPE, fileType)
                            .and()
                            .eq(COL_FILE_STATE, FirmwareUpgradeFileState.Active)
                            .and()
                            .eq(COL_FILE_NAME, fileName);

        return queryBuilder.queryForFirst();
    }
}
