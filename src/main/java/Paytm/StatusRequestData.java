package Paytm;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Request data for a Status query
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
class StatusRequestData {

    /**
     * Identifies the merchant
     */
    public String merchantId;
    /**
     * Merchant's order number
     */
    public String orderId;

    StatusRequestData(String MerchantId, String OrderId)
    {
        merchantId = MerchantId;
        orderId = OrderId;
    }
}
