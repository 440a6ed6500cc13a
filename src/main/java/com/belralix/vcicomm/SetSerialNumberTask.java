/*
 * Parses the device serial number as a decimal int and sends it in one write. It returns 0 only
 * when a serial-write reply comes back, and 1 otherwise.
 */
package com.belralix.vcicomm;

public class SetSerialNumberTask extends WriteDirectVCITask {

	private static final int INVALID_PARSED_INT = -1;

	@Override
	protected Integer sendWrite() {
		int writeSucceme = 1;
		int intSerialNum = parseSerial();
		if (intSerialNum == INVALID_PARSED_INT) {
			return writeSucceme;
		}

		// Send Serial Number
		if (parameters.connection.sendMessage(VCIApp
				.setSerialNumberVCIProtocol(intSerialNum))) {

			waitForResponse();
			try {
				if ((VCIAppWriteSerialResponse) getCurMsg() != null)
					writeSucceme = 0;
			} catch (ClassCastException ce) {
			}

		}

		return writeSucceme;
	}

	/**
	 * A null or non-numeric serial, one outside int range, or the text "-1" all yield -1, which
	 * sendWrite treats as failure before anything is sent.
	 */
	private int parseSerial() {
		int number = INVALID_PARSED_INT;
		try {
			number = Integer.parseInt(parameters.device.serialNum);
		} catch (NumberFormatException nfe) {
		}
		return number;
	}

}
