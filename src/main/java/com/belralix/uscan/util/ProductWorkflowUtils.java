package com.belralix.uscan.util;

import android.util.Log;

import com.android.vending.billing.util.Purchase;
import com.belralix.uscan.control.webclient.entity.AppStorePurchase;
import com.belralix.uscan.control.webclient.entity.Product;
import com.belralix.uscan.model.ProductDescription;
import com.belralix.uscan.model.ProductRecord;
import com.belralix.vcicomm.entities.UScanDevice;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Resource class detailing various helper methods and values used in the storing of transaction data by the app.
 *
 *
 */
public final class ProductWorkflowUtils
{
    /**
     * The date format template used for purchase dates.
     */
    public static final String PURCHASE_DATE_FORMAT = "MM/dd/yyyy";

    /**
     * The designated store that this app is utilizing.
     */
    public static final String STORE_DESIGNATION = "Google";

    /**
     * The vehicle ID for a product purchase designated to all vehicles.
     */
    public static final String ALL_VEHICLE_PURCHASE_ID = "ALL";

    /**
     * Designates the delimiter used for recording purchase data in the developer payload.
     */
    public static final String PAYLOAD_DELIMITER = ":";

    /**
     * Designates the default price when price information is missing.
     */
    public static final String INVALID_PRICE = "0.0";

    /**
     * Utility method to convert pertinent information in the ProductRecord to an AppStorePurchase
     * object.
     *
     * @param model Purchase model information.
     * @param userID User id.
     *
     * @return Generated entity object aligned with the ProductRecord model object.
     */
    public static AppStorePurchase convertPurchaseModelToEntity(ProductRecord model, String userID)
    {
        AppStorePurchase entity = new AppStorePurchase();
        entity.setUserID(userID);
        entity.setProductID(model.getProductID());
        entity.setTransactionID(model.getTransactionID());
        entity.setTransactionData(model.getTransactionID());
        entity.setPrice(model.getPrice());
        entity.setPriceLocale(model.getPriceLocale());
        entity.setStore(STORE_DESIGNATION);
        entity.setVehicleID(model.getVehicleID());
        entity.setPurchasedAt(model.getPurchaseDate());
        entity.setVCISerial(model.getVciSerial());
        entity.setVCIBrandByteOffset(model.getVciBrandByteOffset());

        // getVehicleID must be non-null. A match on "ALL", in any case, leaves the vehicle name
        // unset.
        if (!model.getVehicleID().equalsIgnoreCase(ALL_VEHICLE_PURCHASE_ID))
        {
            entity.setVehicleName(model.getVehicleDisplayMakeModel());
        }

        return entity;
    }

    /**
     * Creates the string payload to be sent as part of the transaction records.
     *
     * @param productDescription The description of the product being purchased.
     * @param vehicleID The local ID of the vehicle being acted on.
     * @param vehicleMakeModelDisplay The display string information for the vehicle (Hyundai Sonata).
     * @param vciDevice The vci being used for this transaction.
     *
     * @return String containing the data for the developer payload.
     */
    public static String getPurchasePayload(ProductDescription productDescription, String vehicleID,
                                            String vehicleMakeModelDisplay, UScanDevice vciDevice)
    {
        // Layout is millis:productID:vehicleID:makeModel:cost, plus optional :serial:brand.
        // buildRecordFromGooglePurchase splits on the same delimiter, so no field may contain ":"
        // or later fields shift.
        StringBuilder purchasePayload = new StringBuilder();

        // Date stamp
        purchasePayload.append(new Date().getTime());
        purchasePayload.append(PAYLOAD_DELIMITER);

        // Product Details
        purchasePayload.append(productDescription.getProductID());
        purchasePayload.append(PAYLOAD_DELIMITER);
        purchasePayload.append(vehicleID);
        purchasePayload.append(PAYLOAD_DELIMITER);
        purchasePayload.append(vehicleMakeModelDisplay);
        purchasePayload.append(PAYLOAD_DELIMITER);
        purchasePayload.append(productDescription.getCost());

        // Write device details if they are correctly defined.  Otherwise, ignore this portion of the string.
        if ((vciDevice != null) &&
            (vciDevice.serialNum != null) &&
            (vciDevice.brand != -1))
        {
            purchasePayload.append(PAYLOAD_DELIMITER);
            purchasePayload.append(vciDevice.serialNum);
            purchasePayload.append(PAYLOAD_DELIMITER);
            purchasePayload.append(vciDevice.brand);
        }
        
        return purchasePayload.toString();
    }

