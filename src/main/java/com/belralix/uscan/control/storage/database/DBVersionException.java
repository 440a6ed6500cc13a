package com.belralix.uscan.control.storage.database;

/**
 * Thrown when the database on the device has a version the pipeline does not know.
 */
public class DBVersionException extends Exception
{
    private static final long serialVersionUID = 1L;

    public DBVersionException(String message)
    {
        super(message);
    }
}
