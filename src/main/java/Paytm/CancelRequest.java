package Paytm;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Request sent to the device for a Cancel
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
class CancelRequest {

    /**
     * Number of the command, from Constants.Command
     */
    public int command;
    /**
     * Request data, as the checksum was computed on it
     */
    public CancelRequestData data;
    /**
     * Signature for validation of the request data
     */
    public String checksum;
    /**
     * Unique ID for request and response
     */
    public String requestId;

    CancelRequest(Constants.Command Command, CancelRequestData Data, String Checksum, String RequestId)
    {
        command = Command.getIntVal();
        data = Data;
        checksum = Checksum;
        requestId = RequestId;
    }
}
