/*
 * Writes an XML report of one diagnostic scan into the app cache directory. log opens a file named
 * scan- plus a timestamp and .xml. It then writes a udc root holding three sections in order:
 * metadata (device serial, brand, time), header (app version) and session (vehicle identity and
 * trouble codes). The stream is closed whether writing succeeds or fails. Values the app has no
 * source for are written as NA. writeMetadata reads the serial and brand of the
 * ConnectionManager's active device, so that device must be non-null.
 */
package com.belralix.uscan.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.util.Xml;

import com.belralix.uscan.R;
import com.belralix.uscan.control.manager.connection.ConnectionManager;
import com.belralix.uscan.model.ActivityLogEntry;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.model.DiagnosticsItemAttribute;
import com.belralix.vcicomm.entities.UScanDevice;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.xmlpull.v1.XmlSerializer;

public class BlackBoxLogger
{
    public static final String ZIP_FILE_PREFIX = "upload-";
    public static final String SCAN_FILE_PREFIX = "scan-";

    private static final String TAG = BlackBoxLogger.class.getCanonicalName();
    /**
     * Standard XmlPull feature URI; turning it on makes the serializer indent nested tags.
     */
    private static final String FEATURE_INDENTATION = "http://xmlpull.org/v1/doc/features.html#indent-output";
    /**
     * Written wherever a value is unavailable. It is also the sentinel that findAttributeValue and
     * substring return, and writeDtc tests for it.
     */
    private static final String NOT_AVAILABLE = "NA";

    private Context context;

    public BlackBoxLogger(Context ctx)
    {
        context = ctx;
    }

    /**
     * Generate a log of the diagnostic scan and write it to an XML file in the cache directory.
     *
     * @param activityLogEntry The activity log
     */
    public void log(ActivityLogEntry activityLogEntry)
    {
        Log.i(TAG, "Logging scan");

        String encoding = "UTF-8";
        XmlSerializer serializer = Xml.newSerializer();

        serializer.setFeature(FEATURE_INDENTATION, true);
        // The stream is opened before the try so the finally block can close it. It is null when
        // the cache file could not be created.
        OutputStream outputStream = getXmlFileOuputStream();
        UScanDevice device = ConnectionManager.getManager(context).getActiveDevice();

        try
        {
            // setOutput must come before startDocument, and tags close in reverse order of
            // opening. endDocument closes any open tags and flushes the output before finally
            // closes the stream.
            serializer.setOutput(outputStream, encoding);
            serializer.startDocument(encoding, false);
            serializer.startTag("", "udc");
            writeMetadata(serializer, device, activityLogEntry);
            writeHeader(serializer, activityLogEntry);
            writeSession(serializer, activityLogEntry);
            serializer.endTag("", "udc");
            serializer.endDocument();
        }
        catch (IOException e)
        {
            Log.e(TAG, "Failed to write black box log");
            e.printStackTrace();
        }
        finally
        {
            // Runs on both success and failure. After an IOException, a partly written file can
            // remain in the cache.
            StreamUtils.closeStream(outputStream);
        }
    }

    private void writeMetadata(XmlSerializer serializer, UScanDevice device, ActivityLogEntry activityLogEntry)
            throws IOException
    {
        serializer.startTag("", "metadata");
        writeValue(serializer, "udcId", device.serialNum);
        writeValue(serializer, "schemaVersion", "1.0");
        writeValue(serializer, "product", "UScan");
        // The brand text comes from a string array resource indexed by the device's brand number.
        writeValue(serializer, "brand", getBrandName(device));
        writeValue(serializer, "timeStamp", DateUtils.getNowAsXsdDateTime());
        serializer.endTag("", "metadata");
    }

    private void writeHeader(XmlSerializer serializer, ActivityLogEntry activityLogEntry) throws IOException
    {
        serializer.startTag("", "header");
        serializer.startTag("", "versionInfo");
        // Empty when the package lookup fails.
        writeValue(serializer, "release", getAppVersionString());
        writeValue(serializer, "build", "Android");
        writeValue(serializer, "database", NOT_AVAILABLE);
        serializer.endTag("", "versionInfo");
        serializer.endTag("", "header");
    }

