package com.belralix.uscan.control.webclient;

import android.content.Context;
import android.util.Log;

import com.belralix.uscan.R;
import com.belralix.uscan.control.interfaces.AsyncTaskHandler;
import com.belralix.uscan.control.interfaces.AsyncTaskProvider;
import com.belralix.uscan.model.GenericAsyncTask;
import com.belralix.uscan.util.UScanParallelAsyncTaskExecutor;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Class controlling/executing service operations. This class is responsible for all logic including anything related to security, manifest, etc
 *
 */
public abstract class ServiceOperationManagerBase implements AsyncTaskHandler<LinkedList<ServiceOperationAdapter<?, ?>>>, ServiceOperationManager {

	//the operation factory
	private static ServiceOperationFactory oFactory;

	/**
	 * Initializes the static service operation factory
	 * @param context
	 * @param serviceOperationInfoProvider
	 */
	protected static synchronized void initializeFactory(Context context,
													   ServiceOperationInfoProvider serviceOperationInfoProvider) {
		if (oFactory == null) {
			oFactory = new ServiceOperationFactory(context, serviceOperationInfoProvider);
		}
	}

	/**
	 * Monitors whether network access is available
	 */
	private NetworkStateMonitor mNetworkStateMonitor;

	/**
	 * Mapping of service operation id to actual delegates registered for that operation
	 */
	private Map<Integer, LinkedList<ServiceOperationManagerDelegate>> mDelegates;

	/**
	 * Any delegates that should be notified of service completions
	 */
	private LinkedList<ServiceOperationManagerDelegate> mGlobalDelegates;

	/**
	 * Queue of operations to execute. This list is only used if there is an operation currently executing
	 */
	private LinkedList<ServiceOperationStartupInfo> mServiceQueue;

	/**
	 * The currently executing service operation task
	 */
	private ExecuteServiceOperationTask mExecutingTask;

	/**
	 * Lock to prevent multiple threads from queuing up operations.
	 */
	private ReentrantLock mLock;

	/**
	 * bootstraps the gson object representing all entities
	 */
	private EntityBootstrapper mBootstrapper;

	/**
	 * Provides access to a GSON object capable of serializing/deserializing
	 * application entity objects
	 *
	 * @return
	 */
	public EntityBootstrapper getEntityBootstrapper() {
		return mBootstrapper;
	}

	public Context getContext() {
		return oFactory.getContext();
	}

	/**
	 * @return The service operation factory
	 */
	public ServiceOperationFactory getFactory() {
		return oFactory;
	}

	/**
	 * Adds a delegate receiving service operation notifications regardless of the operation.
	 *
	 * @param sDelegate
	 */
	public void registerGlobalDelegate(ServiceOperationManagerDelegate sDelegate) {
		synchronized (this.mGlobalDelegates) {
			this.mGlobalDelegates.add(sDelegate);
		}
	}

	/***
	 * Removed a delegate receiving all service operation notifications
	 *
	 * @param sDelegate
	 */
	public void unRegisterGlobalDelegate(ServiceOperationManagerDelegate sDelegate) {
		synchronized (this.mGlobalDelegates) {
			this.mGlobalDelegates.remove(sDelegate);
		}
	}

	/***
	 * Registers a delegate to listening to a specific operation id event
	 *
	 * @param sDelegate
	 */
	public void registerDelegate(ServiceOperationManagerDelegate sDelegate) {
		Integer key = sDelegate.getServiceOperationId();
		LinkedList<ServiceOperationManagerDelegate> delegates = this.mDelegates.get(key);

		if (delegates != null) {
			synchronized (delegates) {
				delegates.add(sDelegate);
			}
		}
	}

	/**
	 * Removes a delegate from the map
	 * @param sDelegate
	 */
	public void unRegisterDelegate(ServiceOperationManagerDelegate sDelegate) {
		Integer key = sDelegate.getServiceOperationId();
		LinkedList<ServiceOperationManagerDelegate> delegates = this.mDelegates.get(key);

		if (delegates != null) {
			synchronized (delegates) {
				delegates.remove(sDelegate);
			}
		}
	}

