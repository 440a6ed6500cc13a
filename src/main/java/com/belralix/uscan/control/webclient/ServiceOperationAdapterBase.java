/*
 * Base for adapters that call one web service operation over HTTP and turn the response into a
 * typed result. Callers set the key and URIs, then call setServiceOperationValues to attach the
 * manager and create the result, and only then call execute. execute has the subclass add query
 * parameters through buildParameters, sends the request through executeWebRequest, and passes the
 * response body to fillResult with the manager's Gson. Requests default to POST with a JSON body
 * and a token header. Non-success statuses are retried after a sleep until the retry count is
 * reached. The result moves from Executing to Completed or Failed, and of the failures caught in
 * execute only an unauthorized one is rethrown.
 */
package com.belralix.uscan.control.webclient;

import android.annotation.SuppressLint;
import android.net.http.AndroidHttpClient;
import android.util.Log;

import com.google.gson.Gson;
import com.belralix.uscan.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public abstract class ServiceOperationAdapterBase<T, U> implements
		ServiceOperationAdapter<T, U> {
	
	/**
	 * Sent as the user-agent string when each AndroidHttpClient is created.
	 */
	protected static final String USER_AGENT_DESCRIPTION = "Android";
	private static final String CONTENT_TYPE = "Content-type";
	private static final String APPLICATION_JSON = "application/json";
	/**
	 * Header name under which the info provider's token is sent on authenticated requests.
	 */
	private static final String AUTH_HEADER_TOKEN = "AUTH_HEADER_TOKEN";

	private ServiceOperationManager mManager;
	private ServiceOperationResult<U> mResult;
	/**
	 * Counts attempts within one execute call; each recursive retry adds one.
	 */
	private int mRetryCount;
	/**
	 * Raw body of the last successful response, or "" when it had no entity; fillResult reads it.
	 */
	private String mHTTPResult;
	
	private String mOperationName;
	private String mBaseUri;
	private String mOperationUri;
	

	@Override
	public void setOperationKey(String operationKey) {
		mOperationName = operationKey;
	}

	@Override
	public String getOperationKey() {
		return mOperationName;
	}

	@Override
	public void setOperationUri(String operationUri) {
		mOperationUri = operationUri;
	}

	@Override
	public void setBaseUri(String baseUri) {
		mBaseUri = baseUri;
	}

	@Override
	public String getOperationUri() {
		return mOperationUri;
	}
	
	@Override
	public String getBaseUri()
	{
		return mBaseUri;
	}

	@Override
	public void setServiceOperationValues(ServiceOperationManager manager) {
		mManager = manager;
		// Each call replaces the result object, so a result from an earlier execution is detached
		// unless the caller kept a reference.
		mResult = initializeOperationResult();
	}

	public ServiceOperationManager getManager() {
		return mManager;
	}

	@Override
	public void execute(ServiceOperationParameters<?> parameters) throws UnauthorizedServiceOperationException {
		
		Log.i("UScan", "Executing service adapter: " + this.toString());
		
		// setServiceOperationValues must have run before this point, because mResult is only
		// created there. Resetting the counter gives each execute the full number of attempts.
		mRetryCount = 0;

		mResult.setResultState(ServiceOperationResult.ResultState.Executing);

		// Perform pre-execute operations
		if (!prepareExecute()) {
			mResult.setResultState(ServiceOperationResult.ResultState.Completed);
			return;
		}

		try {
			
			// These checks throw inside the try, so a missing manager or context ends in the
			// Failed state instead of reaching the caller.
			if (mManager == null) {
				throw new ServiceOperationException("Manager cannot be null.");
			}
			
			if (parameters.getContext() == null) {
				throw new ServiceOperationException("Parameter context cannot be null.");
			}
			
			String uri;
			// Build the parameterized query
			ServiceOperationUriBuilder uriBuilder = new ServiceOperationUriBuilder(getBaseUri(), getOperationUri());
			// The cast is unchecked; parameters that do not carry T only fail when a subclass uses
			// them, and that failure is then caught below as a Failed result.
			buildParameters(uriBuilder, (ServiceOperationParameters<T>) parameters);
			uri = uriBuilder.getUri();
			
			
			Log.i("UScan", "Requesting Uri: " + uri);
			
			executeWebRequest(uri, (ServiceOperationParameters<T>) parameters);
			
			// Runs only after a 200, 201 or 202 response has stored its body.
			fillResult(mHTTPResult, mResult, mManager.getEntityBootstrapper().getGson());
			
			mResult.setResultState(ServiceOperationResult.ResultState.Completed);
		} catch (Exception e) {
			mResult.setResultState(ServiceOperationResult.ResultState.Failed);
			Log.e("UScan", "Execution of service adapter failed: " + this.toString(), e);
			
			// rethrow any UnauthorizedServiceOperationException
			if (e instanceof UnauthorizedServiceOperationException) {
				throw (UnauthorizedServiceOperationException) e;
			}
		}
	}

	@Override
	public ServiceOperationResult<U> getExecutionResults() {
		return mResult;
	}

	@Override
	public OperationType getOperationType() {
		// POST by default; subclasses override this to issue GET requests, which carry no body.
		return OperationType.HTTP_POST;
	}
	

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		
		builder.append(super.toString()).append("\n");
		builder.append("Base URI: ").append(this.getBaseUri()).append("\n");
		builder.append("Operation URI: ").append(getOperationUri());
		
		return builder.toString();
	}

	@Override
	public boolean getIsAuthenticationRequired() {
		// With the default true, every request carries the token header and a 401 response is
		// raised as UnauthorizedServiceOperationException.
		return true;
	}
	
	///////////////////////////////////
	///// Abstract / Virtual Methods
	///////////////////////////////////
	protected abstract void fillResult(String httpResult, ServiceOperationResult<U> result, Gson gson) throws ServiceOperationException;
	/**
	 * Called once per setServiceOperationValues; the returned object is then reused across
	 * executions.
	 */
	protected abstract ServiceOperationResult<U> initializeOperationResult();
	protected abstract void buildParameters(ServiceOperationUriBuilder uriBuilder, ServiceOperationParameters<T> parameters) throws ServiceOperationException;
	
	protected void checkAddTokenHeader(HttpUriRequest request)
	{
		if(getIsAuthenticationRequired())
		{
			// Runs on every attempt, so each retry reads the provider's current token; setHeader
			// replaces rather than duplicates the header.
			ServiceOperationInfoProvider infoProvider = mManager.getFactory().getInfoProvider();
			
			request.setHeader(AUTH_HEADER_TOKEN, infoProvider.getToken());
		}
	}

	/**
	 * Sets the appropriate headers on an outgoing request.
	 * @param request The HttpUriRequest for this operation.
	 * */
	protected void addPostingRequestHeaders( HttpUriRequest request) {
		request.setHeader(CONTENT_TYPE, APPLICATION_JSON);
	}
	
	@SuppressLint("LongLogTag")
	protected void setPostingEntity( HttpPost postRequest, ServiceOperationParameters<T> parameters ) 
			throws Exception {
		Log.i("ServiceOperationParameters: ", parameters.toString());
		Gson gson = mManager.getEntityBootstrapper().getGson();
		Log.i("setPostEntity: gson information: ", gson.toString());
		// Only the payload from getParameters is serialized, not the parameters wrapper.
		String jsonStr = gson.toJson(parameters.getParameters());
		Log.i("setPostEntity: json from Json: ", jsonStr.toString());
		// The charset is given explicitly so that non-ASCII JSON is encoded as UTF-8.
		StringEntity jsonBody = new StringEntity(jsonStr, "UTF-8");
		Log.i("setPostEntity: StringEntity ", jsonBody.toString());
		postRequest.setEntity(jsonBody);
	}
	
	protected boolean prepareExecute() {
		return true;
	}
	
	
	@Override
	public int getRetryCount() {
		// Because the counter is 1 on the first attempt, 3 allows at most three attempts per
		// execute.
		return 3;
	}

	@Override
	public int getRetrySleepIntervalInSeconds() {
		return 2;
	}

	@Override
	public int getOperationTimeoutInSeconds()
	{
		ServiceOperationManager manager = mManager;
		// The resource holds seconds; setClientTimeouts converts the value to milliseconds.
		return manager.getContext().getResources().getInteger(R.integer.webclient_operation_timeout_seconds);
	}

	@Override
	public int getConnectionTimeoutInSeconds()
	{
		ServiceOperationManager manager = mManager;
		return manager.getContext().getResources().getInteger(R.integer.webclient_connection_timeout_seconds);
	}

	protected void setClientTimeouts(AndroidHttpClient httpClient)
	{
		// Example: a resource value of 30 becomes 30000 ms.
		int connectionTimeout = getConnectionTimeoutInSeconds() * 1000;
		int operationTimeout = getOperationTimeoutInSeconds() * 1000;
		
		Log.i("UScan", "Setting operation timeouts.  Connection (MS) = " + connectionTimeout + ", Operation (MS) = " + operationTimeout);

		// A zero or negative value leaves the client's own default timeout in place.
		if(connectionTimeout > 0) HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), connectionTimeout);
		if(operationTimeout > 0) HttpConnectionParams.setSoTimeout(httpClient.getParams(), operationTimeout);
	}
	
	private void executeWebRequest(String uri, ServiceOperationParameters<T> parameters) throws Exception {
		// A new client is created for each attempt and closed in the finally block below.
		AndroidHttpClient httpClient = AndroidHttpClient.newInstance(USER_AGENT_DESCRIPTION);

		HttpRequestBase requestBase = null;
		HttpPost postMethod;
		// Only GET and POST build a request; any other type leaves requestBase null and fails with
		// "Could not form request."
		switch (getOperationType()) {
			case HTTP_GET:
				HttpGet getMethod = new HttpGet(uri);
				requestBase = getMethod;
				break;
			case HTTP_POST:
				postMethod = new HttpPost(uri);
				addPostingRequestHeaders(postMethod);
				setPostingEntity(postMethod, parameters);
				requestBase = postMethod;
				break;
		}

		setClientTimeouts(httpClient);
		
		if (requestBase == null) {
			throw new ServiceOperationException("Could not form request.");
		}
		
		boolean retry = false;
		mRetryCount++;
		
		checkAddTokenHeader(requestBase);
		
		try {
			
			HttpResponse response = httpClient.execute(requestBase);

			StatusLine status = response.getStatusLine();
			int statusCode = status.getStatusCode();
			// A 401 when authentication is not required falls through to the retry branch like any
			// other error status.
			if (statusCode == HttpStatus.SC_UNAUTHORIZED
					&& getIsAuthenticationRequired()) {
				throw new UnauthorizedServiceOperationException(
						"Service operation requires authorization.");
			} else if (statusCode == HttpStatus.SC_OK
					|| statusCode == HttpStatus.SC_ACCEPTED
					|| statusCode == HttpStatus.SC_CREATED) {
				HttpEntity responseEntity = response.getEntity();

				if (responseEntity != null) {
					mHTTPResult = new String(EntityUtils
							.toString(responseEntity));
				} else {
					mHTTPResult = "";
				}
			} else {
				
				// Example with the defaults: a 500 on attempts 1 and 2 sleeps 2 s and retries,
				// while a 500 on attempt 3 logs the body and throws with the status line.
				// Exceptions thrown by httpClient.execute itself are not retried.
				if( mRetryCount == getRetryCount() ) {
					// The error body is read only on the final attempt, and only for logging.
					InputStream inStream = response.getEntity().getContent();
					BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));    
					StringBuilder builder = new StringBuilder();
					
					String aux = "";
					while ((aux = reader.readLine()) != null) {
					    builder.append(aux + "\n");
					}
					
					inStream.close();
					
					Log.d("UScan", "Service operation response body:\n" + builder);
					
					throw new ServiceOperationException(status.toString());
				}
				else
				{
					retry = true;
					Thread.sleep(1000 * getRetrySleepIntervalInSeconds());
				}
			}
		}
		finally
		{
			httpClient.close();
		}
		
		// Retrying happens after the finally block has closed this attempt's client; the recursion
		// depth is bounded by getRetryCount.
		if(retry) {
			executeWebRequest(uri, parameters);
		}
	}
}
