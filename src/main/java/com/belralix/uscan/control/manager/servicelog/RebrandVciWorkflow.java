/*
 * Rebrands a connected VCI and gives it a new serial number, using the web API and a
 * brand-selection screen. Nodes run from a network check to a brand check; a VCI without a brand
 * gets the brand list, prompts the user, and writes the chosen brand before reaching the serial
 * check. A serial of "-1" leads to fetching a new serial from the web API and writing it to the
 * VCI. Nodes pass values through the workflow's fields: brands, chosen brand and fetched serial.
 * Connection and web callbacks post their node to postHandler, so the node's base run happens on
 * that handler's thread.
 */
package com.belralix.uscan.control.manager.servicelog;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.uscan.AppConstants;
import com.belralix.uscan.Brand;
import com.belralix.uscan.control.activity.RebrandVciActivityBase;
import com.belralix.uscan.control.activity.SelectBrandActivity;
import com.belralix.uscan.control.manager.WebClientManager;
import com.belralix.uscan.control.manager.connection.ConnectionManager;
import com.belralix.uscan.control.manager.workflow.ConnectionDelegateWorkflowNode;
import com.belralix.uscan.control.manager.workflow.PostRunnableWorkflowNode;
import com.belralix.uscan.control.manager.workflow.ServiceDelegateWorkflowNode;
import com.belralix.uscan.control.manager.workflow.Workflow;
import com.belralix.uscan.control.manager.workflow.WorkflowNode;
import com.belralix.uscan.control.manager.workflow.WorkflowResult;
import com.belralix.uscan.control.webclient.ServiceOperationAdapter;
import com.belralix.uscan.control.webclient.ServiceOperationManager;
import com.belralix.uscan.control.webclient.ServiceOperationResult;
import com.belralix.uscan.control.webclient.entity.BrandList;
import com.belralix.uscan.control.webclient.entity.Empty;
import com.belralix.uscan.control.webclient.entity.VCIBrand;
import com.belralix.uscan.control.webclient.entity.VCIBrandSelection;
import com.belralix.uscan.control.webclient.entity.VCISerialNumber;
import com.belralix.uscan.control.webclient.serviceoperation.GetActiveBrandListOperation;
import com.belralix.uscan.control.webclient.serviceoperation.GetNewSerialNumberOperation;
import com.belralix.vcicomm.entities.UScanDevice;

/**
 * Workflow class responsible for writing a brand and a new serial number to the vci
 */
public class RebrandVciWorkflow extends Workflow {

	private RebrandVciActivityBase activityBase;
	/**
	 * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that builds the workflow; the callbacks of the web and connection nodes post onto it.
	 */
	private Handler postHandler;
	private WebClientManager webClientManager;
	private ConnectionManager connectionManager;
	/**
	 * Stays null until GetBrandsNode runs; an empty array means the build's brand is not USCAN and
	 * no list was fetched.
	 */
	private VCIBrand[] availableBrands;
	/**
	 * Set by GetNewSerialNumberNode when the web call completes and read by WriteSerialToVciNode,
	 * which runs right after it.
	 */
	private String serialToWrite;
	/**
	 * Starts at -1 and is only replaced by a non -1 result code in
	 * MakeBrandSelectionNode.onBrandSelection.
	 */
	private int brandToWrite;
	
	private int activityRequestCode;
	/**
	 * Kept as a field so handleActivityResultForBrand can hand the activity result to this node.
	 */
	private MakeBrandSelectionNode makeBrandSelectionNode;

	/** 
	 * Workflow constructor
	 * 
	 * @param activityBase Activity from which workflow is executing
	 * @param requestCode Code used to track activity task execution
	 */
	public RebrandVciWorkflow(RebrandVciActivityBase activityBase, ConnectionManager connectionManager, WebClientManager webClientManager, int requestCode) {
		super(activityBase);
		
		this.connectionManager = connectionManager;
		this.webClientManager = webClientManager;
		this.activityBase = activityBase;
		this.activityRequestCode = requestCode;
		this.postHandler = new Handler();
		this.availableBrands = null;
		this.brandToWrite = -1;
		this.serialToWrite = null;
	}
	
