package com.belralix.uscan.control.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.belralix.uscan.AppConstants;
import com.belralix.uscan.control.activity.ProductPurchaseActivityBase;
import com.belralix.uscan.control.manager.product.InitializeCatalogWorkflow;
import com.belralix.uscan.control.manager.product.PurchaseProductWorkflow;
import com.belralix.uscan.control.manager.workflow.Workflow;
import com.belralix.uscan.control.manager.workflow.WorkflowDelegate;
import com.belralix.uscan.control.manager.workflow.WorkflowNode;
import com.belralix.uscan.control.manager.workflow.WorkflowResult;
import com.belralix.uscan.control.webclient.NetworkStateMonitor;
import com.belralix.uscan.model.ProductCatalog;
import com.belralix.uscan.model.ProductDescription;
import com.belralix.uscan.util.UScanDelegateAggregateBase;

/**
 * The primary entry point for all product related behavior within the
 * USCAN Android application.
 *
 */
public class ProductManager extends UScanDelegateAggregateBase<ProductManagerDelegate> {
	
    /**
     * Implementation of {@link NetworkStateMonitor.NetworkStateMonitorListener} that 
     * triggers a product update whenever there is an event.
     */
    private class NetworkStateChangeDelegate implements NetworkStateMonitor.NetworkStateMonitorListener {
        
        /**
         * Only reconnects count, and only while no catalog workflow exists. A disconnect, or a
         * reconnect during a run, does nothing.
         */
        @Override
        public void onConnectionStateChanged(boolean isConnected) {
            //Trigger a product update download, as long as one is not already running.
            //And if no delegates have been added, then mark a pending refresh.
            if (isConnected && (initializeCatalogWorkflow == null)) {
                // With no delegates nobody would receive the update notification. The refresh is
                // deferred until addDelegate accepts a delegate.
                if (mDelegates.size() > 0) {
                    initializeCatalog();
                } else {
                    // This is the only place the flag is set. addDelegate clears it and starts the
                    // deferred run.
                    isCatalogRefreshPending = true;
                }
            }
        }
    }
    
    /**
     * Implementation of {@link WorkflowDelegate} that calls a delegate notification
     * process upon completion.
     */
    private class InitializeCatalogDelegate implements WorkflowDelegate {

        /* (non-Javadoc)
         * @see com.belralix.uscan.control.manager.workflow.WorkflowDelegate#processWorkflowResult(com.belralix.uscan.control.manager.workflow.WorkflowResult, com.belralix.uscan.control.manager.workflow.Workflow)
         */
        @Override
        public void processWorkflowResult(WorkflowResult workflowResult, Workflow workflow) {
            //Kill and remove the workflow.
            initializeCatalogWorkflow.removeDelegate(this);
            // The field must be null so that initializeCatalog builds a fresh workflow next time
            // and the connectivity listener sees no run in progress.
            initializeCatalogWorkflow.dispose();
            initializeCatalogWorkflow = null;
            
            //Release the billing helper now.
            if (billingHelper != null) {
                billingHelper.a();
                // With the field null, the next EnsureBillingHelperNode sets up a new helper
                // instead of short-circuiting.
                billingHelper = null;
            }
            
            //Notify Product delegates that the catalog has been updated.
            delegateNotifier.notifyProductUpdate();
        }
    }
    
    /**
     * Workflow node used internally to ensure that a {@link IabHelper} has been created.
     */
    public class EnsureBillingHelperNode extends WorkflowNode implements IabHelper.OnIabSetupFinishedListener {
        
        /**
         * A reference to the billing helper to be finished 
         * and assigned, once the setup finishes.
         */
        private IabHelper unfinishedBillingHelper;

        /**
         * If a helper is already held, the node succeeds at once. Otherwise its result comes
         * later, from onIabSetupFinished.
         */
        @Override
        public void executeWork() {
            //Create the billing helper if needed.
            if (billingHelper == null) {
                // The new helper is kept aside and published to billingHelper only when setup
                // succeeds. A failed setup therefore never leaves an unready helper in the shared
                // field.
                unfinishedBillingHelper = new IabHelper(applicationContext, AppConstants.ENCODED_PUBLIC_KEY);
                
                //Any debugging specific changes should be performed here.
                unfinishedBillingHelper.a(false);
                unfinishedBillingHelper.b(false);
                
                // This node is the setup listener, so for a new helper executeWork returns without
                // dispatching any result.
                unfinishedBillingHelper.a(this);
            } else {
                //Short circuit and complete work immediately.
                dispatchResultToDelegates(WorkflowResult.Success);
            }
        }

        @Override
        public void onIabSetupFinished(IabResult result) {
            // On failure the unfinished helper is dropped and billingHelper stays null, so the
            // next run tries setup again.
            if (result.b()) {
                //Assign the billing helper and report work complete.
                billingHelper = unfinishedBillingHelper;
                dispatchResultToDelegates(WorkflowResult.Success);
            } else {
                Log.e("UScan", "Unable to initialize IAB helper: " + result);
                dispatchResultToDelegates(WorkflowResult.Failure);
            }
        }
    }
    
