/*
 * Buys a product through Google Play and then reports the purchase to the web service.
 * generateNodes chains four nodes through their success links: the billing helper check, a
 * purchase sync, the Google purchase, and the service report. Fields filled in by one node are
 * read by a later one. pendingTransactionPayload is set before the purchase launches and checked
 * in its callback, and resultPurchasedProductRecord is set by the purchase callback and sent by
 * the report node. The hosting activity must pass its activity results to
 * handleActivityResultForPurchase.
 */
package com.belralix.uscan.control.manager.product;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;
import com.belralix.uscan.control.manager.ProductManager;
import com.belralix.uscan.control.manager.workflow.ServiceDelegateWorkflowNode;
import com.belralix.uscan.control.manager.workflow.Workflow;
import com.belralix.uscan.control.manager.workflow.WorkflowDelegate;
import com.belralix.uscan.control.manager.workflow.WorkflowNode;
import com.belralix.uscan.control.manager.workflow.WorkflowResult;
import com.belralix.uscan.control.storage.DeviceStore;
import com.belralix.uscan.control.webclient.ServiceOperationResult;
import com.belralix.uscan.control.webclient.entity.AppStorePurchase;
import com.belralix.uscan.control.webclient.entity.User;
import com.belralix.uscan.control.webclient.serviceoperation.PurchaseProductOperation;
import com.belralix.uscan.model.ProductCatalog;
import com.belralix.uscan.model.ProductDescription;
import com.belralix.uscan.model.ProductRecord;
import com.belralix.uscan.util.ProductWorkflowUtils;
import com.belralix.vcicomm.entities.UScanDevice;

/**
 * Workflow to handle the process of purchasing a product from Google and
 * reporting that product to the web service.
 */
public class PurchaseProductWorkflow extends WebClientProductWorkflow {

    protected String appKey;

    /**
     * Built just before the purchase launches and compared, ignoring case, with e() of the
     * returned Purchase to accept it.
     */
    protected String pendingTransactionPayload;

    protected Activity launchingActivity;

    protected ProductDescription purchaseRequestDescription;

    protected String permanentVehicleIdFlag;

    protected String vehicleDisplayString;

    /**
     * Request code the billing helper uses when it starts the purchase activity. The result for
     * that code is routed back through handleActivityResultForPurchase.
     */
    protected int activityRequestCode;

    protected DeviceStore deviceStore;

    protected ProductManager productManager;

    /**
     * Written by ProcessPurchaseNode on success and read by SaveProductToServiceNode, which
     * therefore must run after it.
     */
    protected ProductRecord resultPurchasedProductRecord;

    public PurchaseProductWorkflow(Activity launchingActivity, ProductCatalog productCatalog,
            ProductDescription purchaseRequestDescription, String permanentVehicleIdFlag,
            String vehicleDisplayString, int activityRequestCode) {
        super(launchingActivity, productCatalog);

        deviceStore = DeviceStore.getDeviceStore(launchingActivity);
        this.launchingActivity = launchingActivity;
        this.purchaseRequestDescription = purchaseRequestDescription;
        this.permanentVehicleIdFlag = permanentVehicleIdFlag;
        this.vehicleDisplayString = vehicleDisplayString;
        this.activityRequestCode = activityRequestCode;
        this.pendingTransactionPayload = null;

    }

    @Override
    public void dispose() {
        super.dispose();

        launchingActivity = null;
        purchaseRequestDescription = null;
        permanentVehicleIdFlag = null;
        vehicleDisplayString = null;
        pendingTransactionPayload = null;
    }

    /**
     * Only success links are set, in this order: billing helper, purchase sync, Google purchase,
     * service report.
     */
    @Override
    protected void generateNodes() {
        productManager = ProductManager.getManager(applicationContext);

        WorkflowNode ensureBillingHelperNode = productManager.new EnsureBillingHelperNode();
        WorkflowNode syncPurchasesNode = new SyncPurchasesNode();
        WorkflowNode processPurchaseNode = new ProcessPurchaseNode();
        WorkflowNode saveProductToServiceNode = new SaveProductToServiceNode();

        ensureBillingHelperNode.setSuccessNode(syncPurchasesNode);
        syncPurchasesNode.setSuccessNode(processPurchaseNode);
        processPurchaseNode.setSuccessNode(saveProductToServiceNode);

        startNode = ensureBillingHelperNode;
    }

    /**
     * Pass the result from StartActivityForResult to the Billing Helper
     * 
     * @param requestCode
     * @param resultCode
     * @param data
     * @return boolean indicating whether the result was actually handled by the
     *         Billing Helper
     */
    public boolean handleActivityResultForPurchase(int requestCode, int resultCode, Intent data) {
        // productManager is assigned only in generateNodes, so this method relies on that having
        // run first.
        IabHelper billingHelper = productManager.getBillingHelper();
        // A null Intent returns false without asking the billing helper.
        if (billingHelper != null && data != null) {
            return billingHelper.a(requestCode, resultCode, data);
        }

        return false;
    }

    protected class SyncPurchasesNode extends WorkflowNode implements WorkflowDelegate {
        private SyncPurchasesWorkflow syncProductsWorkflow;

