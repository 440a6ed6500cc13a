/*
 * Requests the active brand list, sending no input (Empty) and decoding the JSON reply into a
 * BrandList with Gson. The result starts with an empty BrandList from initializeOperationResult,
 * which fillResult overwrites with the parsed list. The operation is identified by a string
 * resource id, returned both by the static getId and by getOperationId.
 */
package com.belralix.uscan.control.webclient.serviceoperation;

import com.google.gson.Gson;
import com.belralix.uscan.control.webclient.ServiceOperationAdapter;
import com.belralix.uscan.control.webclient.ServiceOperationAdapterBase;
import com.belralix.uscan.control.webclient.ServiceOperationException;
import com.belralix.uscan.control.webclient.ServiceOperationParameters;
import com.belralix.uscan.control.webclient.ServiceOperationResult;
import com.belralix.uscan.control.webclient.ServiceOperationUriBuilder;
import com.belralix.uscan.control.webclient.entity.BrandList;
import com.belralix.uscan.control.webclient.entity.Empty;

public class GetActiveBrandListOperation extends
		ServiceOperationAdapterBase<Empty, BrandList> {
	@Override
	public int getOperationId() {
		return getId();
	}

	@Override
	public ServiceOperationAdapter<Empty, BrandList> create() {
		return new GetActiveBrandListOperation();
	}

	@Override
	protected ServiceOperationResult<BrandList> initializeOperationResult() {
		ServiceOperationResult<BrandList> result = new ServiceOperationResult<BrandList>();
		BrandList entity = new BrandList();
		result.setData(entity);
		return result;
	}

	@Override
	protected void fillResult(String responseString,
			ServiceOperationResult<BrandList> result, Gson gson)
			throws ServiceOperationException {
		// A null or empty response makes Gson return null, which then replaces the empty
		// placeholder list as the result data.
		BrandList brandList = gson.fromJson(responseString, BrandList.class);
		result.setData(brandList);
	}

	public static int getId() {
		return com.belralix.uscan.R.string.webclient_operation_key_getActiveBrandList;
	}

	/**
	 * Nothing is added to the URI builder, which fits the Empty input type.
	 */
	@Override
	protected void buildParameters(ServiceOperationUriBuilder uriBuilder,
			ServiceOperationParameters<Empty> operationData)
			throws ServiceOperationException {
	}
}