    /**
     * Specific implementation of {@link Runnable} that handles the notification of all
     * {@link ProductManagerDelegate} delegates that a purchase attempt has completed.
     */
    private class PurchaseNotificationRunnable implements Runnable {
        
        /**
         * Flag indicating if the purchase succeeded or not.
         */
        private boolean success;
        
        /**
         * Constructor for the notification runnable.
         * 
         * @param success
         */
        public PurchaseNotificationRunnable(boolean success) {
            this.success = success;
        }
        
        @Override
        public void run() {
            // This runs on DelegateNotifier's looper thread, not on the thread that finished the
            // workflow.
            for (ProductManagerDelegate oDelegate : mDelegates) {
                oDelegate.productPurchaseAttemptComplete(success);
            }
        }
    }
    
    /**
     * Specific implementation of {@link Runnable} that handles the notification of all
     * {@link ProductManagerDelegate} delegates that a product update has completed.
     */
    private class ProductUpdateNotificationRunnable implements Runnable {

        @Override
        public void run() {
            for (ProductManagerDelegate oDelegate : mDelegates) {
                oDelegate.productsUpdated();
            }
        }
    }
    
    /**
     * Private helper class for sending delegate notifications.
     */
    private class DelegateNotifier extends Handler {
        
        /**
         * Posts a notification for the delegates indicating that the
         * products have been updated.
         */
        public void notifyProductUpdate() {
            // Posting, rather than calling directly, delays delegate callbacks until
            // processWorkflowResult has returned and the workflow is torn down.
            post(new ProductUpdateNotificationRunnable());
        }
        
        /**
         * Posts a notification for the delegates indicating that a purchase has completed.
         * 
         * @param wasSuccessful
         */
        public void notifyPurchaseComplete(boolean wasSuccessful) {
            // The result is captured in the runnable when posted. Delegates receive it later on
            // the handler's thread.
            post(new PurchaseNotificationRunnable(wasSuccessful));
        }
    }
    
    /**
     * Implementation of {@link WorkflowDelegate} that calls a delegate notification
     * process upon completion.
     */
    private class PurchaseProductDelegate implements WorkflowDelegate {

        /* (non-Javadoc)
         * @see com.belralix.uscan.control.manager.workflow.WorkflowDelegate#processWorkflowResult(com.belralix.uscan.control.manager.workflow.WorkflowResult, com.belralix.uscan.control.manager.workflow.Workflow)
         */
        @Override
        public void processWorkflowResult(WorkflowResult workflowResult, Workflow workflow) {
            //Kill and remove the workflow.
            purchaseWorkflow.removeDelegate(this);
            purchaseWorkflow.dispose();
            // Nulling lets requestPurchaseProduct start a new purchase. Until then
            // handleActivityResultForPurchase returns false.
            purchaseWorkflow = null;
            
            //Release the billing helper now.
            if (billingHelper != null) {
                billingHelper.a();
                billingHelper = null;
            }
            
            //Notify Product delegates that the purchase is complete.
            boolean success = (workflowResult == WorkflowResult.Success);
            // Every result other than Success is reported to delegates as a failed purchase.
            delegateNotifier.notifyPurchaseComplete(success);
        }
    }
    
    /**
	 * Singleton instance of this class.
	 */
	private static ProductManager singletonManager;
	
	/**
	 * Reference to the product catalog.
	 */
	private ProductCatalog productCatalog;
	
	/*
	 * Class constructed for posting delegate notifications.
	 */
	private DelegateNotifier delegateNotifier;
	
	/*
	 * Local instance of the IABHelper used for managing the Google Play inventory
	 * and purchase transactions for the UScan products.
	 */
	private IabHelper billingHelper;

	/**
	 * Private reference to the global app context to prevent context leaks.
	 */
	private Context applicationContext;
	
	/**
	 * Reference to the workflow used to initialize the product catalog.
	 */
	private InitializeCatalogWorkflow initializeCatalogWorkflow;
	
	/**
	 * Reference to the workflow used for a product purchase.
	 */
	private PurchaseProductWorkflow purchaseWorkflow;
	
	/**
	 * Private reference to the {@link WebClientManager} singleton.
	 */
	private WebClientManager webClientManager;
	
	/**
	 * Reference to the handler of an unexpected network state change.
	 */
	private NetworkStateChangeDelegate networkStateDelegate;
	
    /**
     * Lightweight object to handle workflow delegation for the {@link InitializeCatalogWorkflow}.
     */
	private InitializeCatalogDelegate initializeCatalogDelegate;
	
    /**
     * Lightweight object to handle workflow delegation for the {@link PurchaseProductWorkflow}.
     */
	private PurchaseProductDelegate purchaseDelegate;
	
	/**
	 * Flag to track if any requests for product catalog updates 
	 * have been deferred while delegates are missing.
	 */
	private boolean isCatalogRefreshPending;
	
	/**
	 * Accessor for the product catalog managed by this class.
	 * 
	 * @return the product catalog.
	 */
	public ProductCatalog getProductCatalog() {
	    return productCatalog;
	}
	
