/*
 * Asks for the whitelisted VCIs with no input (Empty) and parses the JSON reply into a
 * WhiteListResponse. IsVCIWhiteListedOperation has the same output type but takes a VCIIdentity
 * input and uses a different resource key. An empty WhiteListResponse from
 * initializeOperationResult is the result's starting data, replaced by fillResult.
 */
package com.belralix.uscan.control.webclient.serviceoperation;

import com.google.gson.Gson;
import com.belralix.uscan.control.webclient.ServiceOperationAdapter;
import com.belralix.uscan.control.webclient.ServiceOperationAdapterBase;
import com.belralix.uscan.control.webclient.ServiceOperationException;
import com.belralix.uscan.control.webclient.ServiceOperationParameters;
import com.belralix.uscan.control.webclient.ServiceOperationResult;
import com.belralix.uscan.control.webclient.ServiceOperationUriBuilder;
import com.belralix.uscan.control.webclient.entity.Empty;
import com.belralix.uscan.control.webclient.entity.WhiteListResponse;

public class GetWhiteListedVcisOperation extends
		ServiceOperationAdapterBase<Empty, WhiteListResponse> {
	@Override
	public int getOperationId() {
		return getId();
	}

	@Override
	public ServiceOperationAdapter<Empty, WhiteListResponse> create() {
		return new GetWhiteListedVcisOperation();
	}

	@Override
	protected ServiceOperationResult<WhiteListResponse> initializeOperationResult() {
		ServiceOperationResult<WhiteListResponse> result = new ServiceOperationResult<WhiteListResponse>();
		WhiteListResponse entity = new WhiteListResponse();
		result.setData(entity);
		return result;
	}

	@Override
	protected void fillResult(String responseString,
			ServiceOperationResult<WhiteListResponse> result, Gson gson)
			throws ServiceOperationException {

		// A null or empty body yields null from Gson, which then replaces the empty placeholder as
		// the result data.
		WhiteListResponse whiteListResult = gson.fromJson(responseString,
				WhiteListResponse.class);
		result.setData(whiteListResult);
	}

	public static int getId() {
		return com.belralix.uscan.R.string.webclient_operation_key_getWhiteListedVcis;
	}

	/**
	 * Adds nothing to the URI builder, matching the Empty input.
	 */
	@Override
	protected void buildParameters(ServiceOperationUriBuilder uriBuilder,
			ServiceOperationParameters<Empty> operationData)
			throws ServiceOperationException {
	}
}
