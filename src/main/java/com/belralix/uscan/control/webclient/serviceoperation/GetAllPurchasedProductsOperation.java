/*
 * Fetches the purchased products for a User and parses the JSON reply into a ProductList. The flow
 * matches the other list operations: an empty ProductList is placed in the result first, then
 * fillResult swaps in the object Gson builds. It shares its input and output types with
 * GetAllUserProductsOperation and differs only in the resource key it returns as its id.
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

public class GetAllPurchasedProductsOperation extends
		ServiceOperationAdapterBase<User, ProductList> {
	@Override
	public int getOperationId() {
		return getId();
	}

	@Override
	public ServiceOperationAdapter<User, ProductList> create() {
		return new GetAllPurchasedProductsOperation();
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
		// Gson yields null here when responseString is null or empty, so callers may get null data
		// rather than an empty list.
		ProductList productList = gson.fromJson(responseString,
				ProductList.class);

		result.setData(productList);
	}

	public static int getId() {
		return com.belralix.uscan.R.string.webclient_operation_key_allPurchasedProductsForUser;
	}

	@Override
	protected void buildParameters(ServiceOperationUriBuilder uriBuilder,
			ServiceOperationParameters<User> operationData)
			throws ServiceOperationException {
	}
}
