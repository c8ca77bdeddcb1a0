package Paytm;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Request data for a PrintReceipt
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
class PrintReceiptRequestData {

    /**
     * Identifies the merchant
     */
    public String merchantId;
    /**
     * Merchant's order number
     */
    public String orderId;

    PrintReceiptRequestData(String MerchantId, String OrderId)
    {
        merchantId = MerchantId;
        orderId = OrderId;
    }
}