	/**
	 * Disposes objects used in workflow
	 */
	public void dispose() {
		super.dispose();
		// Once makeBrandSelectionNode is cleared here, handleActivityResultForBrand must not be
		// called with the matching request code.
		webClientManager = null;
		activityBase = null;
		makeBrandSelectionNode = null;
	}
	
	@Override
	/**
	 * Generates workflow nodes defining the workflow work.
	 */
	protected void generateNodes() {
		HasNetworkAccessNode hasNetworkAccessNode = new HasNetworkAccessNode();
		HasValidBrandNode hasValidBrandNode = new HasValidBrandNode();
		GetBrandsNode getBrandsNode = new GetBrandsNode();
		this.makeBrandSelectionNode = new MakeBrandSelectionNode();
		WriteBrandToVciNode writeBrandToVciNode = new WriteBrandToVciNode();
		
		HasValidSerialNode hasValidSerialNode = new HasValidSerialNode();
		GetNewSerialNumberNode getNewSerialNumberNode = new GetNewSerialNumberNode();
		WriteSerialToVciNode writeSerialToVciNode = new WriteSerialToVciNode();
		
		// Only a Success result has a next node from the network check.
		hasNetworkAccessNode.setSuccessNode(hasValidBrandNode);
		
		// A VCI that already has a brand skips the brand list, the selection screen and the brand
		// write.
		hasValidBrandNode.setSuccessNode(hasValidSerialNode);
		hasValidBrandNode.setFailureNode(getBrandsNode);
		
		getBrandsNode.setSuccessNode(makeBrandSelectionNode);
		makeBrandSelectionNode.setSuccessNode(writeBrandToVciNode);
		writeBrandToVciNode.setSuccessNode(hasValidSerialNode);
		
		// Only a Failure result (serial "-1") has a next node here, leading to the new serial
		// fetch and write.
		hasValidSerialNode.setFailureNode(getNewSerialNumberNode);
		getNewSerialNumberNode.setSuccessNode(writeSerialToVciNode);
		
		this.startNode = hasNetworkAccessNode;
	}
	
	public VCIBrand[] getAvailableBrands() {
		return availableBrands;
	}
	
	/**
	 * Returns true and forwards the result only when the request code matches the one given to the
	 * constructor; generateNodes must have run first, or the node field is still null.
	 */
	public boolean handleActivityResultForBrand(int requestCode, int resultCode, Intent data) {
		boolean handled = false;
		if (requestCode == activityRequestCode) {
			handled = true;
			// The activity's result code, not the request code, is what the node receives and
			// treats as the brand value.
			makeBrandSelectionNode.onBrandSelection(resultCode);
		}
		
		return handled;
	}
	
	/**
	 * Workflow node that writes serial number to vci
	 */
	private class WriteSerialToVciNode extends ConnectionDelegateWorkflowNode implements Runnable {
		
		@Override
		public void executeWork() {
			WorkflowResult workflowResult = WorkflowResult.Failure;
			
			connectionManager.addDelegate(this);
			// If the connection manager does not launch the task, the node fails at once;
			// otherwise it waits for setSerialNumberComplete or connectionClosed.
			if (!connectionManager.runSetSerialNumberOnActiveConnection(serialToWrite).isTaskLaunched()) {
				dispatchResultToDelegates(workflowResult);
			}
		}
		
		@Override
		public void setSerialNumberComplete(boolean wasSuccessful) {
			if (wasSuccessful) {
				nodeResult = WorkflowResult.Success;
			} else {
				nodeResult = WorkflowResult.Failure;
			}
			
			// Posting moves the rest of the node onto postHandler's thread, where run reports
			// nodeResult.
			postHandler.post(this);
			
		}

		@Override
		public void connectionClosed() {
			nodeResult = WorkflowResult.Failure;
			postHandler.post(this);
		}

