/*
 * Service operation that takes a Transaction as its request type and yields a User. It adds no URI
 * parameters, and Gson turns the JSON response body into a User that becomes the result data;
 * create() returns a new instance each time.
 */
package com.belralix.uscan.control.webclient.serviceoperation;

import com.google.gson.Gson;
import com.belralix.uscan.R;
import com.belralix.uscan.control.webclient.ServiceOperationAdapter;
import com.belralix.uscan.control.webclient.ServiceOperationAdapterBase;
import com.belralix.uscan.control.webclient.ServiceOperationException;
import com.belralix.uscan.control.webclient.ServiceOperationParameters;
import com.belralix.uscan.control.webclient.ServiceOperationResult;
import com.belralix.uscan.control.webclient.ServiceOperationUriBuilder;
import com.belralix.uscan.control.webclient.entity.Transaction;
import com.belralix.uscan.control.webclient.entity.User;

public class LookupUserOperation extends ServiceOperationAdapterBase<Transaction, User> {

    @Override
    public int getOperationId() {
        return getId();
    }

    @Override
    public ServiceOperationAdapter<Transaction, User> create() {
        return new LookupUserOperation();
    }

    @Override
    protected ServiceOperationResult<User> initializeOperationResult() {
        
        ServiceOperationResult<User> result = new ServiceOperationResult<User>();
        // Seeds the result with an empty User so its data is not null from the start; fillResult
        // swaps in the parsed User.
        result.setData(new User());
        return result;
    }

    @Override
    protected void buildParameters(ServiceOperationUriBuilder ub, ServiceOperationParameters<Transaction> parameters) throws ServiceOperationException {

    }

    @Override
    protected void fillResult(String responseJSON, ServiceOperationResult<User> result, Gson gson) throws ServiceOperationException {

        // Gson fills a new User from matching JSON fields; an empty body gives null, which then
        // replaces the placeholder.
        User authenticatedUser = gson.fromJson(responseJSON, User.class);

        result.setData(authenticatedUser);
    }

    /**
     * Static so callers can name this operation without an instance; getOperationId returns this
     * same value.
     */
    public static int getId() {
        
        return R.string.webclient_operation_key_lookupUser;
    }
}
