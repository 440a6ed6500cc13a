package com.belralix.uscan.control.interfaces;

/**
 * Receives the version and files of newly activated VCI firmware.
 */
public interface FirmwareInformationProvider {
	void setLatestFirmwareVersionInformation(int majorVersion, int minorVersion, String ramHexFile, String romHexFile, int firmwareLocation, boolean firmwareMandatory);
}
