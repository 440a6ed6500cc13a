/*
 * Fetches one file by HTTP GET from the URI given in the request's DownloadableFile. It returns a
 * new DownloadableFile holding that URI and the response text encoded as UTF-8 bytes.
 * buildParameters stores the URI in mUri and hands it to the URI builder, and fillResult later
 * reads mUri. Both must therefore run on the same instance, in that order, for the URI to be set
 * on the result and in error messages. A null or empty response, or a failed encoding, is logged
 * under the "UScan" tag and thrown as ServiceOperationException.
 */
package com.belralix.uscan.control.webclient.serviceoperation;

import android.util.Log;

import com.google.gson.Gson;
import com.belralix.uscan.control.webclient.ServiceOperationAdapter;
import com.belralix.uscan.control.webclient.ServiceOperationAdapterBase;
import com.belralix.uscan.control.webclient.ServiceOperationException;
import com.belralix.uscan.control.webclient.ServiceOperationParameters;
import com.belralix.uscan.control.webclient.ServiceOperationResult;
import com.belralix.uscan.control.webclient.ServiceOperationUriBuilder;
import com.belralix.uscan.control.webclient.entity.DownloadableFile;

import java.io.UnsupportedEncodingException;

public class DownloadFileOperation extends
		ServiceOperationAdapterBase<DownloadableFile, DownloadableFile> {

	/**
	 * Request URI kept between buildParameters and fillResult. It is null until buildParameters
	 * runs, and each create() call yields a fresh instance with its own value.
	 */
	private String mUri;

	@Override
	public int getOperationId() {
		return getId();
	}

	@Override
	public ServiceOperationAdapter<DownloadableFile, DownloadableFile> create() {
		return new DownloadFileOperation();
	}

	@Override
	public ServiceOperationAdapter.OperationType getOperationType() {
		return OperationType.HTTP_GET;
	}

	@Override
	protected ServiceOperationResult<DownloadableFile> initializeOperationResult() {
		ServiceOperationResult<DownloadableFile> result = new ServiceOperationResult<DownloadableFile>();
		DownloadableFile entity = new DownloadableFile();
		result.setData(entity);
		return result;
	}

	@Override
	protected void fillResult(String responseString,
			ServiceOperationResult<DownloadableFile> result, Gson gson)
			throws ServiceOperationException {

		DownloadableFile file = new DownloadableFile();
		file.setUri(mUri);

		// Both null and empty responses are rejected before encoding, so a result never carries a
		// zero-length byte array.
		if (responseString == null) {
			String error = "Could not download file: " + mUri;

			Log.e("UScan", error);
			throw new ServiceOperationException(error);
		}

		if (responseString.length() == 0) {
			String error = "Could not download file, length = 0: " + mUri;
			Log.e("UScan", error);
			throw new ServiceOperationException(error);
		}

		try {
			file.setFileBytes(responseString.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			String error = "Error converting file bytes: " + mUri + "\n\n";
			Log.e("UScan", error, e);
			throw new ServiceOperationException(error, e);
		}

		result.setData(file);

	}

	public static int getId() {
		return com.belralix.uscan.R.string.webclient_operation_key_downloadFile;
	}

	@Override
	protected void buildParameters(ServiceOperationUriBuilder uriBuilder,
			ServiceOperationParameters<DownloadableFile> operationData)
			throws ServiceOperationException {
		operationData.getContext().getResources();
		DownloadableFile downloadableFile = operationData.getParameters();
		mUri = downloadableFile.getUri();
		uriBuilder.setUri(mUri);
	}
}
