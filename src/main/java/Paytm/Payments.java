/*
 * Drives a payment terminal over a serial port. Each public operation builds a request string with
 * its activity-flow class and sends it through ReadWriteOnTerminal. The matched reply is turned
 * into a JSON string by ActivityFlowsCommonMethods.ParseRespData, and any exception becomes an
 * ErrorResponse string instead. ReadWriteOnTerminal opens the port through connect, which may look
 * the port up again with getPortNo, then writes a length-framed request, reads framed replies and
 * closes the port. Every method appends to the one static log buffer sb; each addLog call writes
 * that buffer to logger.txt when debugMode is 1 and then empties it. Sale can also keep calling
 * Status until the transaction leaves a pending state.
 */
package Paytm;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JOptionPane;

import jssc.SerialPort;
import jssc.SerialPortException;

/**
 * Keeps no connection between calls: port settings arrive with every operation, and a port is
 * opened and closed for each single request.
 */
public class Payments implements IPayments {
	/**
	 * Read once when the class loads, so the properties file and logger.txt both resolve against
	 * the directory the JVM was started in.
	 */
	private static String workingDirectory = System.getProperty("user.dir");
	/**
	 * Re-read on every Sale and getPortNo call, so edits to the file apply to the next call
	 * without a restart.
	 */
	private static final String CONFIG_FILE_PATH = workingDirectory + "/PaytmPayments.properties";
	/**
	 * Static, so every instance and thread appends to the same buffer; it is created lazily by
	 * whichever method runs first and emptied by each addLog call.
	 */
	public static StringBuilder sb = null;
	/**
	 * Holds the last parsed reply of this instance; each public method overwrites it before
	 * returning it.
	 */
	String verifiedResp = "";

	/*
	 * Public methods consumed by client applications
	 */

