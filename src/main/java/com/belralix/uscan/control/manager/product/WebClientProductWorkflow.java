package com.belralix.uscan.control.manager.product;

import android.content.Context;
import android.util.Log;

import com.belralix.uscan.control.manager.WebClientManager;
import com.belralix.uscan.control.manager.workflow.ServiceDelegateWorkflowNode;
import com.belralix.uscan.control.manager.workflow.Workflow;
import com.belralix.uscan.control.manager.workflow.WorkflowResult;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.control.webclient.ServiceOperationResult;
import com.belralix.uscan.control.webclient.entity.ProductList;
import com.belralix.uscan.control.webclient.entity.User;
import com.belralix.uscan.control.webclient.serviceoperation.GetAllPurchasedProductsOperation;
import com.belralix.uscan.model.ProductCatalog;

/**
 * Abstract workflow for work that synchronizes user's purchases with the web services product list
 */
public abstract class WebClientProductWorkflow extends Workflow {

	protected WebClientManager webClientManager;
	protected ProductCatalog productCatalog;
	protected SharedPreferencesStore preferencesStore;
	
	/** 
	 * Workflow constructor
	 * 
	 * @param context Application context
	 * @param productCatalog Product catalog to synchronize against the web API
	 */
	public WebClientProductWorkflow(Context context, ProductCatalog productCatalog) {
		super(context);
		this.productCatalog = productCatalog;
		// The preference store and web client come from context-wide accessors, so the nodes of
		// every subclass use the same instances.
		this.preferencesStore = SharedPreferencesStore.getStore(context);
		this.webClientManager = WebClientManager.getManager(context);
	}

	/**
	 * Disposes objects used by the workflow
	 */
	@Override
	public void dispose() {
		super.dispose();
		
		// Nodes dereference these fields, so no node may run after dispose.
		productCatalog = null;
		preferencesStore = null;
		webClientManager = null;
	}
	
	/**
	 * Workflow node that synchronizes local catalog data with web API
	 */
	protected class GetServiceProductsForUserNode extends ServiceDelegateWorkflowNode {
		
		@Override
		public int getServiceOperationId() {
			return GetAllPurchasedProductsOperation.getId();
		}

		/**
		 * Posts query to obtain service product ids
		 */
		public void executeWork() {
			User user = new User();
			// The id is read from preferences when the node runs. Routing reaches this node only
			// after an id has been stored, and a null id would be sent as is.
			user.setUserId(preferencesStore.getProductUserId());
			webClientManager.execute(getServiceOperationId(), user, this);
		}

		/**
		 * Notifies node with results of web request
		 */
		@Override
		public void notify(ServiceOperationResult<?> operationResult) {
			
			WorkflowResult nodeResult = WorkflowResult.Error;
			if (operationResult.getResultState() == ServiceOperationResult.ResultState.Completed) {
				ProductList productList = (ProductList)operationResult.getData();
				productCatalog.setServicesProductList(productList);
				nodeResult = WorkflowResult.Success;
			} else {
				Log.e("UScan", "Product inventory query failed.");
				// A failed query sets the services list to null instead of leaving an earlier one,
				// and reports Failure rather than Error.
				productCatalog.setServicesProductList(null);
				nodeResult = WorkflowResult.Failure;
			}
			dispatchResultToDelegates(nodeResult);
		}
	}
}
