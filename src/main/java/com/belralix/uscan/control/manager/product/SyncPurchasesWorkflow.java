package com.belralix.uscan.control.manager.product;

import android.content.Context;
import android.util.Log;

import com.belralix.uscan.R;
import com.belralix.uscan.control.manager.workflow.ServiceDelegateWorkflowNode;
import com.belralix.uscan.control.manager.workflow.Workflow;
import com.belralix.uscan.control.manager.workflow.WorkflowDelegate;
import com.belralix.uscan.control.manager.workflow.WorkflowNode;
import com.belralix.uscan.control.manager.workflow.WorkflowResult;
import com.belralix.uscan.control.webclient.ServiceOperationResult;
import com.belralix.uscan.control.webclient.entity.AppStorePurchase;
import com.belralix.uscan.control.webclient.entity.Transaction;
import com.belralix.uscan.control.webclient.entity.User;
import com.belralix.uscan.control.webclient.serviceoperation.LookupUserOperation;
import com.belralix.uscan.model.ProductCatalog;
import com.belralix.uscan.model.ProductRecord;
import com.belralix.uscan.util.ProductWorkflowUtils;

import java.util.List;

/**
 * Workflow used to sync the Play Store and Web Services APIs to handle refunds during app operation
 */
public class SyncPurchasesWorkflow extends WebClientProductWorkflow {
	
	/**
	 * The catalog is shared with the nested inventory workflow, which is built from the same
	 * context and catalog.
	 */
	public SyncPurchasesWorkflow(Context context, ProductCatalog productCatalog) {
		super(context, productCatalog);

	}

	/**
	 * Generates workflow nodes defining the workflow work.
	 */
	@Override
	protected void generateNodes() {
		LoadPlayInventoryNode loadPlayInventoryNode = new LoadPlayInventoryNode();
		ValidateUserIdNode validateUserIdNode = new ValidateUserIdNode();
		GetUserIDNode getUserIDNode = new GetUserIDNode();
		GetServiceProductsForUserNode getServiceProductsForUserNode = new GetServiceProductsForUserNode();
		NotifyRefundedPurchasesForUserNode notifyRefundedPurchasesForUserNode = new NotifyRefundedPurchasesForUserNode();
		FinishWithoutUserIDNode finishWithoutUserIDNode = new FinishWithoutUserIDNode();
		
		// A stored user id skips the lookup. An empty Play inventory or a failed lookup ends at
		// FinishWithoutUserIDNode, so a missing id still finishes with Success. No failure node is
		// set for the inventory load or the product query.
		this.startNode = loadPlayInventoryNode;
		loadPlayInventoryNode.setSuccessNode(validateUserIdNode);
		validateUserIdNode.setSuccessNode(getServiceProductsForUserNode);
		validateUserIdNode.setFailureNode(getUserIDNode);
		getUserIDNode.setSuccessNode(getServiceProductsForUserNode);
		getUserIDNode.setFailureNode(finishWithoutUserIDNode);
		getServiceProductsForUserNode.setSuccessNode(notifyRefundedPurchasesForUserNode);
	}
	
	/**
	 * Workflow node responsible for loading the purchase inventory from the Play Store 
	 */
	protected class LoadPlayInventoryNode extends WorkflowNode implements WorkflowDelegate {
		
		private LoadPlayInventoryWorkflow loadInventoryWorkflow;
		
		/**
		 * Executes the workflow associated with this node
		 */
		public void executeWork() {
			// The nested workflow is created on demand and discarded after each result, so every
			// run of this node loads a fresh inventory.
			if (loadInventoryWorkflow == null) {
				loadInventoryWorkflow = new LoadPlayInventoryWorkflow(applicationContext, productCatalog);
			}
			loadInventoryWorkflow.addDelegate(this);
			loadInventoryWorkflow.beginWorkflow();
		}

		/**
		 * Notifies node of work completion results
		 */
		public void processWorkflowResult(WorkflowResult result,
				Workflow workflow) {
			// Unregister before disposing so this node is no longer a delegate of the workflow
			// being torn down. Nulling the field makes the next executeWork build a new one.
			loadInventoryWorkflow.removeDelegate(this);
			loadInventoryWorkflow.dispose();
			loadInventoryWorkflow = null;
			dispatchResultToDelegates(result);
		}
	}
	
	/**
	 * Workflow node that validates that a user id has been set in preferences
	 */
	protected class ValidateUserIdNode extends WorkflowNode {

		/**
		 * Validates a user id has been set in preferences
		 */
		@Override
		public void executeWork() {
			
			// Only a null id routes to the lookup; any stored value passes.
			if (preferencesStore.getProductUserId() != null) {
				dispatchResultToDelegates(WorkflowResult.Success);
			} else {
				dispatchResultToDelegates(WorkflowResult.Failure);
			}
		}	
	}

