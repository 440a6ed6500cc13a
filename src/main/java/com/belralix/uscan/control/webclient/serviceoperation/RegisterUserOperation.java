/*
 * Sends a RegisteredUser request whose reply is typed Empty. No URI parameters are added and the
 * response body is ignored. Only the register-user resource key and create() returning a new
 * instance set this operation apart.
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
import com.belralix.uscan.control.webclient.entity.Empty;
import com.belralix.uscan.control.webclient.entity.RegisteredUser;

public class RegisterUserOperation extends ServiceOperationAdapterBase<RegisteredUser, Empty> {

    @Override
    public int getOperationId() {
        return getId();
    }

    @Override
    public ServiceOperationAdapter<RegisteredUser, Empty> create() {
        return new RegisterUserOperation();
    }

    @Override
    protected ServiceOperationResult<Empty> initializeOperationResult() {
        
        ServiceOperationResult<Empty> result = new ServiceOperationResult<Empty>();
        // This Empty placeholder is also the final data, since fillResult never replaces it.
        result.setData(new Empty());
        return result;
    }

    @Override
    protected void buildParameters(ServiceOperationUriBuilder ub, ServiceOperationParameters<RegisteredUser> parameters) throws ServiceOperationException {

    }

    @Override
    protected void fillResult(String responseJSON, ServiceOperationResult<Empty> result, Gson gson) throws ServiceOperationException {

    }

    public static int getId() {

        return R.string.webclient_operation_key_registerUser;
    }
}