    private void writeSession(XmlSerializer serializer, ActivityLogEntry activityLogEntry) throws IOException
    {
        serializer.startTag("", "session");
        writeValue(serializer, "isDemoData", "false");
        serializer.startTag("", "identification");
        writeValue(serializer, "make", activityLogEntry.getVehicle().getMake());
        writeValue(serializer, "model", activityLogEntry.getVehicle().getModel());
        // Only the first 11 characters of the VIN are logged.
        writeValue(serializer, "vin", substring(activityLogEntry.getVehicle().getDataBlock().getVIN(), 11));
        writeValue(serializer, "yearOfManufacture", activityLogEntry.getVehicle().getYear());
        writeValue(serializer, "engineCode", activityLogEntry.getVehicle().getEngine());
        writeValue(serializer, "vehicleId", activityLogEntry.getVehicle().getDataBlock().getPermanentVehicleID());
        serializer.endTag("", "identification");

        serializer.startTag("", "diagnosis");
        // systemGroup, system, testPath and featuresUsed have no source in the scan data, so they
        // carry NA or fixed values.
        writeLocalizedValue(serializer, "systemGroup", NOT_AVAILABLE);

        serializer.startTag("", "system");
        writeValue(serializer, "key", NOT_AVAILABLE);
        writeLocalizedValue(serializer, "name", NOT_AVAILABLE);
        writeValue(serializer, "timeStamp", DateUtils.getNowAsXsdDateTime());
        serializer.endTag("", "system");

        writeValue(serializer, "testPath", NOT_AVAILABLE);

        serializer.startTag("", "dtcs");
        // Each direct child of the entry's root diagnostics item becomes one dtc element; deeper
        // descendants are not visited.
        for (DiagnosticsItem item : activityLogEntry.getDiagnosticsItem().getChildren())
        {
            writeDtc(serializer, item);
        }
        serializer.endTag("", "dtcs");

        serializer.endTag("", "diagnosis");

        serializer.startTag("", "featuresUsed");
        serializer.startTag("", "feature");
        writeValue(serializer, "name", NOT_AVAILABLE);
        writeValue(serializer, "usageCount", "1");
        serializer.endTag("", "feature");
        serializer.endTag("", "featuresUsed");
        serializer.endTag("", "session");
    }

    private void writeDtc(XmlSerializer serializer, DiagnosticsItem item) throws IOException
    {
        // The CD_CODETYPEDISPLAY attribute supplies the event text. An attribute whose actual
        // value is the text NA is skipped the same way as a missing one.
        String event = findAttributeValue(item, "CD_CODETYPEDISPLAY");

        if (NOT_AVAILABLE.equals(event))
        {
            // Codes without an event type are not logged.
            return;
        }

        serializer.startTag("", "dtc");
        writeValue(serializer, "event", event);
        writeValue(serializer, "code", item.getName());
        writeValue(serializer, "group", item.getLicenseCategory());
        writeValue(serializer, "id", NOT_AVAILABLE);
        // Localized path, type and state are written with empty text in both child elements.
        writeLocalizedValue(serializer, "path", "");
        writeLocalizedValue(serializer, "type", "");
        writeLocalizedValue(serializer, "state", "");
        serializer.endTag("", "dtc");
    }

    private void writeValue(XmlSerializer serializer, String name, int value) throws IOException
    {
        // Numeric overloads format with String.valueOf; for example, 42 becomes "42".
        writeValue(serializer, name, String.valueOf(value));
    }

    private void writeValue(XmlSerializer serializer, String name, long value) throws IOException
    {
        writeValue(serializer, name, String.valueOf(value));
    }

    private void writeValue(XmlSerializer serializer, String name, String value) throws IOException
    {
        serializer.startTag("", name);
        // Null becomes empty text, so the element is still written. The serializer escapes markup
        // characters inside the text.
        serializer.text(value == null ? "" : value);
        serializer.endTag("", name);
    }

    private void writeLocalizedValue(XmlSerializer serializer, String tag, String value) throws IOException
    {
        serializer.startTag("", tag);
        // Both textNo and text children receive the same value.
        writeValue(serializer, "textNo", value);
        writeValue(serializer, "text", value);
        serializer.endTag("", tag);
    }

    private OutputStream getXmlFileOuputStream()
    {
        // A repeated timestamp string gives the same name, and FileOutputStream then overwrites
        // the earlier file.
        String fileName = SCAN_FILE_PREFIX + DateUtils.getNowAsString() + ".xml";
        File file = new File(context.getCacheDir(), fileName);
        FileOutputStream outputStream = null;

        try
        {
            outputStream = new FileOutputStream(file);
        }
        catch ( FileNotFoundException e )
        {
            // A failure only prints the trace and leaves the result null.
            e.printStackTrace();
        }

        return outputStream;
    }

    private String getAppVersionString()
    {
        try
        {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        return "";
    }

    private String findAttributeValue(DiagnosticsItem item, String category)
    {
        // Returns the value of the first attribute whose category ID equals category, or NA when
        // none matches.
        for ( DiagnosticsItemAttribute attribute : item.getAttributes() )
        {
            if (attribute.getDiagnosticsItemCategory().getId().equals(category))
            {
                return attribute.getValue();
            }
        }

        return NOT_AVAILABLE;
    }

    private String substring(String string, int length)
    {
        // For example, a 17-character VIN with length 11 yields its first 11 characters, an
        // 8-character string comes back unchanged, and null or empty yields NA.
        if (string == null || string.length() == 0)
        {
            return NOT_AVAILABLE;
        }

        if (string.length() > length)
        {
            return string.substring(0, length);
        }

        return string;
    }

    private String getBrandName(UScanDevice device)
    {
        String[] brandNames = context.getResources().getStringArray(R.array.brand_array);
        // brand is read as 1-based: brand 1 gives index 0 and brand 3 gives index 2, while 0 or
        // negative values clamp to index 0. brand must not exceed the array length.
        return brandNames[Math.max(0, device.brand - 1)];
    }
}
