package com.belralix.vcicomm.entities;

import java.io.IOException;
import java.io.InputStream;

/**
 * A VCI firmware version and where its RAM and ROM hex files are: location 1 is the bundled
 * assets, 2 the files downloaded into the device store. Kept in the preferences as JSON.
 */
public class FirmwareUpdateInfo implements Comparable<FirmwareUpdateInfo> {

	public static enum FirmwareUpgradeFileType {
		Ram,
		Rom
	}

	public static class FirmwareVersionInfo {
		public int major;
		public int minor;
	}

	/**
	 * Opens the RAM or ROM hex file of a firmware version.
	 */
	public static interface FirmwareFileProvider {
		InputStream openFile(FirmwareUpdateInfo updateInfo, FirmwareUpgradeFileType fileType) throws IOException;
	}

	public int major;
	public int minor;
	public String ramHexFile;
	public String romHexFile;
	public int location;
	public boolean mandatory;
	public int[] blockedBootloaderVersions;

	public FirmwareUpdateInfo(int major, int minor, String ramHexFile, String romHexFile, int location, boolean mandatory, int[] blockedBootloaderVersions) {
		this.major = major;
		this.minor = minor;
		this.ramHexFile = ramHexFile;
		this.romHexFile = romHexFile;
		this.location = location;
		this.mandatory = mandatory;
		this.blockedBootloaderVersions = blockedBootloaderVersions;
	}

	/**
	 * The version as "major.minor", the form the web service and the parser below use.
	 */
	public String versionCompareString() {
		return major + "." + minor;
	}

	/**
	 * Parses "major.minor"; throws for any other form.
	 */
	public static FirmwareVersionInfo versionCompareStringToFirmwareVersionInfo(String version) throws Exception {
		String[] parts = version.trim().split("\\.");
		if (parts.length != 2) {
			throw new IllegalArgumentException("Not a firmware version: " + version);
		}
		FirmwareVersionInfo info = new FirmwareVersionInfo();
		info.major = Integer.parseInt(parts[0]);
		info.minor = Integer.parseInt(parts[1]);
		return info;
	}

	@Override
	public int compareTo(FirmwareUpdateInfo other) {
		if (major != other.major) {
			return major < other.major ? -1 : 1;
		}
		return minor < other.minor ? -1 : (minor == other.minor ? 0 : 1);
	}
}
