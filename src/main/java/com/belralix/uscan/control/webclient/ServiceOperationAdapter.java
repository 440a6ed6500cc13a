package com.belralix.uscan.control.webclient;

/**
 * One web service operation: where it is, how it is sent and what it returns. T is the parameter
 * type, U the result type. Templates make new instances with create().
 */
public interface ServiceOperationAdapter<T, U> {

	public static enum OperationType {
		HTTP_GET,
		HTTP_POST
	}

	void setOperationKey(String operationKey);
	String getOperationKey();
	void setOperationUri(String operationUri);
	String getOperationUri();
	void setBaseUri(String baseUri);
	String getBaseUri();
	void setServiceOperationValues(ServiceOperationManager manager);
	void execute(ServiceOperationParameters<?> parameters) throws UnauthorizedServiceOperationException;
	ServiceOperationResult<U> getExecutionResults();
	OperationType getOperationType();
	boolean getIsAuthenticationRequired();
	int getRetryCount();
	int getRetrySleepIntervalInSeconds();
	int getOperationTimeoutInSeconds();
	int getConnectionTimeoutInSeconds();
	int getOperationId();
	ServiceOperationAdapter<T, U> create();
}
