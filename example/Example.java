/*
 * A client of the library: makes the one call named on its command line on the port given and
 * prints the JSON text that comes back. Run it from the project root, where Payments reads
 * PaytmPayments.properties.
 *
 * Usage: Example portName Sale merchantId orderId amount paymentMode
 *        Example portName Status|Void|Cancel|PrintReceipt merchantId orderId
 *        Example portName ConnectionCheck
 */
import Paytm.Payments;

public class Example {

    public static void main(String[] args) {
        Payments payments = new Payments();
        String portName = args[0];
        // 115200 baud, no parity, 8 data bits, 1 stop bit, no logging
        int baudRate = 115200, parity = 0, dataBits = 8, stopBits = 1, debugMode = 0;
        String response;
        switch (args[1]) {
            case "Sale":
                response = payments.Sale(portName, baudRate, parity, dataBits, stopBits, debugMode, args[2], args[3],
                        args[5], args[4], null, null, null, null);
                break;
            case "Status":
                response = payments.Status(portName, baudRate, parity, dataBits, stopBits, debugMode, args[2], args[3]);
                break;
            case "Void":
                response = payments.Void(portName, baudRate, parity, dataBits, stopBits, debugMode, args[2], args[3]);
                break;
            case "Cancel":
                response = payments.Cancel(portName, baudRate, parity, dataBits, stopBits, debugMode, args[2], args[3]);
                break;
            case "PrintReceipt":
                response = payments.PrintReceipt(portName, baudRate, parity, dataBits, stopBits, debugMode, args[2],
                        args[3]);
                break;
            default:
                response = payments.ConnectionCheck(portName, baudRate, parity, dataBits, stopBits, debugMode);
        }
        System.out.println(response);
    }
}
