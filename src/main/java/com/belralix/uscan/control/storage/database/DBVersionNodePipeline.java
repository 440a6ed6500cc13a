package com.belralix.uscan.control.storage.database;

import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.support.ConnectionSource;
import com.belralix.uscan.R;
import com.belralix.uscan.control.storage.UScanOrmLiteDatabaseHelper;

import java.util.LinkedList;

/**
 * This pipeline has forward-only behavior.
 * 
 * In other words, only the nodes registered after the given version are used to upgrade the database structure.
 */
public class DBVersionNodePipeline
{
    /**
     * Nodes are kept in resource order. The upgrade steps assume this order runs from the oldest
     * version to the newest.
     */
    private LinkedList<DBVersionNode> mPipeline;
    private Context mContext;
    /**
     * Version value that means no database was found. When the input matches it, every node runs
     * together with its data.
     */
    private int mNoVersionDetectedKey;
    
    /**
     * Creates a new DBVersionNodePipeline.
     * @param ofContext - Context object to determine the resources to load to initialize your upgrade pipeline.
     */
    public DBVersionNodePipeline(Context ofContext)
    {
        mContext = ofContext;
        initializePipeline();
    }
    
    /**
     * Initializes the upgrade pipeline based on configuration information supplied from resources.
     */
    private void initializePipeline()
    {
        Resources resources = mContext.getResources();
        mNoVersionDetectedKey = resources.getInteger(R.integer.dbversion_zero_key);
        
        // Both arrays are read in pairs by position: pipelineNodes[n] becomes the version of the
        // node built from classNames[n]. They must line up, and classNames must be at least as
        // long as pipelineNodes.
        int[] pipelineNodes = resources.getIntArray(R.array.dbversion_pipeline_node_order);
        String[] classNames = resources.getStringArray(R.array.dbversion_pipeline_nodes);

        mPipeline = new LinkedList<DBVersionNode>();
        
        int index = 0;
        
        for (int i : pipelineNodes)
        {
            try
            {
                // Each class needs a public no-argument constructor and must extend DBVersionNode.
                // A class that cannot be found or built is logged and left out, so its version can
                // no longer be matched.
                DBVersionNode node = (DBVersionNode)Class.forName(classNames[index]).newInstance();
                node.setVersion(i);
                mPipeline.add(node);
            }
            catch (ClassNotFoundException e)
            {
                Log.e("UScan", "Error creating DBVersionNode.", e);
            }
            catch (InstantiationException e)
            {
                Log.e("UScan", "Error creating DBVersionNode.", e);
            }
            catch (IllegalAccessException e)
            {
                Log.e("UScan", "Error creating DBVersionNode.", e);
            }
            // The index advances even after a failed entry, so later versions stay paired with
            // their own class names.
            index++;
        }
    }
    
    /**
     * Inner class to aggregate a list of commands (both structure and data) based on an input version.
     */
    private class UpgradeSteps
    {
        private boolean mRunDataWithStructure;
        private LinkedList<DBVersionNode> mStructureToCreate;
        private LinkedList<StaticDataHandler> mDataToUpdate;
        
        public UpgradeSteps(LinkedList<DBVersionNode> structureToCreate, LinkedList<StaticDataHandler> dataToUpdate, boolean runDataWithStructure)
        {
            mRunDataWithStructure = runDataWithStructure;
            mStructureToCreate = structureToCreate;
            mDataToUpdate = dataToUpdate;
        }
        
        /**
         * Returns the list of structures that need to be created based on the version-configured entries in resources
         * against the version input.
         * @return LinkedList<DBVersionNode>, the zero-length list or valid list of DBVersionNodes (addressable and registered to resources)
         * that contribute to a structure upgrade or "fill to current".
         * 
         */
        public LinkedList<DBVersionNode> getStructureToCreate()
        {
            return mStructureToCreate;
        }
        
        /**
         * Returns the list of data upgrades, may be an empty or zero-lengthed collection.
         * 
         * @return LinkedList<StaticDataHandler>, the zero-length list or valid list of StaticDataHandlers of the
         * nodes in the pipeline.
         */
        public LinkedList<StaticDataHandler> getDataToUpdate()
        {
            return mDataToUpdate;
        }
        
