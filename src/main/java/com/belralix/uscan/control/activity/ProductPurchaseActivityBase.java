/*
 * Base activity for screens that buy products through ProductManager. requestPurchaseProduct shows
 * a progress dialog, marks a request as outstanding and hands off to the manager. The result comes
 * back through wasActivityResultHandled and then productPurchaseAttemptComplete, which clears the
 * flag, closes the dialog and shows a success or failure message. The activity is registered as a
 * manager delegate only between onResume and onPause.
 */
package com.belralix.uscan.control.activity;

import android.content.Intent;
import android.os.Bundle;

import com.belralix.uscan.R;
import com.belralix.uscan.control.manager.ProductManager;
import com.belralix.uscan.control.manager.ProductManagerDelegate;
import com.belralix.uscan.model.ProductDescription;

public class ProductPurchaseActivityBase extends RebrandVciActivityBase implements
        ProductManagerDelegate {
    private ProductManager productManager;
    
    /**
     * Set when this activity starts a purchase; completion callbacks that arrive while it is false
     * are ignored.
     */
    private boolean isPurchaseRequestOutstanding;
    
    private final static int PRODUCT_PURCHASE_RESULT_CODE = 3;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.isFinishing() == false) {
            productManager = ProductManager.getManager(this);
            
            isPurchaseRequestOutstanding = false;
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        
        productManager.removeDelegate(this);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        productManager.addDelegate(this);
    }
    
    public void requestPurchaseProduct(ProductDescription product, String email, String promoCode) {
        // The check keeps a second progress dialog from being stacked on one that is already open.
        if (isProgressDialogOpen == false) {
            openProgressDialog();
        }
        
        isPurchaseRequestOutstanding = true;
        productManager.requestPurchaseProduct(this, product, email, promoCode, PRODUCT_PURCHASE_RESULT_CODE);
    }
    
    /**
     * ProductManagerDelegate
     */
    @Override
    public void productsUpdated() {
    	
    }
    
    /**
     * ProductManagerDelegate
     */
    @Override
    public void productPurchaseAttemptComplete(boolean succeeded) {
        if (isPurchaseRequestOutstanding == true) {
            isPurchaseRequestOutstanding = false;
            
            if (isProgressDialogOpen == true) {
                closeProgressDialog();
            }
            
            if (succeeded == true) {
                showSingleButtonDialog(
                        R.string.SID_MSG_PURCHASE_SUCCESS, null, null);
            } else {
                showSingleButtonDialog(
                        R.string.SID_MSG_PURCHASE_FAILURE, null, null);
            }
        }
    }
    
    @Override
    protected boolean wasActivityResultHandled(int requestCode, int resultCode, Intent intent) {
        boolean isHandled = super.wasActivityResultHandled(requestCode, resultCode, intent);
        if (!isHandled) {
        	// Superclass handlers see the result first, and only a request they do not claim is
        	// passed to the purchase handler.
        	isHandled = productManager.handleActivityResultForPurchase(requestCode, resultCode, intent);
        }
        return isHandled;
    }
    /**
     * Opens the progress dialog and marks a request outstanding without calling the manager, so
     * the next productPurchaseAttemptComplete closes the dialog and shows its outcome.
     */
    public void freeProductPurchaseDialog() {
        if (isProgressDialogOpen == false) {
            openProgressDialog();
        }
        isPurchaseRequestOutstanding = true;
    }
}
