/*
 * Keeps the app user loaded from UScanUserStore, including registration data parsed from stored
 * JSON, and drives the register-user web operation. registerUser sets a flag and requests a
 * refresh. The next doInBackground stores the registration JSON and sends the request once. notify
 * receives progress and completion from the web client. On completion it marks the user registered
 * on success, keeps the result, and clears the flags and the loaded state so the next run reloads
 * from the store. The flags are read and changed under mLock.
 */
package com.belralix.uscan.control.manager.domaindata;

import android.content.Context;
import android.util.Log;

import com.belralix.uscan.R;
import com.belralix.uscan.control.manager.DomainDataManager;
import com.belralix.uscan.control.manager.WebClientManager;
import com.belralix.uscan.control.storage.UScanUserStore;
import com.belralix.uscan.control.webclient.ServiceOperationAdapter;
import com.belralix.uscan.control.webclient.ServiceOperationManager;
import com.belralix.uscan.control.webclient.ServiceOperationResult;
import com.belralix.uscan.control.webclient.entity.RegisteredUser;
import com.belralix.uscan.model.UScanUser;

import java.util.concurrent.locks.ReentrantLock;

public class UScanUserDataDomain extends KeyedDataDomain<UScanUserDataDomain.Data> implements ServiceOperationManager.ServiceOperationManagerDelegate
{
	public static final String KEY = "UScanUserDataDomain";

	/**
	 * Holds the latest completed operation result; it is copied into each newly loaded Data until
	 * cleared.
	 */
	private ServiceOperationResult<?> mLastServiceOpsResult = null;
	private Context mContextToUse = null;
	/**
	 * False forces the next doInBackground to rebuild Data from the store.
	 */
	private boolean mIsInitialized = false;

	/**
	 * Set by registerUser; mRegisterSent marks that the request for this attempt has already been
	 * sent.
	 */
	private boolean mTryingToRegister = false;
	private boolean mRegisterSent = false;

	private ReentrantLock mLock = new ReentrantLock();

	public static class Data
	{
		private UScanUser mUser;
		private RegisteredUser mRegisteredUser;

		private ServiceOperationResult<?> mRegisterUserOpResult;

		public void setRegisterUserOpResult(ServiceOperationResult<?> registerUserOpResult)
		{
			this.mRegisterUserOpResult = registerUserOpResult;
		}

		public ServiceOperationResult<?> getRegisterUserOpResult()
		{
			return mRegisterUserOpResult;
		}

		public UScanUser getUser()
		{
			return mUser;
		}

		public void setUser(UScanUser user)
		{
			this.mUser = user;
		}

		public RegisteredUser getRegisteredUser()
		{
			return mRegisteredUser;
		}

		public void setRegisteredUser(RegisteredUser registeredUser)
		{
			this.mRegisteredUser = registeredUser;
		}
	}

	/**
	 * @return The key that stores the Result
	 */
	@Override
	public String getKey()
	{
		return KEY;
	}

	public boolean getIsTryingToRegister()
	{
		return mTryingToRegister;
	}

	@Override
	public int getServiceOperationId()
	{
		return R.string.webclient_operation_key_registerUser;
	}

	@Override
	public void notify(ServiceOperationAdapter<?, ?> serviceOperation, boolean debug)
	{
	}

	/**
	 * Runs as the web operation's delegate. On completion the user's registered flag is set and
	 * stored only when the state is Completed.
	 */
	@Override
	public void notify(ServiceOperationResult<?> result, boolean isComplete)
	{
		if ( isComplete )
		{
			UScanUserStore userStore = UScanUserStore.getUserStore(mContextToUse);
			// to ensure the webclient has been initialised
			WebClientManager.getManager(mContextToUse);

			if ( result.getResultState() == ServiceOperationResult.ResultState.Completed )
			{
				UScanUser user = mData.getUser();
				user.setIsRegistered(true);
				userStore.updateUser(user);
			}

			mLastServiceOpsResult = result;

			// Invalidate this data, so that new data will be loaded on the 
			// next invocation of the domain data manager.
			mLock.lock();
			// Resetting the state here lets a new registerUser call send again and makes the next
			// run reload the stored user.
			mIsInitialized = false;
			mTryingToRegister = false;
			mRegisterSent = false;
			mLock.unlock();
		}
		else
		{
			// Notify register state change - UI observers who are interested in intermediate result states
		    // from Register User Web service operation will benefit from this notification
		    DomainDataManager.initiateSafeRefresh(getKey());
		}
	}

	/**
	 * Only sets the flag; the request itself is sent by the next doInBackground.
	 */
	public void registerUser()
	{
		mLock.lock();
		mTryingToRegister = true;
		mLock.unlock();

		DomainDataManager.initiateSafeRefresh(getKey());
	}

