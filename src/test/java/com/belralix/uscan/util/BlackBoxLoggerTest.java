/*
 * Writes one scan through BlackBoxLogger and parses the XML file it leaves in the cache directory
 * to check its device, vehicle and code fields. The active device set on ConnectionManager
 * supplies the serial number and brand, and the log entry supplies the vehicle and a tree whose
 * one child code carries a code-type attribute. The helper text reads the first element with a
 * given tag.
 */
package com.belralix.uscan.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.belralix.uscan.control.event.DiagnosticsNavigationEvent.DesiredDestination;
import com.belralix.uscan.control.manager.connection.ConnectionManager;
import com.belralix.uscan.model.ActivityLogEntry;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.model.DiagnosticsItemAttribute;
import com.belralix.uscan.model.DiagnosticsItemCategory;
import com.belralix.uscan.model.Vehicle;
import com.belralix.vcicomm.entities.UScanDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Document;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Each scan leaves a black-box XML document in the cache for the next start's upload.
 */
@RunWith(RobolectricTestRunner.class)
public class BlackBoxLoggerTest {

	@Test
	public void aScanIsWrittenAsAReadableDocument() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		UScanDevice vci = new UScanDevice();
		vci.serialNum = "00001234";
		vci.brand = 2;
		// The logger takes the scanner's serial number and brand from the connection manager's
		// active device.
		ConnectionManager.getManager(context).setActiveDevice(vci);

		// The attribute's value, "Stored", is what the document must show as the event.
		DiagnosticsItemAttribute event = new DiagnosticsItemAttribute(new DiagnosticsItemCategory("CD_CODETYPEDISPLAY"));
		event.setValue("Stored");
		DiagnosticsItem code = new DiagnosticsItem("P0301", "Cylinder 1 misfire", DesiredDestination.Custom);
		code.setAttributes(new ArrayList<DiagnosticsItemAttribute>(Collections.singletonList(event)));
		DiagnosticsItem scan = new DiagnosticsItem("Read codes", null, DesiredDestination.Custom);
		scan.setChildren(new ArrayList<DiagnosticsItem>(Collections.singletonList(code)));
		ActivityLogEntry entry = new ActivityLogEntry();
		entry.setVehicle(new Vehicle(4711, "Daily", "2012", "Honda", "Civic", "2HGFB2F59CH123456", "1.8L", 0));
		entry.setDiagnosticsItem(scan);

		new BlackBoxLogger(context).log(entry);

		// Only files with the logger's prefix and an .xml ending count, so other files in the
		// cache do not affect the count.
		File[] logs = context.getCacheDir().listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.startsWith(BlackBoxLogger.SCAN_FILE_PREFIX) && name.endsWith(".xml");
			}
		});
		// One log call must leave exactly one document.
		assertEquals(1, logs.length);
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(logs[0]);
		assertEquals("00001234", text(document, "udcId"));
		// The numeric brand 2 is written out as a brand name, not as a number.
		assertEquals("Bosch", text(document, "brand"));
		// Only the VIN's first 11 of its 17 characters are written: "2HGFB2F59CH123456" becomes
		// "2HGFB2F59CH".
		assertEquals("2HGFB2F59CH", text(document, "vin"));
		assertEquals("Stored", text(document, "event"));
		assertEquals("P0301", text(document, "code"));
	}

	/**
	 * A missing tag makes item(0) null, so the call throws and the test fails.
	 */
	private static String text(Document document, String tag) {
		return document.getElementsByTagName(tag).item(0).getTextContent();
	}
}
