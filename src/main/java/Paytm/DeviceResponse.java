package Paytm;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Response data received from the device
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
class DeviceResponse {

    /**
     * Signature for validation of the response data
     */
    public String checksum;
    /**
     * Root node for expanded information of response
     */
    public String data;

    public String response;

    public String requestId;

    DeviceResponse(String checksum, String data, String response, String requestId)
    {

        this.checksum=checksum;
        this.data=data;
        this.response=response;
        this.requestId=requestId;
    }

    public String getChecksum() {
        return checksum;
    }

    public String getData() {
        return data;
    }

    public String getResponse() {
        return response;
    }

    public String getRequestId() {
        return requestId;
    }
}