	/**
	 * Also clears the result from the current Data so observers stop seeing it.
	 */
	public void clearLastServicesOpsResult()
	{
		mLock.lock();
		mLastServiceOpsResult = null;

		if ( mData != null )
			mData.setRegisterUserOpResult(mLastServiceOpsResult);
		
		mLock.unlock();
	}
	
	/**
	 * Writes the in-memory registered user back into the user's JSON field and stores it. Nothing
	 * happens when there is no Data or no registered user.
	 */
	public void saveDomainDataSynchronously(Context context)
	{
		Data data = this.getData();
		
		if ( data != null )
		{
			RegisteredUser registeredUser = data.getRegisteredUser();
		
			if ( registeredUser != null )
			{
		    	// to ensure the webclient has been initialised
		    	WebClientManager mgr = WebClientManager.getManager(context);	        	
		    	// to ensure the store to be updated has been created
		    	UScanUserStore  userStore = UScanUserStore.getUserStore(context);

				UScanUser user = data.getUser();
				user.setRegistrationJSON(mgr.getEntityBootstrapper().getGson().toJson(registeredUser,RegisteredUser.class));
		    	userStore.updateUser(user);
			}
		}
	}

	/**
	 * The flags are read and updated in one locked step, so only one run can claim the pending
	 * registration send.
	 */
	@Override
	public void doInBackground(Context context)
	{
		mContextToUse = context;
	    UScanUserStore  userStore = UScanUserStore.getUserStore(mContextToUse);			        
	    // to ensure the webclient has been initialised
	    WebClientManager mgr = WebClientManager.getManager(mContextToUse);	        	        
		mLock.lock();
		boolean tryingRegister = mTryingToRegister;
		boolean sendRegister = tryingRegister && !mRegisterSent;
		if ( sendRegister )
			mRegisterSent = true;
		mLock.unlock();
	    
	    if ( tryingRegister )
	    {
			// A request is already in flight, so the run returns without reloading until notify
			// reports completion.
			if ( !sendRegister )
				return;

			Log.i("UScan","UScan User Data Domain doInBackground: Register");

			// Uses the registered user already loaded, so data must have been loaded by an earlier
			// run.
			RegisteredUser toRegister = mData.getRegisteredUser();
	    	if ( toRegister != null )
	    	{
	    		UScanUser uScanUser = mData.getUser();
	    		// store the registration data before sending it
    			uScanUser.setRegistrationJSON(mgr.getEntityBootstrapper().getGson().toJson(toRegister,RegisteredUser.class));
	    		userStore.updateUser(uScanUser);
	    		mgr.execute(getServiceOperationId(), toRegister, this);
	    	}
	    	else
	    	{
	    		// With nothing to register, the attempt is abandoned and a normal load runs
	    		// instead.
	    		mLock.lock();
	    		mTryingToRegister = false;
	    		mRegisterSent = false;
	    		mLock.unlock();
	    		checkReadUserInfoFromStore(userStore,mgr);
	    	}
	    }
	    else
		    checkReadUserInfoFromStore(userStore,mgr);
	}

	/**
	 * Builds a fresh Data from the store only when not initialised. A null registration JSON
	 * leaves the registered user null.
	 */
	private void checkReadUserInfoFromStore(UScanUserStore userStore, WebClientManager mgr)
	{
		// Only load the data if it hasn't been initialised:
		if ( !mIsInitialized )
		{
			Log.i("UScan","UScan User Data Domain doInBackground: Initialize");
	        // Initialise Data
			Data data = new Data();

		    // Read User info
		    data.setUser(userStore.getUser());
		    // Interpret UScan User Info to RegisterUser Object
		    try 
	    	{
				String json = data.getUser().getRegistrationJSON();
				// JSON may be null
				if ( json != null )  
				{			    				
					data.setRegisteredUser(mgr.getEntityBootstrapper().getGson().fromJson(json, RegisteredUser.class));
				}		
				// Carries the last operation result into the new Data so observers still see it
				// after a reload.
				data.setRegisterUserOpResult(mLastServiceOpsResult);
				
				mIsInitialized = true;
				mData = data;
				setResultState(true);
			} 
	    	catch (Exception e) 
	    	{
	    		// JSON disturbed or interpreted object not complete
	    		data.setRegisteredUser(new RegisteredUser());
				// On a parse failure the registered user becomes an empty object, the state is
				// marked failed, and loading is retried on the next run.
				mIsInitialized = false;
				setResultState(false);
				mData = data;
				e.printStackTrace();
			}
		}
	}
}
