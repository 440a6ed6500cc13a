/*
 * Takes a FirmwareVersion as input and parses the service's JSON reply into a
 * FirmwareVersionUpdate, so input and output types differ here. The result begins holding an empty
 * FirmwareVersionUpdate from initializeOperationResult, and fillResult sets the parsed object in
 * its place. Its id is the string resource keyed downloadFirmware, returned by both getId and
 * getOperationId.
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
import com.belralix.uscan.control.webclient.entity.FirmwareVersionUpdate;

public class GetFirmwareVersionOperation extends
		ServiceOperationAdapterBase<FirmwareVersion, FirmwareVersionUpdate> {
	@Override
	public int getOperationId() {
		return getId();
	}

	@Override
	public ServiceOperationAdapter<FirmwareVersion, FirmwareVersionUpdate> create() {
		return new GetFirmwareVersionOperation();
	}

	@Override
	protected ServiceOperationResult<FirmwareVersionUpdate> initializeOperationResult() {
		ServiceOperationResult<FirmwareVersionUpdate> result = new ServiceOperationResult<FirmwareVersionUpdate>();
		FirmwareVersionUpdate entity = new FirmwareVersionUpdate();
		result.setData(entity);
		return result;
	}

	@Override
	protected void fillResult(String responseString,
			ServiceOperationResult<FirmwareVersionUpdate> result, Gson gson)
			throws ServiceOperationException {

		// Malformed JSON surfaces as Gson's unchecked JsonSyntaxException, not as the declared
		// ServiceOperationException. A null or empty body gives null data.
		FirmwareVersionUpdate getFirmwareUpdateInfoResult = gson.fromJson(
				responseString, FirmwareVersionUpdate.class);
		result.setData(getFirmwareUpdateInfoResult);
	}

	public static int getId() {
		return com.belralix.uscan.R.string.webclient_operation_key_downloadFirmware;
	}

	/**
	 * No parameters are written to the URI builder.
	 */
	@Override
	protected void buildParameters(ServiceOperationUriBuilder uriBuilder,
			ServiceOperationParameters<FirmwareVersion> operationData)
			throws ServiceOperationException {
	}
}