	/**
	 * Initializes the ServiceOperationManager with data from the
	 * implementing class
	 *
	 * @param context
	 * @param serviceOperationInfoProvider
	 */
	public ServiceOperationManagerBase(Context context,
									   ServiceOperationInfoProvider serviceOperationInfoProvider) {
		initializeFactory(context, serviceOperationInfoProvider);

		//create monitor instance
		this.mNetworkStateMonitor = new NetworkStateMonitor(context.getApplicationContext());

		//create lock
		this.mLock = new ReentrantLock();

		//now create the map of delegates, one LinkedList of delegate objects for every service operation
		this.mDelegates = new HashMap<Integer, LinkedList<ServiceOperationManagerDelegate>>();

		//create the queue
		this.mServiceQueue = new LinkedList<ServiceOperationStartupInfo>();

		//list of global delegates
		this.mGlobalDelegates = new LinkedList<ServiceOperationManagerDelegate>();

		//create an empty delegate list for each operation
		for (Map.Entry<Integer, ?> op : oFactory.getTemplates().entrySet()) {
			this.mDelegates.put(op.getKey(), new LinkedList<ServiceOperationManagerDelegate>());
		}

		//create the service entity bootstrapper
		try {
			this.mBootstrapper = (EntityBootstrapper)Class.forName(context.getResources().getString(R.string.webclient_entity_bootstrapper)).newInstance();
		} catch (ClassNotFoundException e) {
			Log.e("UScan", "Error creating service entity bootstrapper.", e);
		} catch (InstantiationException e) {
			Log.e("UScan", "Error creating service entity bootstrapper.", e);
		} catch (IllegalAccessException e) {
			Log.e("UScan", "Error creating service entity bootstrapper.", e);
		}

		if (this.mBootstrapper == null) {
			this.mBootstrapper = new DefaultEntityBootstrapper();
		}

		this.mBootstrapper.initializeGson();

		//start network monitoring
		this.mNetworkStateMonitor.startMonitoring();
	}

	/**
	 *
	 * @return Whether a network connection is available
	 */
	public boolean hasNetworkConnectivity() {
		return this.mNetworkStateMonitor.getHasNetworkAccess();
	}

	/*
     * Executes an operation without a callback delegate.
     */
	public void execute(int serviceOperationId, Object serviceOperationParameters) {
		this.execute(serviceOperationId, serviceOperationParameters, null);
	}

	/**
	 * executes an operation
	 * @param serviceOperationId
	 */
	public void execute(int serviceOperationId, Object serviceOperationParameters, ServiceOperationManagerDelegate sDelegate) {
		//the general strategy is that we have an internal asynctask that is executing a service operation, while having an external interface that allows implementers
		//to access these service operations and get notified of executions completed/started/whatever...
		this.mLock.lock();

		//no task means no operation executing
		if (this.mExecutingTask == null) {
			this.startServiceTask(serviceOperationId, serviceOperationParameters, sDelegate);
		} else {
			this.mServiceQueue.add(new ServiceOperationStartupInfo(serviceOperationId, serviceOperationParameters, sDelegate));
		}

		this.mLock.unlock();
	}

	/**
	 * Kicks off a service task
	 * @param serviceOperationId
	 * @param serviceOperationParameters
	 * @param serviceManagerDelegate
	 */
	private void startServiceTask(int serviceOperationId, Object serviceOperationParameters, ServiceOperationManagerDelegate serviceManagerDelegate) {
		//create the parameters to execute the operation
		ServiceOperationParameters<?> serviceOpsPrms = new ServiceOperationParameters<Object>(serviceOperationId, this.getContext(), serviceOperationParameters);

		this.mExecutingTask = new ExecuteServiceOperationTask(this, serviceManagerDelegate);
		this.mExecutingTask.addHandler(this);

		//execute the task
		UScanParallelAsyncTaskExecutor.executeTask(this.mExecutingTask, new ServiceOperationParameters[]{serviceOpsPrms});
	}

	/**notifes all delegates watching a specific operation execution*/
	public void notifyDelegates(ServiceOperationAdapter<?, ?> adapter, boolean isIndicatedComplete) {
		//notify all global delegates
		LinkedList<ServiceOperationManagerDelegate> globalDelegates;
		synchronized (this.mGlobalDelegates) {
			globalDelegates = new LinkedList<ServiceOperationManagerDelegate>(this.mGlobalDelegates);
		}
		for (ServiceOperationManagerDelegate delegate : globalDelegates) {
			delegate.notify(adapter, isIndicatedComplete);
		}

		//notify all local delegates for the specific operation
		LinkedList<ServiceOperationManagerDelegate> delegates = this.mDelegates.get(adapter.getOperationId());
		ServiceOperationResult<?> executionResults = adapter.getExecutionResults();
		LinkedList<ServiceOperationManagerDelegate> localDelegates;
		synchronized (delegates) {
			localDelegates = new LinkedList<ServiceOperationManagerDelegate>(delegates);
		}
		for (ServiceOperationManagerDelegate delegate : localDelegates) {
			delegate.notify(executionResults, isIndicatedComplete);
		}
	}