		@Override
		public void run() {
			// Removing the delegate before the base run stops later connection events from
			// reaching this finished node.
			connectionManager.removeDelegate(this);
			super.run();
		}	
		
		@Override
		public void validatePidsCompleteCustom(LeoException lastError) {
			
		}
	}	
	
	/**
	 * Workflow node that gets new serial number from web api
	 */
	private class GetNewSerialNumberNode extends PostRunnableWorkflowNode implements ServiceOperationManager.ServiceOperationManagerDelegate {

		/**
		 * Obtains serial number for web api
		 */
		@Override
		public void executeWork() {
			UScanDevice vci = connectionManager.getActiveDevice();
			// A brand of -1 means the VCI has no brand yet, so no serial is requested and the node
			// fails.
			if (vci.brand != -1){
				VCIBrandSelection vciBrand = new VCIBrandSelection();
				// The VCI's brand number is sent as the byte offset of the brand selection.
				vciBrand.setByteOffset(vci.brand);
				webClientManager.execute(getServiceOperationId(), vciBrand, this);
			} else {
				nodeResult = WorkflowResult.Failure;
				postHandler.post(this);
			}
		}
		
		/**
		 * Retrieves service operation identifier used by this node
		 * 
		 * @return Integer identifier of operation used for web service communications
		 */
		@Override
		public int getServiceOperationId() {
			return GetNewSerialNumberOperation.getId();
		}

		/**
		 * Notifies workflow of web service call status update
		 */
		@Override
		public void notify(ServiceOperationAdapter<?, ?> operationAdapter, boolean isFinalUpdate) {
			// status updates are not used
		}
		
		/**
		 * Notifies workflow of web service call results
		 */
		@Override
		public void notify(final ServiceOperationResult<?> operationResult, boolean isFinalUpdate) {
			// Only the final update is handled; earlier updates are ignored.
			if (isFinalUpdate)
            {				
				if (operationResult.getResultState() == ServiceOperationResult.ResultState.Completed) {
					VCISerialNumber serialNumberEntity = (VCISerialNumber)operationResult.getData();
					// Stored for WriteSerialToVciNode, the success node of this one.
					serialToWrite = serialNumberEntity.getSerialNumber();
                    nodeResult = WorkflowResult.Success;
                    postHandler.post(this);
				} else {
                    
                    Log.e("UScan", "Serial number retrieval failed.");
                    nodeResult = WorkflowResult.Failure;
                    postHandler.post(this);
                    
				}
            }
		}
	}
	
	/**
	 * Workflow node that writes new brand to vci
	 */
	private class WriteBrandToVciNode extends ConnectionDelegateWorkflowNode implements Runnable {
		
		@Override
		public void executeWork() {
			WorkflowResult workflowResult = WorkflowResult.Failure;
			
			connectionManager.addDelegate(this);
			// Writes the brand chosen in MakeBrandSelectionNode; a task that is not launched fails
			// the node at once.
			if (!connectionManager.runSetBrandOnActiveConnection(brandToWrite).isTaskLaunched()) {
				dispatchResultToDelegates(workflowResult);
			}
		}

		@Override
		public void setBrandComplete(boolean wasSuccessful) {
			if (wasSuccessful) {
				nodeResult = WorkflowResult.Success;
			} else {
				nodeResult = WorkflowResult.Failure;
			}
			
			postHandler.post(this);
		}

		@Override
		public void connectionClosed() {
			nodeResult = WorkflowResult.Failure;
			postHandler.post(this);
		}

		@Override
		public void run() {
			connectionManager.removeDelegate(this);
			super.run();
		}
		
		@Override
		public void validatePidsCompleteCustom(LeoException lastError) {
			
		}
	}	
	
	/**
	 * Workflow node that prompts user to make brand selection from available brands
	 */
	private class MakeBrandSelectionNode extends WorkflowNode {
		
