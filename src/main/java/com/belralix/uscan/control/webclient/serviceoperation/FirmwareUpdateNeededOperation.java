/*
 * Runs a request keyed by the updateFirmware string resource, taking a FirmwareVersion as input
 * and parsing the JSON response into a new FirmwareVersion with Gson. initializeOperationResult
 * supplies an empty FirmwareVersion as placeholder data, and fillResult replaces it with the
 * parsed object. buildParameters adds nothing to the URI builder, so the input's fields do not
 * reach the URI here.
 */
package com.belralix.uscan.control.webclient.serviceoperation;

import com.google.gson.Gson;
import com.belralix.uscan.control.webclient.ServiceOperationAdapter;
import com.belralix.uscan.control.webclient.ServiceOperationAdapterBase;
import com.belralix.uscan.control.webclient.ServiceOperationException;
import com.belralix.uscan.control.webclient.ServiceOperationParameters;
import com.belralix.uscan.control.webclient.ServiceOperationResult;
import com.belralix.uscan.control.webclient.ServiceOperationUriBuilder;
import com.belralix.uscan.control.webclient.entity.FirmwareVersion;

public class FirmwareUpdateNeededOperation extends
		ServiceOperationAdapterBase<FirmwareVersion, FirmwareVersion> {
	@Override
	public int getOperationId() {
		return getId();
	}

	@Override
	public ServiceOperationAdapter<FirmwareVersion, FirmwareVersion> create() {
		return new FirmwareUpdateNeededOperation();
	}

	@Override
	protected ServiceOperationResult<FirmwareVersion> initializeOperationResult() {
		ServiceOperationResult<FirmwareVersion> result = new ServiceOperationResult<FirmwareVersion>();
		FirmwareVersion entity = new FirmwareVersion();
		result.setData(entity);
		return result;
	}

	@Override
	protected void fillResult(String responseString,
			ServiceOperationResult<FirmwareVersion> result, Gson gson)
			throws ServiceOperationException {

		// Gson returns null for a null or empty response, so the placeholder is then replaced by
		// null. Malformed JSON raises Gson's unchecked JsonSyntaxException instead of a
		// ServiceOperationException.
		FirmwareVersion updateFirmwareResult = gson.fromJson(responseString,
				FirmwareVersion.class);
		result.setData(updateFirmwareResult);
	}

	public static int getId() {
		return com.belralix.uscan.R.string.webclient_operation_key_updateFirmware;
	}

	@Override
	protected void buildParameters(ServiceOperationUriBuilder uriBuilder,
			ServiceOperationParameters<FirmwareVersion> operationData)
			throws ServiceOperationException {
	}
}
