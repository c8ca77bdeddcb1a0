package Paytm;

@SuppressWarnings("ucd")
interface IPayments {

    /**
     *
     * @param portName        type string
     * @param baudRate        type int
     * @param parity          type int
     * @param dataBits        type int
     * @param stopBits        type int
     * @param debugMode       type int
     * @param merchantId      type string
     * @param orderId         type string
     * @param paymentMode     type string
     * @param amount          type string
     * @param subWalletInfo   type string JSON
     * @param extendInfo      type string JSON
     * @param printInfo       type string JSON
     * @param gstInformation  type string JSON
     * @return String         Response type JSON
     *
     */
         String Sale(String portName, int baudRate, int parity, int dataBits, int stopBits, int debugMode,
             String merchantId , String orderId, String paymentMode, String amount,
             String subWalletInfo , String extendInfo, String printInfo , String gstInformation);

    /**
     *
     * @param portName   type string
     * @param baudRate   type int
     * @param parity     type int
     * @param dataBits   type int
     * @param stopBits   type int
     * @param debugMode  type int
     * @param merchantId type string
     * @param orderId    type string
     * @return           Response in string format type JSON
     */
         String Void(String portName, int baudRate, int parity, int dataBits, int stopBits, int debugMode,
             String merchantId, String orderId);

    /**
     *
     * @param portName   type string
     * @param baudRate   type int
     * @param parity     type int
     * @param dataBits   type int
     * @param stopBits   type int
     * @param debugMode  type int
     * @param merchantId type string
     * @param orderId    type string
     * @return           Response in string format type JSON
     */
         String Cancel(String portName, int baudRate, int parity, int dataBits, int stopBits, int debugMode,
             String merchantId, String orderId);

    /**
     *
     * @param portName   type string
     * @param baudRate   type int
     * @param parity     type int
     * @param dataBits   type int
     * @param stopBits   type int
     * @param debugMode  type int
     * @param merchantId type string
     * @param orderId    type string
     * @return           Response in string format type JSON
     */
         String Status(String portName, int baudRate, int parity, int dataBits, int stopBits, int debugMode,
             String merchantId, String orderId);

    /**
     *
     *  @param portName       type string
     *  @param baudRate       type int
     *  @param parity         type int
     *  @param dataBits       type int
     *  @param stopBits       type int
     *  @param debugMode      type int
     *  @return  String       Response type JSON
     */
   String ConnectionCheck(String portName, int baudRate, int parity, int dataBits, int stopBits, int debugMode);

    /**
     *
     * @param portName        type string
     * @param baudRate        type int
     * @param parity          type int
     * @param dataBits        type int
     * @param stopBits        type int
     * @param debugMode       type int
     * @param merchantId      type string
     * @param orderId         type string
     * @return String         Response type JSON
     */
          String PrintReceipt(String portName, int baudRate, int parity, int dataBits, int stopBits, int debugMode,
             String merchantId, String orderId);

}