		@Override
		public void executeWork() {
			Intent brandSelectionActivityIntent = new Intent(activityBase, SelectBrandActivity.class);
			// The result comes back through the activity to handleActivityResultForBrand, which
			// calls onBrandSelection; this node dispatches nothing itself.
			activityBase.startActivityForResult(brandSelectionActivityIntent, activityRequestCode);
		}

		public void onBrandSelection(int requestCode) {
			// A result code of -1 fails the node; any other value, such as 3, becomes brandToWrite
			// = 3 and leads to WriteBrandToVciNode.
			if (requestCode != -1) {
				brandToWrite = requestCode;
				dispatchResultToDelegates(WorkflowResult.Success);
			} else {
				dispatchResultToDelegates(WorkflowResult.Failure);
			}
		}
	}
	
	/**
	 * Workflow node responsible for obtaining the list of available brands
	 */
	private class GetBrandsNode extends ServiceDelegateWorkflowNode {
		/**
		 * Initiates available brands retrieval
		 */
		@Override
		public void executeWork() {
			
			// When the selected brand is not USCAN, no web call is made and the selection screen
			// is reached with an empty brand array.
			if(AppConstants.SELECTEDBRAND != Brand.USCAN) {
				Log.d("RebrandDebug", "in GetBrandNode executeWrk setting dummy brand list");
				availableBrands = new VCIBrand[0];
				dispatchResultToDelegates(WorkflowResult.Success);
			}
			else {
				webClientManager.execute(getServiceOperationId(), new Empty(), this);				
			}
			
		}

		/**
		 * Notifies workflow of web service call results
		 */
		@Override
		public void notify(ServiceOperationResult<?> operationResult) {
			
			if (operationResult.getResultState() == ServiceOperationResult.ResultState.Completed) {
				BrandList brands = (BrandList)operationResult.getData();
				// The fetched brands are kept for callers of getAvailableBrands.
				availableBrands = brands.getBrands();
				dispatchResultToDelegates(WorkflowResult.Success);
			} else {
				Log.e("UScan", "Brand retrieval failed.");
				dispatchResultToDelegates(WorkflowResult.Failure);
			}			
		}

		@Override
		public int getServiceOperationId() {
			return GetActiveBrandListOperation.getId();
		}
	}
	
	/**
	 * Workflow node that checks if has valid serial number
	 */
	private class HasValidSerialNode extends WorkflowNode {

		@Override
		public void executeWork() {
			UScanDevice vci = connectionManager.getActiveDevice();
			// With no active device or no serial, the node reports Success, which has no next
			// node.
			if (vci != null && vci.serialNum != null){
				// The string "-1", in any case, marks a missing serial and sends the workflow to
				// GetNewSerialNumberNode.
				if (vci.serialNum.equalsIgnoreCase("-1")){
					dispatchResultToDelegates(WorkflowResult.Failure);
				}
				else {
					dispatchResultToDelegates(WorkflowResult.Success);
				}				
			}
			else {
				dispatchResultToDelegates(WorkflowResult.Success);
			}				
		}
	}
	
	/**
	 * Workflow node that checks if valid brand exists
	 */
	private class HasValidBrandNode extends WorkflowNode {

		@Override
		public void executeWork() {
			UScanDevice vci = connectionManager.getActiveDevice();
			// A brand of -1 fails the check and routes to GetBrandsNode.
			if (vci.brand != -1){
				dispatchResultToDelegates(WorkflowResult.Success);
			}
			else {
				dispatchResultToDelegates(WorkflowResult.Failure);
			}				
		}
	}	
	
	/**
	 * Workflow node that checks if has network access
	 */
	private class HasNetworkAccessNode extends WorkflowNode {

		@Override
		public void executeWork() {
			// A Failure here has no next node set, so no brand or serial work is started without
			// connectivity.
			if (webClientManager.hasNetworkConnectivity()) {
				dispatchResultToDelegates(WorkflowResult.Success);
			} else {
				dispatchResultToDelegates(WorkflowResult.Failure);
			}
		}
	}
}
