/*
 * Checks one VCI, given as a VCIIdentity, against the whitelist and parses the JSON answer into a
 * WhiteListResponse with Gson. initializeOperationResult sets an empty WhiteListResponse as the
 * starting data, and fillResult sets the parsed object instead. getOperationId forwards to the
 * static getId, which returns the isVciWhiteListed string resource id.
 */
package com.belralix.uscan.control.webclient.serviceoperation;

import com.google.gson.Gson;
import com.belralix.uscan.control.webclient.ServiceOperationAdapter;
import com.belralix.uscan.control.webclient.ServiceOperationAdapterBase;
import com.belralix.uscan.control.webclient.ServiceOperationException;
import com.belralix.uscan.control.webclient.ServiceOperationParameters;
import com.belralix.uscan.control.webclient.ServiceOperationResult;
import com.belralix.uscan.control.webclient.ServiceOperationUriBuilder;
import com.belralix.uscan.control.webclient.entity.VCIIdentity;
import com.belralix.uscan.control.webclient.entity.WhiteListResponse;

public class IsVCIWhiteListedOperation extends
		ServiceOperationAdapterBase<VCIIdentity, WhiteListResponse> {
	@Override
	public int getOperationId() {
		return getId();
	}

	@Override
	public ServiceOperationAdapter<VCIIdentity, WhiteListResponse> create() {
		return new IsVCIWhiteListedOperation();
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

		// Gson returns null for a null or empty response, so the result data can be null here.
		// Malformed JSON throws an unchecked JsonSyntaxException.
		WhiteListResponse isVciWhiteListedResult = gson.fromJson(
				responseString, WhiteListResponse.class);
		result.setData(isVciWhiteListedResult);
	}

	public static int getId() {
		return com.belralix.uscan.R.string.webclient_operation_key_isVciWhiteListed;
	}

	/**
	 * Writes nothing to the URI builder, so the VCIIdentity fields are not put in the URI by this
	 * class.
	 */
	@Override
	protected void buildParameters(ServiceOperationUriBuilder uriBuilder,
			ServiceOperationParameters<VCIIdentity> operationData)
			throws ServiceOperationException {
	}
}