        @Override
        public void executeWork() {

            // The sync workflow is nulled after each result, so in practice a new one is built
            // every time this node runs.
            if (syncProductsWorkflow == null) {
                syncProductsWorkflow = new SyncPurchasesWorkflow(applicationContext, productCatalog);
            }

            syncProductsWorkflow.addDelegate(this);
            syncProductsWorkflow.beginWorkflow();
        }

        @Override
        public void processWorkflowResult(WorkflowResult result, Workflow workflow) {
            // The node detaches from the sync workflow and disposes it before dispatching, so a
            // later run starts from a fresh workflow.
            syncProductsWorkflow.removeDelegate(this);
            syncProductsWorkflow.dispose();
            syncProductsWorkflow = null;

            if (result == WorkflowResult.Success) {
                // A product already in the catalog gives Failure rather than Success. The Google
                // purchase step is not reached, and no second charge is made for a product the
                // user owns.
                boolean existingPurchases = productCatalog.hasProductBeenPurchased(purchaseRequestDescription.getGoogleID());

                if (existingPurchases == false) {
                    dispatchResultToDelegates(WorkflowResult.Success);
                } else {
                    // still a failure if the product has already been purchased (no need
                    // to waste a Google purchase on an already-purchased product)
                    dispatchResultToDelegates(WorkflowResult.Failure);
                }
            } else {
                // Any sync result other than Success is reported as Error.
                dispatchResultToDelegates(WorkflowResult.Error);
            }
        }

    }

    protected class ProcessPurchaseNode extends WorkflowNode implements IabHelper.OnIabPurchaseFinishedListener {

        @Override
        public void executeWork() {

            // The last connected device is optional. With no stored address, or no stored device
            // for it, null is passed into the payload.
            String lastDeviceAddress = preferencesStore.getLastDeviceAddress();

            UScanDevice lastDevice = null;

            if (lastDeviceAddress != null) {
                lastDevice = deviceStore.getDeviceByAddress(lastDeviceAddress);
            }

            pendingTransactionPayload = ProductWorkflowUtils.getPurchasePayload(
                    purchaseRequestDescription, permanentVehicleIdFlag, vehicleDisplayString,
                    lastDevice);

            String googlePlayID = purchaseRequestDescription.getGoogleID();

            // Starts the Google purchase flow. The outcome comes back later in
            // onIabPurchaseFinished, after the activity result has been forwarded.
            productManager.getBillingHelper().a(launchingActivity,
                    googlePlayID, activityRequestCode, this, pendingTransactionPayload);

        }

        /**
         * The purchase counts only when result.c() is false and the returned payload matches the
         * one sent, ignoring case. Anything else dispatches Error.
         */
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            // If the purchase succeeded
            if ((result.c() == false)
                    && (purchase.e().equalsIgnoreCase(pendingTransactionPayload))) {

                // Add the Purchase to our catalog and return the ProductRecord
                // that this purchase represents
                resultPurchasedProductRecord = productCatalog.addPurchasedProduct(purchase);

                // If the catalog returns no record for the purchase, the result is Error even
                // though Google reported the purchase.
                if (resultPurchasedProductRecord != null) {
                    Log.i("UScan", "Purchased " + resultPurchasedProductRecord.getProductID()
                            + " in transaction " + resultPurchasedProductRecord.getTransactionID());

                    dispatchResultToDelegates(WorkflowResult.Success);
                } else {
                    dispatchResultToDelegates(WorkflowResult.Error);
                }
            } else {
                dispatchResultToDelegates(WorkflowResult.Error);
            }
        }
    }

    protected class SaveProductToServiceNode extends ServiceDelegateWorkflowNode {

        @Override
        public void executeWork() {
            // The purchase is sent with the product user ID currently held in preferences.
            AppStorePurchase purchase = ProductWorkflowUtils.convertPurchaseModelToEntity(
                    resultPurchasedProductRecord, preferencesStore.getProductUserId());

            webClientManager.execute(getServiceOperationId(), purchase, this);
        }

        @Override
        public int getServiceOperationId() {
            return PurchaseProductOperation.getId();
        }

        @Override
        public void notify(ServiceOperationResult<?> result) {
            // On Completed, the user ID returned by the service overwrites the stored one.
            if (result.getResultState() == ServiceOperationResult.ResultState.Completed) {
                User returnedUser = (User) result.getData();
                String productUserId = returnedUser.getUserId();

                preferencesStore.setProductUserId(productUserId);

                dispatchResultToDelegates(WorkflowResult.Success);
            } else {
                // The notification failed. Schedule an alarm to retry later.
                SyncPurchasesAlarmHandler.scheduleSyncPurchasesAlarm(applicationContext);

                // And dispatch as a successful purchase.
                Log.e("UScan", "Product purchase notification to corporate failed. Scheduling for later.");
                // Both branches report Success because the Google purchase already went through. A
                // failed report only schedules the alarm-driven sync to retry later.
                dispatchResultToDelegates(WorkflowResult.Success);
            }
        }
    }
}
