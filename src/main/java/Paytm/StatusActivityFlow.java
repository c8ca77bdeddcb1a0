package Paytm;

class StatusActivityFlow {

    StatusRequestData statusData = null;

    /**
     *
     * @param merchantId  type string
     * @param orderId    type string
     * @param requestId  type string
     * @param debugMode  type int
     * @return           RequestData in string format type JSON
     */
    String process(String merchantId, String orderId , String requestId , int debugMode) {
        try {
            Payments.sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss")+" : process() :: method just called"+"\n");

            //1. Preparing StatusRequestData WRT params Passed
            statusData = new StatusRequestData(merchantId,orderId);

            //2  Convert statusData Object into JSON String
            String JsonReqData=ActivityFlowsCommonMethods.ConvertToJson(statusData);

            //3  Compute checksum on statusRequestData
            String reqdataCheckSum=ActivityFlowsCommonMethods.ComputeSHA256(JsonReqData);

            //4  Appending requestid & checksum to statusRequestData
            String ReqData= RequestData(statusData,reqdataCheckSum,requestId);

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
    private String RequestData(StatusRequestData reqData, String reqDataCheckSum, String requestId) {

        //Preparing StatusRequest Data
        StatusRequest request= new StatusRequest(Constants.Command.status_query, reqData, reqDataCheckSum,requestId);

        //Converting StatusRequest Object to String
        String requestData=ActivityFlowsCommonMethods.ConvertToJson(request);

        //Log here.
        Payments.sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss")
                +" : RequestData(): "+requestData+"\n");
        return requestData;
    }
}
