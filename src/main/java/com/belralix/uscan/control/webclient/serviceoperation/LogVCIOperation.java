/*
 * Handles a request carrying a VCILogEntry and returns Empty, keyed by the logVCI string resource
 * id from getId and getOperationId. initializeOperationResult sets up the result with a new Empty.
 * fillResult does nothing, so that Empty is what remains unless the caller changes it. The class
 * has the same shape as LogPEDOperation apart from its entry type and key.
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
import com.belralix.uscan.control.webclient.entity.VCILogEntry;

public class LogVCIOperation extends
		ServiceOperationAdapterBase<VCILogEntry, Empty> {

	@Override
	public int getOperationId() {
		return getId();
	}

	@Override
	public ServiceOperationAdapter<VCILogEntry, Empty> create() {
		return new LogVCIOperation();
	}

	@Override
	protected ServiceOperationResult<Empty> initializeOperationResult() {
		ServiceOperationResult<Empty> result = new ServiceOperationResult<Empty>();
		Empty entity = new Empty();
		result.setData(entity);
		return result;
	}

	/**
	 * Neither responseString nor gson is used, so the result keeps whatever data it held.
	 */
	@Override
	protected void fillResult(String responseString,
			ServiceOperationResult<Empty> result, Gson gson)
			throws ServiceOperationException {

	}

	public static int getId() {
		return com.belralix.uscan.R.string.webclient_operation_key_logVCI;
	}

	@Override
	protected void buildParameters(ServiceOperationUriBuilder uriBuilder,
			ServiceOperationParameters<VCILogEntry> operationData)
			throws ServiceOperationException {

	}

}
