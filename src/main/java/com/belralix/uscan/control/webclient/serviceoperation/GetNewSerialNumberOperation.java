/*
 * Sends a VCIBrandSelection and reads back a VCISerialNumber, parsed from the JSON response with
 * Gson. The result holds an empty VCISerialNumber placeholder from initializeOperationResult until
 * fillResult replaces it. create() builds a new instance each time, and getOperationId and the
 * static getId both return the getNewSerialNumber string resource id.
 */
package com.belralix.uscan.control.webclient.serviceoperation;

import com.google.gson.Gson;
import com.belralix.uscan.control.webclient.ServiceOperationAdapter;
import com.belralix.uscan.control.webclient.ServiceOperationAdapterBase;
import com.belralix.uscan.control.webclient.ServiceOperationException;
import com.belralix.uscan.control.webclient.ServiceOperationParameters;
import com.belralix.uscan.control.webclient.ServiceOperationResult;
import com.belralix.uscan.control.webclient.ServiceOperationUriBuilder;
import com.belralix.uscan.control.webclient.entity.VCIBrandSelection;
import com.belralix.uscan.control.webclient.entity.VCISerialNumber;

public class GetNewSerialNumberOperation extends
		ServiceOperationAdapterBase<VCIBrandSelection, VCISerialNumber> {
	@Override
	public int getOperationId() {
		return getId();
	}

	@Override
	public ServiceOperationAdapter<VCIBrandSelection, VCISerialNumber> create() {
		return new GetNewSerialNumberOperation();
	}

	@Override
	protected ServiceOperationResult<VCISerialNumber> initializeOperationResult() {
		ServiceOperationResult<VCISerialNumber> result = new ServiceOperationResult<VCISerialNumber>();
		VCISerialNumber entity = new VCISerialNumber();
		result.setData(entity);
		return result;
	}

	@Override
	protected void fillResult(String responseString,
			ServiceOperationResult<VCISerialNumber> result, Gson gson)
			throws ServiceOperationException {

		// Gson maps the JSON fields onto VCISerialNumber. A null or empty response gives null,
		// which becomes the result data.
		VCISerialNumber getNewSerialNumberResult = gson.fromJson(
				responseString, VCISerialNumber.class);
		result.setData(getNewSerialNumberResult);
	}

	public static int getId() {
		return com.belralix.uscan.R.string.webclient_operation_key_getNewSerialNumber;
	}

	/**
	 * The URI builder is left as it is, so the brand selection is not placed in the URI by this
	 * method.
	 */
	@Override
	protected void buildParameters(ServiceOperationUriBuilder uriBuilder,
			ServiceOperationParameters<VCIBrandSelection> operationData)
			throws ServiceOperationException {
	}
}
