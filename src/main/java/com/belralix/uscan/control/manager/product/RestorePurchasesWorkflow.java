/*
 * Reports locally known purchases that the web service has not yet received, then runs
 * GetServiceProductsForUserNode. FindUnreportedPurchasesNode fills unreportedProducts and
 * dispatches Failure when there is nothing to report. ReportProductsNode then works through that
 * shared list one service call at a time. It re-enters executeWork from each completed callback
 * until the list is empty.
 */
package com.belralix.uscan.control.manager.product;

import android.content.Context;
import android.util.Log;

import com.belralix.uscan.control.manager.workflow.ServiceDelegateWorkflowNode;
import com.belralix.uscan.control.manager.workflow.WorkflowNode;
import com.belralix.uscan.control.manager.workflow.WorkflowResult;
import com.belralix.uscan.control.webclient.ServiceOperationResult;
import com.belralix.uscan.control.webclient.entity.AppStorePurchase;
import com.belralix.uscan.control.webclient.entity.User;
import com.belralix.uscan.control.webclient.serviceoperation.PurchaseProductOperation;
import com.belralix.uscan.model.ProductCatalog;
import com.belralix.uscan.model.ProductRecord;
import com.belralix.uscan.util.ProductWorkflowUtils;

import java.util.List;

/**
 * Workflow that reports purchases not yet reported to the web service, then
 * fetches the service products for the user.
 */
public class RestorePurchasesWorkflow extends WebClientProductWorkflow {

    /**
     * Filled by FindUnreportedPurchasesNode and emptied one record per call by ReportProductsNode.
     */
    protected List<ProductRecord> unreportedProducts;

    public RestorePurchasesWorkflow(Context applicationContext, ProductCatalog productCatalog) {
        super(applicationContext, productCatalog);
    }

    @Override
    protected void generateNodes() {
        WorkflowNode findUnreportedPurchasesNode = new FindUnreportedPurchasesNode();
        WorkflowNode reportProductsNode = new ReportProductsNode();
        WorkflowNode getServiceProductsForUserNode = new GetServiceProductsForUserNode();

        findUnreportedPurchasesNode.setSuccessNode(reportProductsNode);
        reportProductsNode.setSuccessNode(getServiceProductsForUserNode);

        startNode = findUnreportedPurchasesNode;
    }

    protected class FindUnreportedPurchasesNode extends WorkflowNode {

        @Override
        public void executeWork() {

            // A null or empty list gives Failure, so nothing is reported.
            unreportedProducts = productCatalog.getUnreportedProducts();

            if ((unreportedProducts != null) && (unreportedProducts.size() > 0)) {
                dispatchResultToDelegates(WorkflowResult.Success);
            } else {
                dispatchResultToDelegates(WorkflowResult.Failure);
            }

        }
    }

    protected class ReportProductsNode extends ServiceDelegateWorkflowNode {

        @Override
        public void executeWork() {
            // The list shrinks by one with each completed report. With three records, successive
            // calls remove indexes 2, 1 and 0, and the fourth call sees 0 and dispatches Success.
            int unreportedCount = unreportedProducts.size();

            // Am I finished with all reports?
            if (unreportedCount == 0) {
                dispatchResultToDelegates(WorkflowResult.Success);
            } else {
                // Records are removed from the end before each request, so the list never has to
                // shift its elements.
                ProductRecord purchase = unreportedProducts.remove(unreportedCount - 1);
                AppStorePurchase purchaseEntity = ProductWorkflowUtils
                        .convertPurchaseModelToEntity(purchase,
                                preferencesStore.getProductUserId());

                webClientManager.execute(getServiceOperationId(), purchaseEntity, this);
            }
        }

        @Override
        public int getServiceOperationId() {
            return PurchaseProductOperation.getId();
        }

        @Override
        public void notify(ServiceOperationResult<?> result) {
            if (result.getResultState() == ServiceOperationResult.ResultState.Completed) {
                // Unlike the purchase workflow, this keeps an existing user ID and only stores the
                // returned one when none is saved yet.
                if (preferencesStore.getProductUserId() == null) {
                    User returnedUser = (User) result.getData();
                    String productUserId = returnedUser.getUserId();

                    preferencesStore.setProductUserId(productUserId);
                }

                executeWork(); // go back for the next one
            } else {
                Log.e("UScan", "Product purchase notification failed.");

                // The first failed report stops the loop with Error, and the remaining records are
                // not sent.
                dispatchResultToDelegates(WorkflowResult.Error);
            }
        }

    }

}
