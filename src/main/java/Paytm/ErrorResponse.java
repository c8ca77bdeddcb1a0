package Paytm;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Response handed back to the caller when a request fails
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
class ErrorResponse {

    /**
     * Code of the Constants.ErrorType that the message names, else of GenericError
     */
    public String statusCode;
    /**
     * Name of the error, or the message of the exception
     */
    public String statusMessage;

    ErrorResponse(String message)
    {
        statusCode = String.valueOf(Constants.ErrorType.GenericError.getIntVal());
        for (Constants.ErrorType errorType : Constants.ErrorType.values())
        {
            if (errorType.toString().equals(message))
            {
                statusCode = String.valueOf(errorType.getIntVal());
            }
        }
        statusMessage = message;
    }

    /**
     * @return the response as JSON text
     */
    @Override
    public String toString() {
        return ActivityFlowsCommonMethods.ConvertToJson(this);
    }
}