	/**
	 * Registers to listen for connectivity changes via the network state monitor
	 * @param listener
	 */
	public void addConnectivityListener(NetworkStateMonitor.NetworkStateMonitorListener listener) {
		this.mNetworkStateMonitor.addListener(listener);
	}

	/**
	 * Unregisters from the network state listener
	 * @param listener
	 */
	public void removeConnectivityListner(NetworkStateMonitor.NetworkStateMonitorListener listener) {
		this.mNetworkStateMonitor.removeListener(listener);
	}

	/**Processes the results from the execution task*/
	public void processResult(AsyncTaskProvider<LinkedList<ServiceOperationAdapter<?, ?>>> task, LinkedList<ServiceOperationAdapter<?, ?>> result) {
		//notify the callback delegate of the initial operation to let them
		//know that it is actually complete
		if (task instanceof ExecuteServiceOperationTask) {
			ExecuteServiceOperationTask serviceTask = (ExecuteServiceOperationTask)task;

			ServiceOperationManagerDelegate callbackDelegate = serviceTask.getCallbackDelegate();

			if (callbackDelegate != null) {
				callbackDelegate.notify(serviceTask.getRequestedOperation().getExecutionResults(), false);
			}
		}

		//we must notify each of the operations complete
		for (ServiceOperationAdapter<?, ?> adapter : result) {
			this.notifyDelegates(adapter, false);
		}

		//go ahead and execute the next time if there is one
		this.mLock.lock();

		//test size
		if (this.mServiceQueue.size() > 0) {
			//pull the first element
			ServiceOperationStartupInfo startupInfo = this.mServiceQueue.removeFirst();
			this.startServiceTask(startupInfo.getOperationId(), startupInfo.getParameters(), startupInfo.getCallback());
		} else {
			this.mExecutingTask = null;
		}

		this.mLock.unlock();
	}

    // Private class used to hold information related to a pending service operation.
    private static class ServiceOperationStartupInfo {
    	private ServiceOperationManager.ServiceOperationManagerDelegate mCallback;
    	private int mOperationId;
    	private Object mParameters;

    	public ServiceOperationStartupInfo(int oId, Object parameters, ServiceOperationManager.ServiceOperationManagerDelegate callback) {
    		this.mCallback = callback;
    		this.mOperationId = oId;
    		this.mParameters = parameters;
    	}

    	public ServiceOperationManager.ServiceOperationManagerDelegate getCallback() {
    		return this.mCallback;
    	}

    	public int getOperationId() {
    		return this.mOperationId;
    	}

    	public Object getParameters() {
    		return this.mParameters;
    	}
    }

    private static class ExecuteServiceOperationTask extends GenericAsyncTask<ServiceOperationParameters<?>, Void, LinkedList<ServiceOperationAdapter<?, ?>>> {
    	// Callback delegate to be notified upon completion of the requested operation.
    	private ServiceOperationManagerDelegate mCallbackDelegate;

    	// The requested operation execution parameters.
    	private ServiceOperationParameters<?> mServiceOpsPrms;

    	// The requested service operation adapter.
    	private ServiceOperationAdapter<?, ?> mRequestedOperation;

    	// The service operations that have been executed and completed (even if they failed).
    	private LinkedList<ServiceOperationAdapter<?, ?>> mOperationsCompleted;

    	// The service operation manager we're associated with.
    	private ServiceOperationManager mManager;

    	// Indicates whether we are currently retrying the requested operation.
    	private boolean mPreventInfinity;

    	public ExecuteServiceOperationTask(ServiceOperationManager manager, ServiceOperationManagerDelegate callbackDelegate) {
    		this.mCallbackDelegate = callbackDelegate;
    		this.mPreventInfinity = false;
    		this.mManager = manager;
    		this.mOperationsCompleted = new LinkedList<ServiceOperationAdapter<?, ?>>();
    	}

    	public ServiceOperationManagerDelegate getCallbackDelegate() {
    		return this.mCallbackDelegate;
    	}

