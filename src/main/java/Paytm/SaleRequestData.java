package Paytm;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Request data for a Sale
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
class SaleRequestData {

    /**
     * Identifies the merchant
     */
    public String merchantId;
    /**
     * Merchant's order number
     */
    public String orderId;
    /**
     * Specify the payment mode in which payment is being made
     */
    public String paymentMode;
    /**
     * Amount of the sale
     */
    public String amount;
    /**
     * JSON data
     */
    public String subWalletInfo;
    /**
     * JSON data
     */
    public String extendInfo;

    /**
     * JSON data
     */
    public String printInfo;
    /**
     * JSON data
     */
    public String gstInformation;

    SaleRequestData(String MerchantId, String OrderId,String PaymentMode,String Amount, String SubWalletInfo,
                    String extendInfo,String printInfo,String gstInformation)
    {

        merchantId = MerchantId;
        orderId = OrderId;
        paymentMode = PaymentMode;
        amount = Amount;

        if (SubWalletInfo != null && !SubWalletInfo.isEmpty())
        {
            subWalletInfo = SubWalletInfo;
        }

        if (extendInfo != null && !extendInfo.isEmpty())
        {
            this.extendInfo = extendInfo;
        }

        if (printInfo != null && !printInfo.isEmpty())
        {
            this.printInfo = printInfo;
        }

        if (gstInformation != null && !gstInformation.isEmpty())
        {
            this.gstInformation = gstInformation;
        }
    }

    /**
     * @return the merchantId
     */
    public String getMerchantId() {
        return merchantId;
    }

    /**
     * @param merchantId the merchantId to set
     */
    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    /**
     * @return the orderId
     */
    public String getOrderId() {
        return orderId;
    }

    /**
     * @param orderId the orderId to set
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * @return the paymentMode
     */
    public String getPaymentMode() {
        return paymentMode;
    }

    /**
     * @param paymentMode the paymentMode to set
     */
    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    /**
     * @return the amount
     */
    public String getAmount() {
        return amount;
    }

    /**
     * @param amount the amount to set
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * @return the subWalletInfo
     */
    public String getSubWalletInfo() {
        return subWalletInfo;
    }

    public String getExtendInfo() {
        return extendInfo;
    }


    public String getPrintInfo() {
        return printInfo;
    }


    public String getGstInformation() {
        return gstInformation;
    }

}
