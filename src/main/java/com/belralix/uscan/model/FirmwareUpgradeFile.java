/*
 * Persists one firmware file as a row of firmware_upgrade_file, with its whole content in a
 * byte-array column next to its name, type and state. The class only carries values, and rows are
 * written through FirmwareUpgradeFileDaoImpl. Moving a file from Pending to Active is left to
 * whoever calls setFileState.
 */
package com.belralix.uscan.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.belralix.uscan.control.storage.FirmwareUpgradeFileDaoImpl;
import com.belralix.vcicomm.entities.FirmwareUpdateInfo.FirmwareUpgradeFileType;

/**
 * A downloaded VCI firmware hex file. It is Pending until the whole download is activated.
 */
@DatabaseTable(tableName = "firmware_upgrade_file", daoClass = FirmwareUpgradeFileDaoImpl.class)
public class FirmwareUpgradeFile {

	public static enum FirmwareUpgradeFileState {
		Pending,
		Active
	}

	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private String fileName;

	@DatabaseField
	private FirmwareUpgradeFileType fileType;

	@DatabaseField
	private FirmwareUpgradeFileState fileState;

	/**
	 * ORMLite needs DataType.BYTE_ARRAY named explicitly to persist a byte[] field as raw bytes.
	 */
	@DatabaseField(dataType = DataType.BYTE_ARRAY)
	private byte[] fileData;

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFileType(FirmwareUpgradeFileType fileType) {
		this.fileType = fileType;
	}

	public void setFileState(FirmwareUpgradeFileState fileState) {
		this.fileState = fileState;
	}

	/**
	 * Returns the stored array itself, not a copy, so changing its bytes changes this record's
	 * content.
	 */
	public byte[] getFileData() {
		return fileData;
	}

	public void setFileData(byte[] fileData) {
		this.fileData = fileData;
	}
}
