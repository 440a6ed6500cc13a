/*
 * Looks up a Product for a UserProduct input, turning the JSON reply into a Product with Gson.
 * initializeOperationResult places a blank Product in the result, and fillResult overwrites it
 * with the parsed one. The getProduct string resource id serves as the operation id through getId
 * and getOperationId.
 */
package com.belralix.uscan.control.webclient.serviceoperation;

import com.google.gson.Gson;
import com.belralix.uscan.control.webclient.ServiceOperationAdapter;
import com.belralix.uscan.control.webclient.ServiceOperationAdapterBase;
import com.belralix.uscan.control.webclient.ServiceOperationException;
import com.belralix.uscan.control.webclient.ServiceOperationParameters;
import com.belralix.uscan.control.webclient.ServiceOperationResult;
import com.belralix.uscan.control.webclient.ServiceOperationUriBuilder;
import com.belralix.uscan.control.webclient.entity.Product;
import com.belralix.uscan.control.webclient.entity.UserProduct;

public class GetProductOperation extends
		ServiceOperationAdapterBase<UserProduct, Product> {
	@Override
	public int getOperationId() {
		return getId();
	}

	@Override
	public ServiceOperationAdapter<UserProduct, Product> create() {
		return new GetProductOperation();
	}

	@Override
	protected ServiceOperationResult<Product> initializeOperationResult() {
		ServiceOperationResult<Product> result = new ServiceOperationResult<Product>();
		Product entity = new Product();
		result.setData(entity);
		return result;
	}

	@Override
	protected void fillResult(String responseString,
			ServiceOperationResult<Product> result, Gson gson)
			throws ServiceOperationException {
		// A null or empty responseString makes Gson return null, so the blank Product is replaced
		// with null. Malformed JSON throws Gson's unchecked JsonSyntaxException.
		Product product = gson.fromJson(responseString, Product.class);

		result.setData(product);
	}

	public static int getId() {
		return com.belralix.uscan.R.string.webclient_operation_key_getProduct;
	}

	@Override
	protected void buildParameters(ServiceOperationUriBuilder uriBuilder,
			ServiceOperationParameters<UserProduct> operationData)
			throws ServiceOperationException {
	}
}
