package Paytm;

class SaleActivityFlow {

    SaleRequestData saleData = null;

    String process(String merchantId, String orderId, String paymentMode, String amount, String subWalletInfo,
                          String requestId , int debugMode , String extendInfo, String printInfo, String gstInformation)
    {
        try
        {
            Payments.sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss")+" : process() :: method just called"+"\n");

            //1. Preparing SaleRequestData WRT params Passed
            saleData = new SaleRequestData(merchantId,orderId,paymentMode,amount,
                    subWalletInfo,extendInfo,printInfo,gstInformation);

            //2  Convert saleData Object into JSON String
            String JsonReqData=ActivityFlowsCommonMethods.ConvertToJson(saleData);

            //3  Compute checksum on saleRequestData
            String reqdataCheckSum=ActivityFlowsCommonMethods.ComputeSHA256(JsonReqData);

            //4  Appending requestid & checksum to saleRequestData
            String ReqData= RequestData(saleData,reqdataCheckSum,requestId);

            //5  Return request data, or an empty string if none was produced
            if (ReqData == null)
            {
                return "";
            }
            else
            {
                return ReqData;
            }

        }
        finally
        {
            //Log here
            Payments.addLog("process()",Payments.sb.toString(),debugMode);
        }
    }

    private String RequestData(SaleRequestData reqData, String reqDataCheckSum, String requestId)
    {
        //Setting Required Parameters from SaleRequestObject
        SaleRequest request = new SaleRequest(Constants.Command.process_transaction,reqData,reqDataCheckSum,requestId);
        //Converting Generated SaleRequest Object to String
        String requestData=ActivityFlowsCommonMethods.ConvertToJson(request);

        //Log here.
        Payments.sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss")
                +" : RequestData(): "+requestData+"\n");
        return requestData;
    }

}