	/**
	 * Returns the singleton instance of the {@link ProductManager}.
	 * 
	 * @param context
	 * 			The caller context.
	 * 
	 * @return
	 * 			the singleton {@link ProductManager} instance.
	 */
	public synchronized static ProductManager getManager(Context context) {
		//finish creating the manage if it hasn't been created
    	if (singletonManager == null) {
			// The application context is held because this singleton lives for the whole process
			// and must not keep an activity alive.
			singletonManager = new ProductManager(context.getApplicationContext());
		}
    	return singletonManager;
	}
	
	/**
	 * Provides the internally retained billing helper instance.
	 * 
	 * @return
	 * 			the internal billing helper instance.
	 */
	public IabHelper getBillingHelper() {
	    return billingHelper;
	}
	
	/**
	 * Member constructor --> fetches the product catalog contents.
	 * 
	 * @param oContext
	 * 			Reference to the global app context.
	 */
	private ProductManager(Context oContext) {
	    applicationContext = oContext;
	    webClientManager = WebClientManager.getManager(applicationContext);
		productCatalog = new ProductCatalog(oContext);
		// The no-argument Handler binds to the looper of the thread that first calls getManager.
		// That thread must have a Looper, or construction throws.
		delegateNotifier = new DelegateNotifier();
		networkStateDelegate = new NetworkStateChangeDelegate();
		initializeCatalogDelegate = new InitializeCatalogDelegate();
		purchaseDelegate = new PurchaseProductDelegate();
		isCatalogRefreshPending = false;
		
		//Add the network state delegate to the web client.
		webClientManager.addConnectivityListener(networkStateDelegate);
		
		//Prepare post runnable to use the main thread in creating/using the billing API.
		Handler initializationHandler = new Handler(applicationContext.getMainLooper());
		// Initialization is posted to the main looper so the billing helper is created and used on
		// the main thread. The constructor also returns before the workflow starts. This first run
		// is posted whether or not any delegate exists yet.
		Runnable initializeCatalogRunnable = new Runnable() {
            @Override
            public void run() {
                //Kick off the async process to download updates.
                initializeCatalog();
            }};
        initializationHandler.post(initializeCatalogRunnable);
	}
	
	/**
	 * Overridden version of the base method to allow for an initialization of the
	 * product manager when the first delegate is added.
	 * 
	 * @param managerDelegate
	 * 			new delegate to be added to the product manager.
	 */
	@Override
	public boolean addDelegate(ProductManagerDelegate managerDelegate) {
	    // The deferred refresh starts only when the base add returns true. Otherwise the pending
	    // flag stays set.
	    boolean retVal =  super.addDelegate(managerDelegate);
	    
	    if (retVal && isCatalogRefreshPending) {
	        // The flag is cleared before the run starts, so a delegate added during
	        // initializeCatalog does not start a second run.
	        isCatalogRefreshPending = false;
	        initializeCatalog();
	    }
	    
	    return retVal;
	}
	
	/**
	 * Initializes the product catalog by running the catalog initialization workflow.
	 */
	public void initializeCatalog() {
	    // An existing workflow is reused. A call while one is running re-adds the same delegate
	    // and calls beginWorkflow on it again.
	    if (initializeCatalogWorkflow == null) {
	        initializeCatalogWorkflow = new InitializeCatalogWorkflow(applicationContext, productCatalog);
	    }
	    
	    //Add the initialize catalog delegate, then begin the workflow.
	    initializeCatalogWorkflow.addDelegate(initializeCatalogDelegate);
	    initializeCatalogWorkflow.beginWorkflow();
	}
	
	public void requestPurchaseProduct(ProductPurchaseActivityBase uiContext,
	                                   ProductDescription oProduct, 
	                                   String sExtraData,
	                                   String companyId,
	                                   int iProductRequestId) {
        //Only create a new purchase workflow if none is in progress.
        if (purchaseWorkflow == null) {
            // While a purchase is in progress, the arguments of a later call are ignored. The
            // existing workflow is begun again with its original product.
            purchaseWorkflow = new PurchaseProductWorkflow(uiContext, productCatalog, 
                    oProduct, sExtraData, companyId, iProductRequestId);
        }
        
        //Set the purchase delegate and kick off the workflow.
        purchaseWorkflow.addDelegate(purchaseDelegate);
        purchaseWorkflow.beginWorkflow();
	}
	
	/**
	 * Method forwarder to the active purchase workflow that handles UI response data.
	 * 
	 * @param requestCode
	 * 			unique identifier for the activity that generated the result.
	 * @param resultCode
	 * 			status code indicating the success/failure of the activity request.
	 * @param additionalData
	 * 			supporting data generated as the result of the activity request.
	 * 
	 * @return true if the response is handled by the workflow, or false otherwise.
	 */
	public boolean handleActivityResultForPurchase(int requestCode, int resultCode,
            Intent additionalData) {
	    boolean retVal = false;
	    
	    // With no purchase in progress, the result is reported as unhandled so the caller can
	    // process it.
	    if (purchaseWorkflow != null) {
	        retVal = purchaseWorkflow.handleActivityResultForPurchase(requestCode, resultCode, additionalData);
	    }
	    
	    return retVal;
	}
}
