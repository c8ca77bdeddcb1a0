package Paytm;

class PrintReceiptActivityFlow
{

    PrintReceiptRequestData printReqData = null;

    /**
     * @param merchantId      type string
     * @param orderId         type string
     * @param requestId       type string
     * @param debugMode       type int
     * @return                RequestData in string format type JSON
     */
    String process(String merchantId, String orderId , String requestId , int debugMode) {
        try {
            Payments.sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss")+" : process() :: method just called"+"\n");

            //1. Preparing PrintReceiptRequestData WRT params Passed
            printReqData = new PrintReceiptRequestData(merchantId,orderId);

            //2  Convert printReqData Object into JSON String
            String JsonReqData=ActivityFlowsCommonMethods.ConvertToJson(printReqData);

            //3  Compute checksum on printReceiptRequestData
            String reqdataCheckSum=ActivityFlowsCommonMethods.ComputeSHA256(JsonReqData);

            //4  Appending requestid & checksum to printReceiptRequestData
            String ReqData= RequestData(printReqData,reqdataCheckSum,requestId);

            //5  Return request data, or an empty string if none was produced
            if (ReqData == null)
            {
                return "";
            }
            else
            {
                return ReqData;
            }
        } finally{
            //log here
            Payments.addLog("process",Payments.sb.toString(),debugMode);
        }
    }
    /**
     *
     * @param reqData			Generated RequestData
     * @param reqDataCheckSum	checksum calculated for request data
     * @param requestId			unique ID for request and response
     * @return					RequestData with Checksum type : JSON
     */
    private String RequestData(PrintReceiptRequestData reqData, String reqDataCheckSum, String requestId) {

        //Preparing printReceiptRequestData
        PrintReceiptRequest request= new PrintReceiptRequest(Constants.Command.print_receipt,
                reqData, reqDataCheckSum,requestId);

        //Converting printReceiptRequestData Object to String
        String requestData=ActivityFlowsCommonMethods.ConvertToJson(request);

        //Log here.
        Payments.sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss")
                +" : RequestData(): "+requestData+"\n");
        return requestData;
    }
}