        /**
         * Controls whether or not structure graphs and datum graphs should be evaluated simultaneously.
         * @return boolean - True if structure should run with data, false if all structure creation should be run
         * prior to running all data.
         */
        public boolean getRunDataWithStructure()
        {
            return mRunDataWithStructure;
        }
    }
    
    /**
     * Iterates through the upgrade steps in the pipeline and creates a collection of upgrade steps, both for data and for structure.  
     * These upgrades in the pipeline are cumulative and will be structured to fill up to the current version.
     * 
     * @param version - int representing the current version of the database (or no version), registered in a resources file.
     * @return UpgradeSteps - The upgrade steps, with an empty structure list if no structure upgrade is required.
     * @throws DBVersionException if the version is not registered in the pipeline.
     */
    private UpgradeSteps getDatabaseVersionUpgradeSteps(int version) throws DBVersionException
    {
        LinkedList<DBVersionNode> structureToCreate = new LinkedList<DBVersionNode>();
        LinkedList<StaticDataHandler> dataToUpdate = new LinkedList<StaticDataHandler>();
        boolean runDataWithStructure = false;
        
        if (mNoVersionDetectedKey == version)
        { 
            runDataWithStructure = true;
            // This is the same list object as mPipeline, not a copy, so nothing may change it. The
            // data list stays empty here because each node's data runs inside the structure loop
            // instead.
            structureToCreate = mPipeline;
        }
        else
        {
            // all static data is updated, but only structures after the given version are created.
            boolean reached = false;        
            for (DBVersionNode upgrade : mPipeline)
            {
                // Data handlers are collected from every node, including the given version and the
                // nodes before it.
                StaticDataHandler snapshot = upgrade.getStaticDataHandler();
                
                if (null != snapshot)
                {
                    dataToUpdate.add(snapshot);
                }
                
                // the node of the given version itself is not included.
                
                if (!reached)
                {
                    // With nodes 1 to 5 and version 3, structure is created for 4 and 5 only. The
                    // first node with a matching version wins. A match on the last node creates no
                    // structure but still runs all data.
                    reached = (upgrade.getVersion() == version);
                }
                else
                {
                    structureToCreate.add(upgrade);
                }
            }
            
            // A version that is not registered, including one newer than the pipeline, is rejected
            // before anything is changed.
            if (!reached)
            {
                throw new DBVersionException("Could not specified version.  Please ensure you have installed the latest version of U-Scan.");
            }            
        }
        
        return new UpgradeSteps(structureToCreate, dataToUpdate, runDataWithStructure);
    }
    
    /**
     * Runs the structure and static data upgrades required from the given version.
     * @return int - the version of the last structure created, or the given version if none was created.
     */
    public int upgradeDBIfRequired(int version, SQLiteDatabase oldDb, ConnectionSource connectionSource, boolean isUpgrade, UScanOrmLiteDatabaseHelper databaseHelper) throws Exception
    {
        UpgradeSteps upgrades = getDatabaseVersionUpgradeSteps(version);
        LinkedList<DBVersionNode> structure = upgrades.getStructureToCreate();
        
        for (DBVersionNode node : structure)
        {
            node.initializeStructure(mContext, oldDb, connectionSource, isUpgrade, databaseHelper);
            
            // Each node's data runs right after its own tables are created, before later nodes
            // create theirs.
            if (upgrades.getRunDataWithStructure())
            {
                StaticDataHandler datum = node.getStaticDataHandler();
                if (null != datum)
                {
                    datum.initializeStaticData(mContext, oldDb, connectionSource, isUpgrade);
                }
            }
        }
        // On the upgrade path, data runs only after every new table and column exists, so a
        // handler may rely on structure from later nodes.
        if (!upgrades.getRunDataWithStructure())
        {
            // we are running all data only after structure creation.
            
            LinkedList<StaticDataHandler> data = upgrades.getDataToUpdate();
            for (StaticDataHandler datum : data)
            {
                datum.initializeStaticData(mContext, oldDb, connectionSource, isUpgrade);
            }
        }
        // Upgrading from version 3 with nodes up to 5 returns 5. If nothing was created, the input
        // is returned; on the no-version path with an empty pipeline, that is the key itself.
        return structure != null && structure.size() > 0 ? structure.getLast().getVersion() : version;
    }
}
