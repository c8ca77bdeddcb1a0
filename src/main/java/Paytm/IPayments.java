package Paytm;

@SuppressWarnings("ucd")
interface IPayments {

    /**
     *
     * @param merchantId      type string
     * @param environment     type int
     * @param channel         type int
     * @param timeout         type int
     * @param retries         type int
     * @param debugMode       type int
     * @param orderId         type string
     * @param paymentMode     type string
     * @param amount          type string
     * @param subWalletInfo   type string JSON
     * @param requestId       type string
     * @param extendInfo      type string JSON
     * @param printInfo       type string JSON
     * @param gstInformation  type string JSON
     * @return String         Response type JSON
     *
     */
         String Sale(String merchantId, int environment, int channel, int timeout, int retries, int debugMode,
             String orderId , String paymentMode, String amount, String subWalletInfo,
             String requestId , String extendInfo, String printInfo , String gstInformation);

    /**
     *
     * @param merchantId  type string
     * @param environment  type int
     * @param channel    type int
     * @param timeout    type int
     * @param retries    type int
     * @param debugMode    type int
     * @param orderId    type string
     * @param requestId  type string
     * @return           Response in string format type JSON
     */
         String Void(String merchantId, int environment, int channel, int timeout, int retries, int debugMode,
             String orderId, String requestId);

    /**
     *
     * @param merchantId  type string
     * @param environment  type int
     * @param channel    type int
     * @param timeout    type int
     * @param retries    type int
     * @param debugMode    type int
     * @param orderId    type string
     * @param requestId  type string
     * @return           Response in string format type JSON
     */
         String Cancel(String merchantId, int environment, int channel, int timeout, int retries, int debugMode,
             String orderId, String requestId);

    /**
     *
     * @param merchantId  type string
     * @param environment  type int
     * @param channel    type int
     * @param timeout    type int
     * @param retries    type int
     * @param debugMode    type int
     * @param orderId    type string
     * @param requestId  type string
     * @return           Response in string format type JSON
     */
         String Status(String merchantId, int environment, int channel, int timeout, int retries, int debugMode,
             String orderId , String requestId);

    /**
     *
     *  @param requestId      type string
     *  @param environment    type int
     *  @param channel        type int
     *  @param timeout        type int
     *  @param retries        type int
     *  @param debugMode      type int
     *  @return  String       Response type JSON
     */
   String ConnectionCheck(String requestId, int environment, int channel, int timeout, int retries, int debugMode);

    /**
     *
     * @param merchantId      type string
     * @param environment     type int
     * @param channel         type int
     * @param timeout         type int
     * @param retries         type int
     * @param debugMode       type int
     * @param orderId         type string
     * @param requestId       type string
     * @return String         Response type JSON
     */
          String PrintReceipt(String merchantId, int environment, int channel, int timeout, int retries, int debugMode,
             String orderId , String requestId);

}
