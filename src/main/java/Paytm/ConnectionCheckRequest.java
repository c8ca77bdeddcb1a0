package Paytm;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Request sent to the device for a ConnectionCheck
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
class ConnectionCheckRequest {

    /**
     * Number of the command, from Constants.Command
     */
    public int command;
    /**
     * Unique ID for request and response
     */
    public String requestId;

    ConnectionCheckRequest(Constants.Command Command, String RequestId)
    {
        command = Command.getIntVal();
        requestId = RequestId;
    }
}