    /**
     * Utility method to convert information passed back by GooglePlay into a model record that's useful for
     * this app.
     *
     * @param googleData Transaction data returned after the Google Billing service returned a new purchase.
     */
    public static ProductRecord buildRecordFromGooglePurchase(Purchase googleData)
    {
        ProductRecord retval = new ProductRecord();

        // Data retrieved from Google Purchase
        retval.setGoogleID(googleData.c());
        retval.setTransactionID(googleData.b());

        // String.split drops trailing empty strings, so an empty last field lowers the count
        // checked below.
        String[] payloadData = googleData.e().split(PAYLOAD_DELIMITER);

        // If the purchase store metadata is full, use it.
        if (payloadData.length >= 5)
        {

            // Timestamp - convert to the purchase date format.
            try
            {
                long epochMillis = Long.parseLong(payloadData[0]);
                retval.setPurchaseDate(getDateInProductFormat(new Date(epochMillis)));
            }
            catch (NumberFormatException ex)
            {
                // An unreadable timestamp falls back to the current date.
                retval.setPurchaseDate(ProductWorkflowUtils.getDateInProductFormat(new Date()));
            }

            // Remaining payload details.
            retval.setProductID(payloadData[1]);
            retval.setVehicleID(payloadData[2]);
            retval.setVehicleDisplayMakeModel(payloadData[3]);
            // The raw cost string is kept as the price locale, and only its parsed number becomes
            // the price.
            retval.setPriceLocale(payloadData[4]);
            retval.setPrice(getNumericPortionOfCost(payloadData[4]));
            
            // Exactly 5 or 6 fields leave serial and brand as ProductRecord initialises them.
            if (payloadData.length >= 7)
            {
            	retval.setVciSerial(payloadData[5]);
            	
            	try
            	{
            		retval.setVciBrandByteOffset(Integer.parseInt(payloadData[6]));
            	}
		        catch (NumberFormatException e)
		        {
		            // -1 matches the "undefined brand" value that getPurchasePayload checks for.
		            retval.setVciBrandByteOffset(-1);
		        }
            }
        }

        // Otherwise the payload data is incomplete and device details are left empty.
        else
        {
        	retval.setVciSerial( null );
            retval.setVciBrandByteOffset( -1 );
        }


        return retval;
    }

    /**
     * Utility method to convert a product reported by the service into a model record that's useful for
     * this app.
     *
     * @param serviceData Product data returned from a service call.
     */
    public static ProductRecord buildRecordFromServiceEntity(Product serviceData)
    {
        ProductRecord retval = new ProductRecord();

        // Data retrieved from the service entity
        retval.setProductID(serviceData.getProductID());
        retval.setGoogleID(serviceData.getGoogleID());
        retval.setVehicleID(serviceData.getVehicleID());
        retval.setVehicleDisplayMakeModel(serviceData.getVehicleName());
        retval.setPrice(serviceData.getCost());

        return retval;
    }

    /**
     * Formats a purchase date in the purchase date format.
     *
     * @param date Date to be formatted.
     *
     * @return String containing the formatted date.
     */
    public static String getDateInProductFormat(Date date)
    {
        // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
        // Locale.US keeps the output month/day/year with ASCII digits.
        SimpleDateFormat dateFormatter = new SimpleDateFormat(PURCHASE_DATE_FORMAT, Locale.US);
        return dateFormatter.format(date);
    }

    /**
     * Utility method to parse the prospective numeric string from a price.
     *
     * @param priceString Price string determined by the GoogleBiller.
     *
     * @return Numeric portion (generically).
     */
    public static String getNumericPortionOfCost(String priceString)
    {
        String retval;
        // Parses US currency text. "$1,234.50" gives "1234.5" and "$9.00" gives "9". Text without
        // the dollar prefix fails and yields "0.0".
        DecimalFormat numberFormat = (DecimalFormat) DecimalFormat.getCurrencyInstance(Locale.US);
        try
        {
            Number number = numberFormat.parse(priceString);
            retval = number.toString();
        }
        catch (ParseException e)
        {
            Log.e("UScan", "Unable to define purchased product price, reporting " + INVALID_PRICE + ".");
            retval = INVALID_PRICE;
        }

        return retval;
    }
}
