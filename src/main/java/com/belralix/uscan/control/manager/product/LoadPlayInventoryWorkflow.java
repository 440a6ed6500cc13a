/*
 * Loads Google Play inventory for the catalog's products and stores it on the ProductCatalog. The
 * workflow runs ProductManager's EnsureBillingHelperNode first, then QueryInventoryNode on
 * success. That node asks the billing helper about every Google product ID in the manifest and
 * dispatches Success or Error from the callback.
 */
package com.belralix.uscan.control.manager.product;

import android.content.Context;
import android.util.Log;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.belralix.uscan.control.manager.ProductManager;
import com.belralix.uscan.control.manager.workflow.Workflow;
import com.belralix.uscan.control.manager.workflow.WorkflowNode;
import com.belralix.uscan.control.manager.workflow.WorkflowResult;
import com.belralix.uscan.model.ProductCatalog;

import java.util.List;

/**
 * Workflow to load product inventory information from Google Play.
 */
public class LoadPlayInventoryWorkflow extends Workflow {
    private ProductCatalog productCatalog;

    private ProductManager productManager;

    public LoadPlayInventoryWorkflow(Context applicationContext, ProductCatalog productCatalog) {
        super(applicationContext);

        this.productCatalog = productCatalog;
    }

    @Override
    public void dispose() {
        super.dispose();

        // Only the catalog reference is cleared here. productManager keeps its value.
        productCatalog = null;
    }

    @Override
    protected void generateNodes() {
        // productManager is assigned here because QueryInventoryNode reads its billing helper when
        // it runs.
        productManager = ProductManager.getManager(applicationContext);

        startNode = productManager.new EnsureBillingHelperNode();
        startNode.setSuccessNode(new QueryInventoryNode());
    }

    private class QueryInventoryNode extends WorkflowNode implements
            IabHelper.QueryInventoryFinishedListener {

        @Override
        public void executeWork() {
            List<String> skuList = productCatalog.getProductManifest().getAllGoogleProductIds();

            // This node is passed as the listener, so the answer arrives in
            // onQueryInventoryFinished rather than being returned.
            productManager.getBillingHelper().a(true, skuList, this);
        }

        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // The result starts as Error, and the catalog is only updated when result.b() is true.
            WorkflowResult workflowResult = WorkflowResult.Error;

            // Did the query succeed?
            if (result.b()) {
                workflowResult = WorkflowResult.Success;
                productCatalog.setGooglePlayInventory(inventory);
            } else {
                Log.e("UScan", "Billing inventory query failed.");
            }

            dispatchResultToDelegates(workflowResult);
        }

    }

}