    	public ServiceOperationAdapter<?, ?> getRequestedOperation() {
    		return this.mRequestedOperation;
    	}

    	private void stageRequestedOperaton() {
    		// We may run the requested operation multiple times, so always create a new adapter.
    		this.mRequestedOperation = this.mManager.getFactory().createAdapterById(this.mServiceOpsPrms.getServiceOperationId());
    		this.mRequestedOperation.setServiceOperationValues(mManager);
    	}

		@Override
		protected LinkedList<ServiceOperationAdapter<?, ?>> doInBackground(ServiceOperationParameters<?>... params) {
			// Capture service operation parameters.
			this.mServiceOpsPrms = params[0];

			// Configure the operation adapter and execution parameters.
			this.stageRequestedOperaton();

			// Read the current service operation info.
			ServiceOperationInfoProvider infoProvider = this.mManager.getFactory().getInfoProvider();

			// Initiate the service operation only if network access is available.
			if (!this.mManager.hasNetworkConnectivity()) {
				this.mRequestedOperation.getExecutionResults().setFailureReason(ServiceOperationResult.ServiceOperationFailureReason.Network);
				this.mOperationsCompleted.add(this.mRequestedOperation);
			} else {

				// Execute manifest request, if necessary.
				this.checkRunManifestOperation(infoProvider);

				// Execute the requested operation, if possible.
				if (this.mRequestedOperation.getExecutionResults().getFailureReason() != ServiceOperationResult.ServiceOperationFailureReason.Manifest) {
					this.runAuthCheckAndRequestedOperations(infoProvider);
				}
			}

            // Notify the callback delegate.
            if (this.mCallbackDelegate != null) {
                this.mCallbackDelegate.notify(this.mRequestedOperation.getExecutionResults(), true);
            }

            // Spit out delegate notifications.
            for (ServiceOperationAdapter<?, ?> completedOperation : this.mOperationsCompleted) {
            	this.mManager.notifyDelegates(completedOperation, true);
            }

            // Return the result.
            return this.mOperationsCompleted;
		}

		private void checkRunManifestOperation(ServiceOperationInfoProvider infoProvider) {
			// Should we run the manifest request?
			boolean runRequest = false;

			if (infoProvider.getIsInfoOutOfDate()) {
				// We don't run the manifest request if the manifest service operation was just requested by the client.
				runRequest = (this.mRequestedOperation.getOperationId() != infoProvider.getManifestOperationId());
			}

			if (runRequest) {
				// The service information is out of date. Get the manifest now.
				ServiceOperationAdapter<?, ?> manifestAdapter = this.mManager.getFactory().createAdapterById(infoProvider.getManifestOperationId());
				manifestAdapter.setServiceOperationValues(this.mManager);
				ServiceOperationParameters<Object> manifestParameters = new ServiceOperationParameters<Object>(infoProvider.getManifestOperationId(), this.mManager.getContext(), infoProvider.getManifestOperationParameters());
				this.executeServiceAdapter(infoProvider, manifestParameters, manifestAdapter);

				if (infoProvider.getIsInfoOutOfDate()) {
					// The primary manifest service operation failed. Try the alternate manifest.
					ServiceOperationAdapter<?, ?> altManifestAdapter = this.mManager.getFactory().createAdapterById(infoProvider.getAlternateManifestOperationId());
					altManifestAdapter.setServiceOperationValues(this.mManager);
					ServiceOperationParameters<Object> altManifestParameters = new ServiceOperationParameters<Object>(infoProvider.getAlternateManifestOperationId(), this.mManager.getContext(), infoProvider.getAlternateManifestOperationParameters());
					this.executeServiceAdapter(infoProvider, altManifestParameters, altManifestAdapter);

					if (infoProvider.getIsInfoOutOfDate()) {
						// Neither manifest executed successfully. We abort the requested operation.
						this.mRequestedOperation.getExecutionResults().setFailureReason(ServiceOperationResult.ServiceOperationFailureReason.Manifest);
						this.mOperationsCompleted.add(this.mRequestedOperation);
					} else {
						// The requested operation should be capable of executing correctly now, so create a new requested operation adapter.
						this.stageRequestedOperaton();
					}
				} else {
					// The requested operation should be capable of executing correctly now, so create a new requested operation adapter.
					this.stageRequestedOperaton();
				}
			}

		}

