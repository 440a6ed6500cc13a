/*
 * Retrieves all products of a User, decoding the JSON body into a ProductList with Gson.
 * initializeOperationResult gives the result an empty ProductList first, and fillResult replaces
 * it with the parsed list. buildParameters leaves the URI builder untouched, so no field of the
 * User input is written to the URI by this class.
 */
package com.belralix.uscan.control.webclient.serviceoperation;

import com.google.gson.Gson;
import com.belralix.uscan.control.webclient.ServiceOperationAdapter;
import com.belralix.uscan.control.webclient.ServiceOperationAdapterBase;
import com.belralix.uscan.control.webclient.ServiceOperationException;
import com.belralix.uscan.control.webclient.ServiceOperationParameters;
import com.belralix.uscan.control.webclient.ServiceOperationResult;
import com.belralix.uscan.control.webclient.ServiceOperationUriBuilder;
import com.belralix.uscan.control.webclient.entity.ProductList;
import com.belralix.uscan.control.webclient.entity.User;

public class GetAllUserProductsOperation extends
		ServiceOperationAdapterBase<User, ProductList> {
	@Override
	public int getOperationId() {
		return getId();
	}

	@Override
	public ServiceOperationAdapter<User, ProductList> create() {
		return new GetAllUserProductsOperation();
	}

	@Override
	protected ServiceOperationResult<ProductList> initializeOperationResult() {
		ServiceOperationResult<ProductList> result = new ServiceOperationResult<ProductList>();
		ProductList entity = new ProductList();
		result.setData(entity);
		return result;
	}

	@Override
	protected void fillResult(String responseString,
			ServiceOperationResult<ProductList> result, Gson gson)
			throws ServiceOperationException {
		ProductList productList = gson.fromJson(responseString,
				ProductList.class);

		result.setData(productList);
	}

	/**
	 * Static so the key can be read without an instance. getOperationId returns the same value,
	 * and create() returns a fresh instance of this class.
	 */
	public static int getId() {
		return com.belralix.uscan.R.string.webclient_operation_key_allProductsForUser;
	}

	@Override
	protected void buildParameters(ServiceOperationUriBuilder uriBuilder,
			ServiceOperationParameters<User> operationData)
			throws ServiceOperationException {
	}
}
