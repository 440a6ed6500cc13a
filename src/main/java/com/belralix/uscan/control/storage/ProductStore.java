/*
 * Provides one shared store for ProductRecord rows through an ORMLite DAO keyed by a String id.
 * The single instance is built on the application context and opens the shared database helper
 * when it is constructed. openConnection fetches the helper and DAO again only when there is no
 * helper or the helper reports closed. Each CRUD method catches SQLException, logs it and reports
 * failure as false or null instead of throwing. deleteAllProducts goes to the helper's table clear
 * instead, and that rethrows failures unchecked.
 */
package com.belralix.uscan.control.storage;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.belralix.uscan.model.ProductRecord;

import java.sql.SQLException;
import java.util.List;

public class ProductStore
{
    /**
     * Synchronized so that concurrent first calls still create only one instance, which is built
     * on the application context rather than on the caller's context.
     */
    public static synchronized ProductStore getProductStore(Context context)
    {
        if (oSingleton == null)
        {
            oSingleton = new ProductStore(context.getApplicationContext());
        }
        return oSingleton;
    }

    /**
     * Does nothing while the helper is open. Every CRUD method dereferences productDao, so this
     * must succeed before any of them run. Failing to get the DAO is fatal: the error is logged
     * and rethrown unchecked.
     */
    public void openConnection(Context context)
    {
        if (databaseHelper == null || !databaseHelper.isOpen())
        {
            databaseHelper = UScanOrmLiteDatabaseHelper.getHelper(context);
            try
            {
                this.productDao = (Dao<ProductRecord, String>) databaseHelper.getDao(ProductRecord.class);
            }
            catch (SQLException e)
            {
                Log.e("UScan", "Error getting ProductRecord DAO: " + e.getMessage());
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Success here only means no exception was thrown; the row count that create returns is not
     * checked.
     */
    public boolean createProduct(ProductRecord product)
    {
        boolean wasCreated = true;
        try
        {
            productDao.create(product);
        }
        catch (SQLException e)
        {
            wasCreated = false;
            Log.e("UScan", "Error creating ProductRecord: " + e.getMessage());
        }
        return wasCreated;
    }

    /**
     * Returns null, not an empty list, when the query fails, so callers must check for null.
     */
    public List<ProductRecord> getAllProducts()
    {
        List<ProductRecord> productList = null;
        try
        {
            productList = productDao.queryForAll();
        }
        catch (SQLException e)
        {
            Log.e("UScan", "Error getting ProductRecord list: " + e.getMessage());
        }
        return productList;
    }

    /**
     * A null result means either that no row has this id or that the query failed; the caller
     * cannot tell which.
     */
    public ProductRecord getProductById(String oProductRecordId)
    {
        ProductRecord foundProduct = null;
        try
        {
            foundProduct = productDao.queryForId(oProductRecordId);
        }
        catch (SQLException e)
        {
            Log.e("UScan", "Error getting ProductRecord for id:" + oProductRecordId + ". Error: "
                    + e.getMessage());
        }

        return foundProduct;
    }

    /**
     * As with createProduct, an update that matches zero rows still returns true.
     */
    public boolean updateProduct(ProductRecord aProduct)
    {
        boolean wasUpdated = true;
        try
        {
            productDao.update(aProduct);
        }
        catch (SQLException e)
        {
            wasUpdated = false;
            Log.e("UScan",
                    "Error updating ProductRecord :" + aProduct.toString() + ". Error: "
                            + e.getMessage());
        }

        return wasUpdated;
    }

    /**
     * Unlike the update, this checks the row count: any result other than exactly one deleted row,
     * such as 0 for a record already gone, gives false.
     */
    public boolean deleteProduct(ProductRecord aProduct)
    {
        boolean wasDeleted = true;
        try
        {
            int numDUs = productDao.delete(aProduct);
            if (numDUs != 1)
            {
                wasDeleted = false;
            }
        }
        catch (SQLException e)
        {
            wasDeleted = false;
            Log.e("UScan",
                    "Error deleting ProductRecord :" + aProduct.toString() + ". Error: "
                            + e.getMessage());
        }
        return wasDeleted;
    }

    /**
     * Has no try block here, because the helper converts SQL errors into a RuntimeException. It
     * needs databaseHelper to be set, which the constructor does.
     */
    public void deleteAllProducts()
    {
        databaseHelper.clearTableForClass(ProductRecord.class);
    }

    /**
     * The shared helper singleton; openConnection replaces it together with the DAO.
     */
    private UScanOrmLiteDatabaseHelper databaseHelper;
    private Dao<ProductRecord, String> productDao;

    private static ProductStore oSingleton;

    private ProductStore(Context context)
    {
        openConnection(context);
    }

}