	/**
	 * Workflow node that determines the user id corresponding to the play store inventory
	 */
	protected class GetUserIDNode extends ServiceDelegateWorkflowNode {

		@Override
		public int getServiceOperationId() {
			return LookupUserOperation.getId();
		}

		/**
		 * Initiates retrieval of a user id from the web services API based on play store inventory
		 */
		@Override
		public void executeWork() {
			
			// All purchased transaction ids from the local catalog go out together in one lookup
			// request.
			List<String> uniqueTransactionIds = productCatalog.getAllPurchasedTransactionIds();
			int numPurchases = uniqueTransactionIds.size();
			
			if (numPurchases > 0) {
				Transaction transaction = new Transaction();
				transaction.setTransactionID(uniqueTransactionIds.toArray(new String[numPurchases]));
				transaction.setStore("Google");
				webClientManager.execute(getServiceOperationId(), transaction, this);
			} else {
				Log.i("UScan", "User has no purchases in their google play inventory.");
				// With nothing to look up, the services list is set to null, as on a failed
				// product query.
				productCatalog.setServicesProductList(null);
				dispatchResultToDelegates(WorkflowResult.Failure);
			}
		}

		/**
		 * Notifies node with results of web request
		 */
		@Override
		public void notify(ServiceOperationResult<?> operationResult) {
			
			if (operationResult.getResultState() == ServiceOperationResult.ResultState.Completed) {
				User user = (User)operationResult.getData();
				String userId = user.getUserId();
				// Persisting the id lets later runs pass ValidateUserIdNode and skip this lookup.
				preferencesStore.setProductUserId(userId);
				dispatchResultToDelegates(WorkflowResult.Success);
			} else {
				Log.e("UScan", "User id query failed.");
				dispatchResultToDelegates(WorkflowResult.Failure);
			}
		}
	}
	
	/**
	 * Workflow node that finishes the workflow when a user id can not be determined
	 */
	protected class FinishWithoutUserIDNode extends WorkflowNode {

		/**
		 * Finishes workflow execution
		 */
		@Override
		public void executeWork() {
			// Reporting Success means an unknown user id ends the sync normally rather than as a
			// failure.
			dispatchResultToDelegates(WorkflowResult.Success);
		}		
	}
	
	/**
	 * Workflow node that submits refund transactions as negative purchases based on corresponding play store data.
	 */
	protected class NotifyRefundedPurchasesForUserNode extends ServiceDelegateWorkflowNode {

		List<ProductRecord> productsToRefund = null;
		
		@Override
		public int getServiceOperationId() {
			return R.string.webclient_operation_key_purchaseProduct;
		}

		/**
		 * Iteratively posts refunds of products
		 */
		@Override
		public void executeWork() {
			// executeWork runs once per refund. The list is built and taken out of the catalog
			// only on the first pass; later passes continue with what is left.
			if (productsToRefund == null) {
				productsToRefund = productCatalog.getRefundedOrMissingProducts();
				// Products leave the local catalog before any refund is posted, so they stay
				// removed even if a post fails.
				productCatalog.removePurchasedProducts(productsToRefund);
			}
			
			if (productsToRefund.size() > 0) { 
				String userId = preferencesStore.getProductUserId();
				// One refund goes out per request, taken from the front of the list.
				ProductRecord refundedProduct = productsToRefund.remove(0);
				AppStorePurchase notifyPurchase = ProductWorkflowUtils.convertPurchaseModelToEntity(refundedProduct, userId);
				
				// Refunds are posted as purchases with a negative price.
				notifyPurchase.setPrice("-" + notifyPurchase.getPrice());
				// For example, a price of "4.99" is sent as "-4.99", and the locale string gets
				// the same prefix.
				notifyPurchase.setPriceLocale("-" + notifyPurchase.getPriceLocale());
				
				webClientManager.execute(getServiceOperationId(), notifyPurchase, this);
			} else {
				dispatchResultToDelegates(WorkflowResult.Success);
			}
		}

		/**
		 * Notifies node with results of web request
		 */
		@Override
		public void notify(ServiceOperationResult<?> operationResult) {
			
			if (operationResult.getResultState() == ServiceOperationResult.ResultState.Completed) {
				// Each completed post reports Repeat rather than Success. Once the list is empty,
				// executeWork reports Success.
				dispatchResultToDelegates(WorkflowResult.Repeat);
			} else {				
				Log.e("UScan", "Product refund notification failed.");
				// Error ends the loop, and refunds still in productsToRefund are not posted on
				// this pass.
				dispatchResultToDelegates(WorkflowResult.Error);
			}
		}
	}
}
