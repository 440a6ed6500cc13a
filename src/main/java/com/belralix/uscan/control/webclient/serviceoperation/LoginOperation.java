/*
 * Exchanges AuthenticationCredentials for an AuthenticationToken parsed from the JSON response
 * with Gson. It overrides two settings the other operations here leave alone:
 * getIsAuthenticationRequired returns false, and getRetrySleepIntervalInSeconds returns 0. The
 * result starts with an empty AuthenticationToken from initializeOperationResult, which fillResult
 * replaces with the parsed token.
 */
package com.belralix.uscan.control.webclient.serviceoperation;

import com.google.gson.Gson;
import com.belralix.uscan.control.webclient.ServiceOperationAdapter;
import com.belralix.uscan.control.webclient.ServiceOperationAdapterBase;
import com.belralix.uscan.control.webclient.ServiceOperationException;
import com.belralix.uscan.control.webclient.ServiceOperationParameters;
import com.belralix.uscan.control.webclient.ServiceOperationResult;
import com.belralix.uscan.control.webclient.ServiceOperationUriBuilder;
import com.belralix.uscan.control.webclient.entity.AuthenticationCredentials;
import com.belralix.uscan.control.webclient.entity.AuthenticationToken;

public class LoginOperation extends
		ServiceOperationAdapterBase<AuthenticationCredentials, AuthenticationToken> {
	/**
	 * Returns false, marking this operation as not needing authentication. It is the operation
	 * whose output is the token.
	 */
	@Override
	public boolean getIsAuthenticationRequired() {
		return false;
	}

	@Override
	public int getOperationId() {
		return getId();
	}

	@Override
	public ServiceOperationAdapter<AuthenticationCredentials, AuthenticationToken> create() {
		return new LoginOperation();
	}

	@Override
	protected ServiceOperationResult<AuthenticationToken> initializeOperationResult() {
		ServiceOperationResult<AuthenticationToken> result = new ServiceOperationResult<AuthenticationToken>();
		AuthenticationToken entity = new AuthenticationToken();
		result.setData(entity);
		return result;
	}

	@Override
	protected void fillResult(String responseString,
			ServiceOperationResult<AuthenticationToken> result, Gson gson)
			throws ServiceOperationException {
		// A null or empty response gives a null token from Gson, which then replaces the empty
		// placeholder.
		AuthenticationToken accessToken = gson.fromJson(responseString,
				AuthenticationToken.class);
		result.setData(accessToken);
	}

	public static int getId() {
		return com.belralix.uscan.R.string.webclient_operation_key_login;
	}

	@Override
	protected void buildParameters(ServiceOperationUriBuilder uriBuilder,
			ServiceOperationParameters<AuthenticationCredentials> operationData)
			throws ServiceOperationException {
	}

	/**
	 * Zero seconds of sleep between retries for this operation.
	 */
	@Override
	public int getRetrySleepIntervalInSeconds() {
		return 0;
	}
}
