package Paytm;

class ConnectionCheckActivityFlow {

    /**
    *
    * @param requestId  type string
    * @param debugMode  type int
    * @return          RequestData in string format type JSON
    */
    String process(String requestId, int debugMode) {
        try {
            Payments.sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss")+" : process() :: method just called"+"\n");
            //1. RequestData
            String ReqData= RequestData(requestId);

            //2  Return request data, or an empty string if none was produced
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
     * @param requestId			unique ID for request and response
     * @return					RequestData type : JSON
     */
    private String RequestData(String requestId) {

        //Preparing ConnectionCheckRequest Data
        ConnectionCheckRequest request= new ConnectionCheckRequest(Constants.Command.connection_check, requestId);

        //Converting ConnectionCheckRequest to string
        String requestData=ActivityFlowsCommonMethods.ConvertToJson(request);

        //Log here.
        Payments.sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss")+" : RequestData(): "+requestData+"\n");

        return requestData;

    }
}
