package Paytm;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

@SuppressWarnings("ucd")
class ActivityFlowsCommonMethods
{
    //Converting JSON Object to String - Used by All Activity Flows
    static <T> String ConvertToJson(T reqData)
    {
        // Create an instance of the ObjectMapper
        ObjectMapper mapper = new ObjectMapper();
        String reqDataStr=null;
        try {
            reqDataStr = mapper.writeValueAsString(reqData);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        //Log here
        Payments.sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss")+" : ConvertToJson(): "+reqDataStr+"\n");
        return reqDataStr;
    }

    //Computing HASH Of Data using SHA256 Hashing Algorithm - Used by All Activity Flows
    static String ComputeSHA256(String reqData)
    {
        byte[] inputBytes = reqData.getBytes();
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
            return "";
        }
        byte[] checksumBytes = md.digest(inputBytes);
        BigInteger number = new BigInteger(1, checksumBytes);
        StringBuilder hexString = new StringBuilder(number.toString(16));
        // Pad with leading zeros
        while (hexString.length() < 64)
        {
            hexString.insert(0, '0');
        }
        String computedSHA = hexString.toString().toUpperCase();
        Payments.sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss")+" : ComputeSHA256(): "+computedSHA);
        return computedSHA;

    }

    //Verifying checksum - Used by ParseRespData
    private static boolean VerifySHA256(String jsonRespData,String DeviceChecksum)
    {
        //compute SHA-256 of the response data
        String checksum=ComputeSHA256(jsonRespData);

        //matching received checksum and computed checksum
        if (checksum.equals(DeviceChecksum))
        {
            Payments.sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss")
                    +" : VerifySHA256(): Checksum Validated : returning true \n");

            return true;
        }
        Payments.sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss")
                +" : VerifySHA256(): Invalid Checksum : returning false \n");

        return false;
    }

    //Parsing and Verifying response data received from device
    static String ParseRespData(DeviceResponse respData)
    {
        //check whether respData passed is not null
        if(respData!=null)
        {
            if (VerifySHA256(respData.data,respData.checksum)) //Verify checksum sent along with Data
            {
                Payments.sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss")
                        + " : ParseRespData()"+respData.data+"\n");
                return respData.data; //Validated Json Response String
            }
            ErrorResponse errResp= new ErrorResponse(Constants.ErrorType.InvalidChecksum.toString());
            Payments.sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss")
                    + " : ParseRespData()"+ errResp.toString() +"\n");
            return errResp.toString();
        }
        else {
            ErrorResponse errResp= new ErrorResponse(Constants.ErrorType.Timeout.toString());
            Payments.sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss")
                    + " : ParseRespData()"+errResp.toString()+"\n");
            return errResp.toString();
        }
    }


}
