package Paytm;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Request data for a Void
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
class VoidRequestData {

    /**
     * Identifies the merchant
     */
    public String merchantId;
    /**
     * Merchant's order number
     */
    public String orderId;

    VoidRequestData(String MerchantId, String OrderId)
    {
        merchantId = MerchantId;
        orderId = OrderId;
    }
}
