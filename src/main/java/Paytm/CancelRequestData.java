package Paytm;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Request data for a Cancel
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
class CancelRequestData {

    /**
     * Identifies the merchant
     */
    public String merchantId;
    /**
     * Merchant's order number
     */
    public String orderId;

    CancelRequestData(String MerchantId, String OrderId)
    {
        merchantId = MerchantId;
        orderId = OrderId;
    }
}