		private void checkRunAuthenticationOperation(ServiceOperationInfoProvider infoProvider) {
			// See if we need to run the authentication request first.
			boolean runRequest = false;

			if (this.mRequestedOperation.getIsAuthenticationRequired() && infoProvider.getIsAuthenticationNeeded()) {
				// We need to authenticate. Make sure we're not already working on it.
				runRequest = (this.mRequestedOperation.getOperationId() != infoProvider.getAuthenticationOperationId());
			}

			if (runRequest) {
				// Authenticate.
				ServiceOperationAdapter<?, ?> authApiAdapter = this.mManager.getFactory().createAdapterById(infoProvider.getAuthenticationOperationId());
				authApiAdapter.setServiceOperationValues(this.mManager);
				ServiceOperationParameters<Object> authApiParameters = new ServiceOperationParameters<Object>(infoProvider.getAuthenticationOperationId(), this.mManager.getContext(), infoProvider.getAuthenticationOperationParameters());
				this.executeServiceAdapter(infoProvider, authApiParameters, authApiAdapter);

				if (infoProvider.getToken() == null || infoProvider.getToken().length() == 0) {
					// Authentication failed. We abort the requested operation.
					this.mRequestedOperation.getExecutionResults().setFailureReason(ServiceOperationResult.ServiceOperationFailureReason.Security);
					this.mOperationsCompleted.add(this.mRequestedOperation);
				}
			}
		}

		private void runAuthCheckAndRequestedOperations(ServiceOperationInfoProvider infoProvider) {
			// Authenticate, if necessary.
			this.checkRunAuthenticationOperation(infoProvider);

			// Execute the requested operation, if possible.
			if (this.mRequestedOperation.getExecutionResults().getFailureReason() != ServiceOperationResult.ServiceOperationFailureReason.Security) {
				this.executeServiceAdapter(infoProvider, this.mServiceOpsPrms, this.mRequestedOperation);
			}
		}

		private void postProcessServiceRequest(ServiceOperationAdapter<?, ?> op, ServiceOperationInfoProvider infoProvider) {
			// Store some information from requests.
			if (op.getOperationId() == infoProvider.getManifestOperationId()) {
				infoProvider.setManifestOperationResults(op.getExecutionResults());
			} else if (op.getOperationId() == infoProvider.getAlternateManifestOperationId()) {
				infoProvider.setManifestOperationResults(op.getExecutionResults());
			} else if (op.getOperationId() == infoProvider.getAuthenticationOperationId()) {
				infoProvider.setAuthenticationOperationResults(op.getExecutionResults());
			}
		}

		private void executeServiceAdapter(ServiceOperationInfoProvider infoProvider, ServiceOperationParameters<?> operationParameters, ServiceOperationAdapter<?, ?> serviceOperationAdapter) {
			try {
				serviceOperationAdapter.execute(operationParameters);
				this.postProcessServiceRequest(serviceOperationAdapter, infoProvider);
				ServiceOperationResult<?> operationResults = serviceOperationAdapter.getExecutionResults();
				if (operationResults.getResultState() != ServiceOperationResult.ResultState.Completed) {
					// There was a problem executing the requested operation with the service adapters.
					operationResults.setFailureReason(ServiceOperationResult.ServiceOperationFailureReason.Adapter);
				}

				// The operation was authorized. Record it as completed.
				this.mOperationsCompleted.add(serviceOperationAdapter);
			} catch (UnauthorizedServiceOperationException ex) {
				// The operation was unauthorized. Re-authenticate and try the operation again.
				if (!this.mPreventInfinity) {
					if (serviceOperationAdapter == this.mRequestedOperation && serviceOperationAdapter.getIsAuthenticationRequired()) {
						// We don't retry the original requested operation more than once.
						this.mPreventInfinity = true;
						this.stageRequestedOperaton();
						infoProvider.invalidateToken();
						this.runAuthCheckAndRequestedOperations(infoProvider);
					} else {
						// The operation failed and we can't retry, so abort.
						this.mRequestedOperation.getExecutionResults().setFailureReason(ServiceOperationResult.ServiceOperationFailureReason.Security);
						this.mOperationsCompleted.add(this.mRequestedOperation);
					}
				} else {
					// We already tried authenticating once to no avail. Abort now.
					this.mRequestedOperation.getExecutionResults().setFailureReason(ServiceOperationResult.ServiceOperationFailureReason.Security);
					this.mOperationsCompleted.add(this.mRequestedOperation);
				}
			}
		}
    }
}