	/**
	 * Starts a sale on the terminal and, if enabled in the configuration, polls
	 * the transaction status until a final status or the timeout is reached.
	 * 
	 * @param portName
	 * @param baudRate
	 * @param parity
	 * @param dataBits
	 * @param stopBits
	 * @param debugMode
	 * @param merchantId
	 * @param orderId
	 * @param paymentMode
	 * @param amount
	 * @param subWalletInfo
	 * @param extendInfo
	 * @param printInfo
	 * @param gstInformation
	 * @return JSON response as string
	 */
	@Override
	public String Sale(String portName, int baudRate, int parity, int dataBits, int stopBits, int debugMode,
			String merchantId, String orderId, String paymentMode, String amount, String subWalletInfo,
			String extendInfo, String printInfo, String gstInformation) {
		SaleActivityFlow saleFlow = new SaleActivityFlow();
		// The id is the current Utils.DateTimeNow() value as text, and ReadWriteOnTerminal accepts
		// only a reply that echoes it back.
		String requestId = GetUniqueTransactionId(Utils.DateTimeNow());
		if (sb == null) {
			sb = new StringBuilder();
		}
		sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss") + " :  Sale() :: method just called\n");
		// Arguments are logged before any work, so a call that fails still records them when the
		// log is flushed with debugMode 1.
		sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss") + " :  Sale() arguments :: portName=[" + portName
				+ "]," + "baudRate=[" + baudRate + "]," + "parity=[" + parity + "]," + "dataBits=[" + dataBits + "],"
				+ "stopBits=[" + stopBits + "]," + "debugMode=[" + debugMode + "], merchantId =["
				+ merchantId + "], OrderId =[" + orderId + "]," + " paymentMode =[" + paymentMode + "],amount =["
				+ amount + "], subWalletInfo =[" + subWalletInfo + "], extendInfo =[" + extendInfo + "], printInfo =["
				+ printInfo + "], gstInformation =[" + gstInformation + "]\n");

		try {

			// A missing or unreadable file throws here, and the call returns an error response
			// without touching the terminal.
			InputStream is = new FileInputStream(CONFIG_FILE_PATH);
			Properties prop = new Properties();
			prop.load(is);
			is.close();

			// A missing key makes getProperty return null and trim throw, and a non-numeric
			// duration fails parseLong; both end in the catch below. Only the text true, in any
			// letter case, enables polling.
			boolean StatusCheckOnSaleRequestEnabled = prop.getProperty("StatusCheckOnSaleRequestEnabled").trim()
					.equalsIgnoreCase("true");
			// All three durations are in seconds and are multiplied by 1000 where they are used.
			long SaleRequestTimeout = Long.parseLong(prop.getProperty("SaleRequestTimeout").trim());
			long StatusCheckInterval = Long.parseLong(prop.getProperty("StatusCheckInterval").trim());
			long StatusCheckStart = Long.parseLong(prop.getProperty("StatusCheckStart").trim());

			// Comma-separated lists, e.g. "0, 1" becomes ["0", "1"]. Items are compared as text
			// with statusCode, so "01" and "1" do not match.
			String tmpArr[] = prop.getProperty("SaleAckStatusCode").trim().split(",");
			List<String> SaleAckStatusCode = new ArrayList<String>();
			for (String tmpStr : tmpArr) {
				SaleAckStatusCode.add(tmpStr.trim());
			}

			tmpArr = prop.getProperty("TransactionPendingStatusCodes").trim().split(",");
			List<String> TransactionPendingStatusCodes = new ArrayList<String>();
			for (String tmpStr : tmpArr) {
				TransactionPendingStatusCodes.add(tmpStr.trim());
			}

			String Request = saleFlow.process(merchantId, orderId, paymentMode, amount, subWalletInfo, requestId,
					debugMode, extendInfo, printInfo, gstInformation);
			// Blocks until a matching reply arrives or ReadWriteOnTerminal's 30 second read window
			// ends.
			DeviceResponse DeviceResp = ReadWriteOnTerminal(portName, baudRate, parity, dataBits, stopBits, debugMode,
					requestId, orderId, Request);
			// The timeout counts from here, after the sale reply arrived, so the sale exchange
			// itself is not charged against SaleRequestTimeout.
			long startTime = Utils.DateTimeNow();
			verifiedResp = ActivityFlowsCommonMethods.ParseRespData(DeviceResp);
			sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss") + " : Sale() :: Verified final response : "
					+ verifiedResp + "\n");
			if (StatusCheckOnSaleRequestEnabled) {
				ObjectMapper mapper = new ObjectMapper();
				// The reply must be JSON with a statusCode field; otherwise readTree throws, or
				// get returns null and asText throws, and either gives an error response.
				JsonNode jObject = mapper.readTree(verifiedResp);
				String saleStatusCode = jObject.get("statusCode").asText();
				// A status code outside SaleAckStatusCode skips polling, and the sale reply itself
				// is returned at the end.
				if (SaleAckStatusCode.contains(saleStatusCode)) {
					sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss")
							+ " : Sale() :: Process Transaction Initiated with status Code " + saleStatusCode + "\n");
					// Sleeps StatusCheckStart less one interval, so with the loop's first interval
					// sleep the first Status call comes StatusCheckStart seconds after the ack.
					// For example, start 10 and interval 5 sleep 5 s here and 5 s in the loop. A
					// start below the interval gives a negative value, which Thread.sleep rejects
					// with IllegalArgumentException, ending in the catch.
					Thread.sleep((StatusCheckStart - StatusCheckInterval) * 1000);
					// Checked before each poll, so a poll that starts just inside the limit still
					// runs. With timeout 60, interval 5 and start 10, polls come at about 10, 15
					// and 20 seconds and onward, each delayed by the time the previous Status call
					// took.
					while ((Utils.DateTimeNow() - startTime) < (SaleRequestTimeout * 1000)) {
						Thread.sleep(StatusCheckInterval * 1000);
						// Status opens its own connection and calls addLog in its finally, which
						// writes out and empties sb, including the Sale lines gathered before it.
						verifiedResp = Status(portName, baudRate, parity, dataBits, stopBits, debugMode, merchantId,
								orderId);
						// check only if the response received is not null
						if (verifiedResp != null && !verifiedResp.isEmpty()) {
							sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss")
									+ " : Sale() :: Status Response: " + verifiedResp + "\n");
							JsonNode jObjectStatus = mapper.readTree(verifiedResp);
							String statusCode = jObjectStatus.get("statusCode").asText();
							// validate statusCode if it is pending status or not
							if (!TransactionPendingStatusCodes.contains(statusCode)) {
								sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss")
										+ " : Sale() :: Verified final response : " + verifiedResp + "\n");
								return verifiedResp;
							}
						}
					}
					// sending sale flow timeout
					ErrorResponse errResp = new ErrorResponse(Constants.ErrorType.Timeout.toString());
					verifiedResp = errResp.toString();
					sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss")
							+ " : Sale() :: Error response : " + verifiedResp + "\n");
					return verifiedResp;
				}
			}
			return verifiedResp;
		} catch (Exception ex) {
			String exptn = "Error:\n" + ex.getMessage() + "\n\nStack Trace:\n" + Utils.getStackTraceString(ex);
			sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss") + " :  Sale() :: " + exptn + "\n");
			if (debugMode == 1) {
				// The dialog is modal, so with debugMode 1 this thread waits until the user
				// dismisses it before the error response is returned.
				JOptionPane.showMessageDialog(null, exptn, "Error", JOptionPane.INFORMATION_MESSAGE);
			}
			ErrorResponse errResp = new ErrorResponse(ex.getMessage());
			sb.append(
					Utils.DateTimeNowToString("yyyyMMMddHHmmss") + " : Sale() :: Error response : " + errResp.toString()
							+ "\n");
			return errResp.toString();
		} finally {
			// Runs after the return value is computed, so the final response lines are logged
			// before sb is emptied.
			addLog("Sale()", sb.toString(), debugMode);
		}
	}

	/**
	 * 
	 * @param portName
	 * @param baudRate
	 * @param parity
	 * @param dataBits
	 * @param stopBits
	 * @param debugMode
	 * @param merchantId
	 * @param orderId
	 * @return JSON response as string
	 */
	@Override
	public String Void(String portName, int baudRate, int parity, int dataBits, int stopBits, int debugMode,
			String merchantId, String orderId) {
		// Void, Cancel, Status and PrintReceipt share one sequence: build a request, make one
		// exchange, parse the reply, with no polling.
		VoidActivityFlow voidFlow = new VoidActivityFlow();
		String requestId = GetUniqueTransactionId(Utils.DateTimeNow());
		if (sb == null) {
			sb = new StringBuilder();
		}
		sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss") + " :  Void() :: method just called\n");
		sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss") + " :  Void() arguments :: portName=[" + portName + "],"
				+ "baudRate=[" + baudRate + "]," + "parity=[" + parity + "]," + "dataBits=[" + dataBits + "],"
				+ "stopBits=[" + stopBits + "]," + "debugMode=[" + debugMode + "], merchantId =[" + merchantId
				+ "], OrderId =[" + orderId + "]\n");

		try {
			// orderId is passed to ReadWriteOnTerminal as well, so the reply must echo both the
			// requestId and this orderId.
			String Request = voidFlow.process(merchantId, orderId, requestId, debugMode);
			DeviceResponse DeviceResp = ReadWriteOnTerminal(portName, baudRate, parity, dataBits, stopBits, debugMode,
					requestId, orderId, Request);
			verifiedResp = ActivityFlowsCommonMethods.ParseRespData(DeviceResp);
			sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss") + " : Void() :: Verified final response : "
					+ verifiedResp + "\n");
			return verifiedResp;
		} catch (Exception ex) {
			String exptn = "Error:\n" + ex.getMessage() + "\n\nStack Trace:\n" + Utils.getStackTraceString(ex);
			sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss") + " :  Void() :: " + exptn + "\n");
			if (debugMode == 1) {
				JOptionPane.showMessageDialog(null, exptn, "Error", JOptionPane.INFORMATION_MESSAGE);
			}
			ErrorResponse errResp = new ErrorResponse(ex.getMessage());
			sb.append(
					Utils.DateTimeNowToString("yyyyMMMddHHmmss") + " : Void() :: Error response : " + errResp.toString()
							+ "\n");
			return errResp.toString();
		} finally {
			addLog("Void()", sb.toString(), debugMode);
		}
	}

	/**
	 * 
	 * @param portName
	 * @param baudRate
	 * @param parity
	 * @param dataBits
	 * @param stopBits
	 * @param debugMode
	 * @param merchantId
	 * @param orderId
	 * @return JSON response as string
	 */
	@Override
	public String Cancel(String portName, int baudRate, int parity, int dataBits, int stopBits, int debugMode,
			String merchantId, String orderId) {
		// Follows the same single-exchange sequence as Void; only the flow class that builds the
		// request differs.
		CancelActivityFlow cancelFlow = new CancelActivityFlow();
		String requestId = GetUniqueTransactionId(Utils.DateTimeNow());
		if (sb == null) {
			sb = new StringBuilder();
		}
		sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss") + " :  Cancel() :: method just called\n");
		sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss") + " :  Cancel() arguments :: portName=[" + portName
				+ "]," + "baudRate=[" + baudRate + "]," + "parity=[" + parity + "]," + "dataBits=[" + dataBits + "],"
				+ "stopBits=[" + stopBits + "]," + "debugMode=[" + debugMode + "], merchantId =[" + merchantId
				+ "], OrderId =[" + orderId + "]\n");

		try {
			String Request = cancelFlow.process(merchantId, orderId, requestId, debugMode);
			DeviceResponse DeviceResp = ReadWriteOnTerminal(portName, baudRate, parity, dataBits, stopBits, debugMode,
					requestId, orderId, Request);
			verifiedResp = ActivityFlowsCommonMethods.ParseRespData(DeviceResp);
			sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss") + " : Cancel() :: Verified final response : "
					+ verifiedResp + "\n");
			return verifiedResp;
		} catch (Exception ex) {
			String exptn = "Error:\n" + ex.getMessage() + "\n\nStack Trace:\n" + Utils.getStackTraceString(ex);
			sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss") + " :  Cancel() :: " + exptn + "\n");
			if (debugMode == 1) {
				JOptionPane.showMessageDialog(null, exptn, "Error", JOptionPane.INFORMATION_MESSAGE);
			}
			ErrorResponse errResp = new ErrorResponse(ex.getMessage());
			sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss") + " : Cancel() :: Error response : "
					+ errResp.toString() + "\n");
			return errResp.toString();
		} finally {
			addLog("Cancel()", sb.toString(), debugMode);
		}
	}

	/**
	 * 
	 * @param portName
	 * @param baudRate
	 * @param parity
	 * @param dataBits
	 * @param stopBits
	 * @param debugMode
	 * @param merchantId
	 * @param orderId
	 * @return JSON response as string
	 */
	@Override
	public String Status(String portName, int baudRate, int parity, int dataBits, int stopBits, int debugMode,
			String merchantId, String orderId) {
		// Sale's poll loop also calls this, and each call repeats the whole connect, write, read
		// and disconnect cycle.
		StatusActivityFlow statusQuery = new StatusActivityFlow();
		String requestId = GetUniqueTransactionId(Utils.DateTimeNow());
		if (sb == null) {
			sb = new StringBuilder();
		}
		sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss") + " :  Status() :: method just called\n");
		sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss") + " :  Status() arguments :: portName=[" + portName
				+ "]," + "baudRate=[" + baudRate + "]," + "parity=[" + parity + "]," + "dataBits=[" + dataBits + "],"
				+ "stopBits=[" + stopBits + "]," + "debugMode=[" + debugMode + "], merchantId =[" + merchantId
				+ "], OrderId =[" + orderId + "]\n");

		try {
			String Request = statusQuery.process(merchantId, orderId, requestId, debugMode);
			DeviceResponse DeviceResp = ReadWriteOnTerminal(portName, baudRate, parity, dataBits, stopBits, debugMode,
					requestId, orderId, Request);
			verifiedResp = ActivityFlowsCommonMethods.ParseRespData(DeviceResp);
			sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss") + " : Status() :: Verified final response : "
					+ verifiedResp + "\n");
			return verifiedResp;
		} catch (Exception ex) {
			String exptn = "Error:\n" + ex.getMessage() + "\n\nStack Trace:\n" + Utils.getStackTraceString(ex);
			sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss") + " :  Status() :: " + exptn + "\n");
			if (debugMode == 1) {
				JOptionPane.showMessageDialog(null, exptn, "Error", JOptionPane.INFORMATION_MESSAGE);
			}
			ErrorResponse errResp = new ErrorResponse(ex.getMessage());
			sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss") + " : Status() :: Error response : "
					+ errResp.toString() + "\n");
			return errResp.toString();
		} finally {
			addLog("Status()", sb.toString(), debugMode);
		}
	}

	/**
	 * 
	 * @param portName
	 * @param baudRate
	 * @param parity
	 * @param dataBits
	 * @param stopBits
	 * @param debugMode
	 * @return JSON response as string
	 */
	@Override
	public String ConnectionCheck(String portName, int baudRate, int parity, int dataBits, int stopBits,
			int debugMode) {
		ConnectionCheckActivityFlow conCheck = new ConnectionCheckActivityFlow();
		String requestId = GetUniqueTransactionId(Utils.DateTimeNow());
		if (sb == null) {
			sb = new StringBuilder();
		}
		sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss") + " :  ConnectionCheck() :: method just called\n");
		sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss") + " :  ConnectionCheck() arguments :: portName="
				+ "[" + portName + "],baudRate=[" + baudRate + "]," + "parity=[" + parity + "]," + "dataBits=["
				+ dataBits + "]," + "stopBits=[" + stopBits + "]," + "debugMode=[" + debugMode + "]\n");

		try {
			String Request = conCheck.process(requestId, debugMode);
			// There is no order here, so null is passed as orderId and the reply is matched on
			// requestId alone.
			DeviceResponse DeviceResp = ReadWriteOnTerminal(portName, baudRate, parity, dataBits, stopBits, debugMode,
					requestId, null, Request);
			verifiedResp = ActivityFlowsCommonMethods.ParseRespData(DeviceResp);
			sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss") + " : ConnectionCheck() :: Verified final response : "
					+ verifiedResp + "\n");
			return verifiedResp;
		} catch (Exception ex) {
			String exptn = "Error:\n" + ex.getMessage() + "\n\nStack Trace:\n" + Utils.getStackTraceString(ex);
			sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss") + " :  ConnectionCheck() :: " + exptn + "\n");
			if (debugMode == 1) {
				JOptionPane.showMessageDialog(null, exptn, "Error", JOptionPane.INFORMATION_MESSAGE);
			}
			ErrorResponse errResp = new ErrorResponse(ex.getMessage());
			sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss") + " : ConnectionCheck() :: Error response : "
					+ errResp.toString() + "\n");
			return errResp.toString();
		} finally {
			addLog("ConnectionCheck()", sb.toString(), debugMode);
		}
	}

	/**
	 * 
	 * @param portName
	 * @param baudRate
	 * @param parity
	 * @param dataBits
	 * @param stopBits
	 * @param debugMode
	 * @param merchantId
	 * @param orderId
	 * @return JSON response as string
	 */
	@Override
	public String PrintReceipt(String portName, int baudRate, int parity, int dataBits, int stopBits, int debugMode,
			String merchantId, String orderId) {
		PrintReceiptActivityFlow printReceipt = new PrintReceiptActivityFlow();
		String requestId = GetUniqueTransactionId(Utils.DateTimeNow());
		if (sb == null) {
			sb = new StringBuilder();
		}
		sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss") + " :  PrintReceipt() :: method just called\n");
		sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss") + " :  PrintReceipt() arguments :: portName=[" + portName
				+ "]," + "baudRate=[" + baudRate + "]," + "parity=[" + parity + "]," + "dataBits=[" + dataBits + "],"
				+ "stopBits=[" + stopBits + "]," + "debugMode=[" + debugMode + "], merchantId =[" + merchantId
				+ "], OrderId =[" + orderId + "]\n");

		try {
			// The reply is matched on both requestId and orderId, as in Void and Cancel.
			String Request = printReceipt.process(merchantId, orderId, requestId, debugMode);
			DeviceResponse DeviceResp = ReadWriteOnTerminal(portName, baudRate, parity, dataBits, stopBits, debugMode,
					requestId, orderId, Request);
			verifiedResp = ActivityFlowsCommonMethods.ParseRespData(DeviceResp);
			sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss") + " : PrintReceipt() :: Verified final response : "
					+ verifiedResp + "\n");
			return verifiedResp;
		} catch (Exception ex) {
			String exptn = "Error:\n" + ex.getMessage() + "\n\nStack Trace:\n" + Utils.getStackTraceString(ex);
			sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss") + " :  PrintReceipt() :: " + exptn + "\n");
			if (debugMode == 1) {
				JOptionPane.showMessageDialog(null, exptn, "Error", JOptionPane.INFORMATION_MESSAGE);
			}
			ErrorResponse errResp = new ErrorResponse(ex.getMessage());
			sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss") + " : PrintReceipt() :: Error response : "
					+ errResp.toString() + "\n");
			return errResp.toString();
		} finally {
			addLog("PrintReceipt()", sb.toString(), debugMode);
		}
	}

	/*
	 * Private non-override methods
	 */
	private void ClearBuffers(SerialPort sp) throws SerialPortException {
		// Does nothing for a null or closed port, so ReadWriteOnTerminal's finally can call it
		// even when connect failed.
		if (sp != null && sp.isOpened()) {
			// Discards bytes still queued in both directions, so a stale reply cannot be read as
			// the answer to the next request. The two flags are separate bits, so adding them
			// equals combining them with OR.
			boolean purged = sp.purgePort(SerialPort.PURGE_RXCLEAR + SerialPort.PURGE_TXCLEAR);
			if (purged) {
				sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss") + " :  ClearBuffers() :: IN/OUT buffers purged\n");
			}
		}
	}

	/**
	 * Returns true when closePort returned without throwing; its boolean result is not checked.
	 * Errors are logged and never thrown, so callers in catch and finally blocks carry on.
	 */
	private boolean disconnect(SerialPort sp, int debugMode) {
		if (sb == null) {
			sb = new StringBuilder();
		}
		sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss") + " :  disconnect() :: method just called\n");
		try {
			if (sp != null) {
				sp.closePort();
				sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss") + " :  disconnect() :: serialPort.Close() finish\n");
				return true;
			} else {
				sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss")
						+ " :  disconnect() :: serialPort is null, returning false from here\n");
				return false;
			}
		} catch (Exception ex) {
			String exptn = "Error: " + ex.getMessage() + "\nStack Trace: " + Utils.getStackTraceString(ex);
			sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss") + " :  disconnect() :: " + exptn + "\n");
			return false;
		} finally {
			// This addLog also empties sb, so any lines the caller appended before disconnect are
			// written out under this caption.
			addLog("disconnect()", sb.toString(), debugMode);
		}
	}

	/**
	 * Makes at most two attempts and returns an opened, configured port, or null when both
	 * attempts fail or no replacement port name is found.
	 */
	private SerialPort connect(String portName, int baudRate, int parity, int dataBits, int stopBits, int debugMode) {
		int i = 0;
		while (i < 2) {
			if (sb == null) {
				sb = new StringBuilder();
			}
			sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss") + " :  connect() :: method just called\n");
			SerialPort serialPort = null;
			try {
				serialPort = new SerialPort(portName);
				boolean rtsEnabled = true;
				boolean dtrEnabled = true;

				if (!serialPort.isOpened()) {
					boolean opened = serialPort.openPort();
					if (opened) {
						sb.append(
								Utils.DateTimeNowToString("yyyyMMMddHHmmss") + " :  connect() :: port has been opened now\n");
						// jssc takes baud rate, data bits, stop bits and parity in that order,
						// unlike this method's parameter order, so the arguments are rearranged
						// here. RTS and DTR are both raised.
						serialPort.setParams(baudRate, dataBits, stopBits, parity, rtsEnabled, dtrEnabled);
						return serialPort;
					} else {
						sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss") + " :  connect() :: can't open port\n");
						serialPort = null;
						// Thrown so the SerialPortException handler below closes up and looks the
						// port up again.
						throw new SerialPortException(portName, "openPort()", "Cannot open port");
					}
				} else {
					sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss") + " :  connect() :: port is already open\n");
					serialPort.setParams(baudRate, dataBits, stopBits, parity, rtsEnabled, dtrEnabled);
					return serialPort;
				}
			} catch (SerialPortException ex) {
				// A port that opened but then failed in setParams is closed here before the next
				// attempt.
				if (serialPort != null) {
					disconnect(serialPort, debugMode);
					serialPort = null;
					sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss")
							+ " :  connect() :: serialPort.Dispose() called, closed the port and set it null in catch\n");
				}
				String exptn = "IOException : Error:\n" + ex.getMessage() + "\n\nStack Trace:\n"
						+ Utils.getStackTraceString(ex);
				sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss") + " :  connect() :: " + exptn + "\n");
				addLog("connect()", sb.toString(), debugMode);

				// look the port up again in case it has changed
				portName = getPortNo();
				// An empty or null name means no device was found, so the second attempt is
				// skipped and null is returned.
				if (portName == null || portName.equals("")) {
					break;
				}
			} catch (Exception ex) {
				// Any other exception retries once with the unchanged port name.
				if (serialPort != null) {
					disconnect(serialPort, debugMode);
					serialPort = null;
					sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss")
							+ " :  connect() :: serialPort.Dispose() called, closed the port and set it null in catch\n");
				}
				String exptn = "Exception Error:\n" + ex.getMessage() + "\n\nStack Trace:\n"
						+ Utils.getStackTraceString(ex);
				sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss") + " :  connect() :: " + exptn + "\n");
				addLog("connect()", sb.toString(), debugMode);
			}

			i++;
		}
		return null;
	}

	/**
	 * Appends one captioned block to logger.txt in the working directory, only when debugMode is
	 * 1. A failed write is ignored, and the finally closes a writer left open.
	 */
	static void addLog(String caption, String logmsg, int debugMode) {
		if (debugMode == 1) {
			final String path = workingDirectory + "/logger.txt";
			FileWriter f = null;
			try {
				f = new FileWriter(path, true);
				f.write("Caption : " + caption + "\n" + logmsg + "\n");
				f.flush();
				f.close();
				f = null;
			} catch (Exception ex) {
				// write failures are swallowed
			} finally {
				if (f != null) {
					try {
						f.flush();
						f.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					f = null;
				}
			}
		}
		// Runs for every debugMode, so each call drops everything logged so far. Nested calls such
		// as disconnect's therefore split one operation's log into several captioned blocks.
		sb.setLength(0);
	}

	/**
	 * Returns the serial port name of the device whose instance id is configured as
	 * DeviceInstance, or an empty string when it is not found or any step fails.
	 */
	private String getPortNo() {

		sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss") + " :  getPortNo() :: method just called\n");

		if (sb == null) {
			sb = new StringBuilder();
		}

		// Stays empty on every failure path, which connect reads as no device found.
		String portno = "";
		String DeviceInstance = "";
		try {
			InputStream is = new FileInputStream(CONFIG_FILE_PATH);
			Properties prop = new Properties();
			prop.load(is);
			is.close();
			// The config may hold the value with "&" escaped as "&amp;". A missing key throws
			// inside this try, and "" is returned.
			DeviceInstance = prop.getProperty("DeviceInstance").trim().replace("&amp;", "&");

		} catch (Exception ex) {
			String exptn = "Exception Error:\n" + ex.getMessage() + "\n\nStack Trace:\n" + Utils.getStackTraceString(ex);
			sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss") + " :  getPortNo() :: " + exptn + "\n");
			return portno;
		}
		sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss") + " :  getPortNo() :: DeviceInstance from configuration : "
				+ DeviceInstance + "\n");

		Process child = null;
		try {
			// The OS name is lowered before matching; a system that is neither Windows nor Linux
			// returns an empty name without running anything.
			String osName = System.getProperty("os.name").toLowerCase();
			boolean isWindows = osName.contains("windows");
			boolean isLinux = osName.contains("linux");
			List<String> commands = new ArrayList<String>();
			String portIdentifier = "";
			if (isWindows) {
				sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss") + " :  getPortNo() :: Windows OS detected\n");
				// Only output lines containing this marker are accepted as a port.
				portIdentifier = "COM";
				commands.add("wmic");
				commands.add("path");
				commands.add("Win32_PnPEntity");
				commands.add("where");
				// The whole condition is a single argument, so the DeviceInstance text reaches
				// wmic exactly as configured.
				commands.add("PNPDeviceId like " + DeviceInstance);
				commands.add("GET");
				commands.add("Caption");
			} else if (isLinux) {
				sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss") + " :  getPortNo() :: Linux OS detected\n");
				portIdentifier = "/dev/tty";
				int indexVID = DeviceInstance.indexOf("VID_");
				int indexPID = DeviceInstance.indexOf("PID_");
				// Takes the four characters after each marker, e.g. "VID_1234&PID_ABCD" gives vid
				// "1234" and pid "ABCD". A missing marker leaves an empty value, which no device
				// matches. Fewer than four characters after a marker makes substring throw before
				// the script is opened, and "" is returned.
				String vid = indexVID != -1 ? DeviceInstance.substring(indexVID + 4, indexVID + 8) : "";
				String pid = indexPID != -1 ? DeviceInstance.substring(indexPID + 4, indexPID + 8) : "";

				sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss")
						+ " :  getPortNo() :: Writing port detection script for linux\n");
				// The script is rewritten on every lookup, replacing any earlier copy in the
				// working directory.
				FileWriter f = new FileWriter(workingDirectory + "/get-port.sh", false);
				// Only /dev/ttyACM devices are checked, and each matching one is printed on its
				// own line.
				f.write("myvar=`ls /dev/ttyACM*`;\n");
				f.write("for word in $myvar;\n");
				f.write("do\n");
				// awk reads udevadm's output a device block at a time and echoes a device when one
				// block holds both the idProduct and the idVendor line. The trailing ";" lets the
				// following "if" sit on the same shell line.
				f.write(
						"result=`udevadm info -a -p  $(udevadm info -q path -n $word) | awk -v RS= 'index($0, \"ATTRS{idProduct}==\\\""
								+ pid + "\\\"\") && index($0, \"ATTRS{idVendor}==\\\"" + vid + "\\\"\")'`;");
				f.write("if [ -n \"$result\" ];\n");
				f.write("then\n");
				f.write("echo \"$word\"\n");
				f.write("fi\n");
				f.write("done");
				f.flush();
				f.close();
				commands.add("sh");
				commands.add(workingDirectory + "/get-port.sh");
			} else {
				sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss")
						+ " :  getPortNo() :: OS is other than Windows/Linux\n");
				return portno;
			}

			ProcessBuilder processBuilder = new ProcessBuilder(commands);
			sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss") + " :  getPortNo() :: Starting process to detect port\n");
			child = processBuilder.start();
			sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss")
					+ " :  getPortNo() :: Get process inputstream\n");
			// Only standard output is read, and the first line with the marker decides the result.
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(child.getInputStream()));
			sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss")
					+ " :  getPortNo() :: Starting to read from inputstream\n");
			String line = "";
			while (line != null) {
				line = bufferedReader.readLine();
				if (line == null) {
					sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss")
							+ " :  getPortNo() :: End of output from process, not found\n");
					return portno;
				}
				if (line.contains(portIdentifier)) {
					if (isWindows) {
						// Takes the last "(COM" part of the caption, e.g. "USB Serial Device
						// (COM7)" gives "COM7". A line holding COM but no "(COM" makes
						// substring(-1) throw, and the catch leaves the result empty.
						portno = line.substring(line.lastIndexOf("(COM")).replace("(", "").replace(")", "");
					} else if (isLinux) {
						// The script echoes bare paths such as /dev/ttyACM0, so trimming is all
						// that is needed.
						portno = line.trim();
					}
					sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss") + " :  getPortNo() :: found : " + portno + "\n");
					return portno;
				}
			}
		} catch (Exception ex) {
			String exptn = "Exception Error:\n" + ex.getMessage() + "\n\nStack Trace:\n"
					+ Utils.getStackTraceString(ex);
			sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss") + " :  getPortNo() :: " + exptn + "\n");
		} finally {
			// Also runs on the returns inside the loop. destroy closes the process's pipes too.
			if (child != null) {
				child.destroy();
			}
		}
		// Reached only after an exception in the lookup, so the value is still empty, since each
		// assignment to portno is followed directly by a return.
		return portno;
	}

	/**
	 * Ids are distinct only when calls fall on different Utils.DateTimeNow() values; two requests
	 * made in the same tick share one id.
	 */
	private static String GetUniqueTransactionId(long dateTime) {
		return String.valueOf(dateTime);
	}

	/**
	 * Connects, sends one framed request, then reads framed replies for up to 30 seconds until one
	 * echoes requestId and, when orderId is non-empty, the same data.orderId. Returns null if none
	 * matches in time. Exceptions are thrown on to the public method, after the finally purges,
	 * logs and closes the port.
	 */
	private DeviceResponse ReadWriteOnTerminal(String portName, int baudRate, int parity, int dataBits, int stopBits,
			int debugMode, String requestId, String orderId, String Request) throws Exception {
		DeviceResponse deviceResponse = null;
		String response = "";
		SerialPort sp = null;
		try {
			sp = connect(portName, baudRate, parity, dataBits, stopBits, debugMode);
			if (sp != null) {
				// request is prefixed with its length as four digits
				String reqData_length = String.format("%04d", Request.length());
				Request = reqData_length + Request;
				// Purging before the write drops any leftover bytes from an earlier exchange.
				ClearBuffers(sp);
				sp.writeString(Request);
				sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss")
						+ " : ReadWriteOnTerminal() :: Request Send To Device : " + Request + "\n");
				long size = 0;
				long startTime = Utils.DateTimeNow();
				// Polls the input buffer without sleeping; the 30 second limit is checked only
				// between passes.
				while ((Utils.DateTimeNow() - startTime) < 30 * 1000) {
					int datalength = sp.getInputBufferBytesCount();
					if (datalength > 0) {
						sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss")
								+ " :: BytesToRead in Input Buffer : " + datalength + "\n");
						// A size of 0 marks the start of a new reply, whose first four bytes are
						// its length in ASCII digits, e.g. "0250" gives 250. Non-digit bytes make
						// parseLong throw out of this method.
						if (size == 0) {
							byte[] inputbufferforSize = sp.readBytes(4);
							size = Long.parseLong(new String(inputbufferforSize));
							sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss")
									+ " :: Size of Response from Device : " + size + "\n");
						}
						// Character count is compared with the byte length, which only agrees for
						// single-byte text. readString takes all available bytes, so the result
						// can exceed size. The body may not have arrived yet when only the length
						// has.
						if (response.length() < size && sp.getInputBufferBytesCount() > 0) {
							response = response + sp.readString();
							sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss") + " :: Response from Device : "
									+ response + "\n");
						}
						// While fewer characters than size have been read, the pass restarts and
						// later passes append more.
						if (size - response.length() > 0) {
							sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss")
									+ " :: Remaining length of Data to be Read : "
									+ (size - response.length()) + "\n");
							continue;
						} else if (response != null && response.contains("requestId")) {
							ObjectMapper mapper = new ObjectMapper();
							JsonNode jObject = mapper.readTree(response);
							JsonNode data = jObject.get("data");
							// requestId, checksum and command must be present, or asText on the
							// missing node throws.
							String reqId = jObject.get("requestId").asText();
							String checksum = jObject.get("checksum").asText();
							String resp = jObject.get("command").asText();
							if (orderId != null && !orderId.isEmpty()) {
								// With an orderId, the reply must echo both ids, and data must
								// then hold an orderId field.
								if (requestId.equals(reqId) && orderId.equals(data.get("orderId").asText())) {
									// Stores the request's own id, which equals the reply's once
									// the check above passes.
									deviceResponse = new DeviceResponse(checksum, data.toString(), resp, requestId);
									break;
								}
							} else {
								if (requestId.equals(jObject.get("requestId").asText())) {
									deviceResponse = new DeviceResponse(checksum, data.toString(), resp, requestId);
									break;
								}
							}
						}
						// A complete reply that is not this request's is dropped, and the next is read.
						response = "";
						size = 0;
					}
				}
			} else {
				sb.append(Utils.DateTimeNowToString("yyyyMMMddHHmmss")
						+ " :  ReadWriteOnTerminal() :: serialPort is null, returning Error response from here\n");
				// The message is the DeviceNotAvailable error type, which the public method's
				// catch passes to ErrorResponse.
				throw new Exception(Constants.ErrorType.DeviceNotAvailable.toString());
			}
		} finally {
			ClearBuffers(sp);
			// Logged before disconnect, so disconnect's own addLog writes only its own lines.
			addLog("ReadWriteOnTerminal()", sb.toString(), debugMode);
			if (sp != null) {
				disconnect(sp, debugMode);
			}
		}
		// Null when 30 seconds pass without a matching reply; what the caller returns then depends
		// on ParseRespData.
		return deviceResponse;
	}

}
