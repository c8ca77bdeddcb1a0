/*
 * Tests each call of Payments end to end against Terminal objects that serve pseudo-terminal
 * ports, then parse the JSON text each call returns and check its statusCode and data fields. Two
 * shared terminals are started once for the whole class. One approves sales after 500 ms and the
 * other never does. Tests that need other behaviour open their own port. Each terminal keeps its
 * orders in memory for as long as the tests run, so every test uses its own orderId and so does
 * not depend on the order the tests run in.
 */
package Paytm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import terminal.Terminal;

/**
 * Runs the calls of Payments against the terminal stand-in, with the short timings of the
 * PaytmPayments.properties in the tests' working directory
 */
class PaymentsTest {

    private static final ObjectMapper mapper = new ObjectMapper();
    private final Payments payments = new Payments();

    @BeforeAll
    static void startTerminals() throws Exception {
        // Sales on this port turn SUCCESS on the first request that comes at least 500 ms after
        // the Sale was accepted.
        serve(new Terminal("ttyApproving"), 500);
        // With -1 a sale stays PENDING, so it can still be cancelled.
        serve(new Terminal("ttyNeverApproving"), -1);
    }

    private static void serve(final Terminal terminal, final long approveAfter) {
        Thread thread = new Thread(() -> {
            try {
                terminal.serve(approveAfter);
            } catch (IOException e) {
                // the pair is gone
            }
        });
        // The serve loop never returns, so a daemon thread is needed or it would keep the JVM
        // alive after the tests end.
        thread.setDaemon(true);
        thread.start();
    }

    private String sale(String portName, String orderId) {
        // Fixed merchant M1. Note that paymentMode ("CARD") comes before amount ("12.50") in the
        // argument list.
        return payments.Sale(portName, 115200, 0, 8, 1, 0, "M1", orderId, "CARD", "12.50", null, null, null, null);
    }

    private static String statusCode(String response) throws IOException {
        // A response without a statusCode field makes get return null, and the test then fails
        // with a NullPointerException.
        return mapper.readTree(response).get("statusCode").asText();
    }

    @Test
    void connectionCheckAnswersSuccess() throws Exception {
        assertEquals("SUCCESS", statusCode(payments.ConnectionCheck("ttyApproving", 115200, 0, 8, 1, 0)));
    }

    @Test
    void saleReturnsTheFinalStatusAfterPolling() throws Exception {
        JsonNode response = mapper.readTree(sale("ttyApproving", "sale-1"));
        assertEquals("SUCCESS", response.get("statusCode").asText());
        assertEquals("sale-1", response.get("orderId").asText());
        assertEquals("12.50", response.get("amount").asText());
    }

    @Test
    void unapprovedSaleTimesOutAndIsCancelled() throws Exception {
        // The whole error JSON is compared, so an extra field or a different field order would
        // fail this line. The Cancel that follows succeeds only because the order is still
        // PENDING.
        assertEquals("{\"statusCode\":\"1101\",\"statusMessage\":\"Timeout\"}", sale("ttyNeverApproving", "sale-2"));
        assertEquals("SUCCESS", statusCode(payments.Cancel("ttyNeverApproving", 115200, 0, 8, 1, 0, "M1", "sale-2")));
        assertEquals("CANCELLED", statusCode(payments.Status("ttyNeverApproving", 115200, 0, 8, 1, 0, "M1", "sale-2")));
    }

    @Test
    void voidOfACompletedSaleSucceedsOnce() throws Exception {
        sale("ttyApproving", "sale-3");
        // A Void moves a SUCCESS order to VOIDED. The second Void finds VOIDED, not SUCCESS, and
        // so gives FAILED.
        assertEquals("SUCCESS", statusCode(payments.Void("ttyApproving", 115200, 0, 8, 1, 0, "M1", "sale-3")));
        assertEquals("VOIDED", statusCode(payments.Status("ttyApproving", 115200, 0, 8, 1, 0, "M1", "sale-3")));
        assertEquals("FAILED", statusCode(payments.Void("ttyApproving", 115200, 0, 8, 1, 0, "M1", "sale-3")));
    }

    @Test
    void statusOfAnUnknownOrderAndReceiptOfAKnownOne() throws Exception {
        // No Sale ever used this orderId, so the terminal has no order for it.
        assertEquals("NOT_FOUND", statusCode(payments.Status("ttyApproving", 115200, 0, 8, 1, 0, "M1", "unknown")));
        sale("ttyApproving", "sale-4");
        assertEquals("SUCCESS", statusCode(payments.PrintReceipt("ttyApproving", 115200, 0, 8, 1, 0, "M1", "sale-4")));
    }

    @Test
    void missingPortGivesDeviceNotAvailable() throws Exception {
        // No terminal was made for this port, so the call cannot open it.
        assertEquals("1100", statusCode(payments.ConnectionCheck("ttyMissing", 115200, 0, 8, 1, 0)));
    }

    @Test
    void replyWithAWrongChecksumGivesInvalidChecksum() throws Exception {
        // One-shot terminal: it answers a single request with checksum "0", which can never match
        // a 64-digit SHA-256, and then its thread ends.
        final Terminal terminal = new Terminal("ttyWrongChecksum");
        new Thread(() -> {
            try {
                String requestId = mapper.readTree(terminal.readRequest()).get("requestId").asText();
                terminal.reply("{\"requestId\":\"" + requestId
                        + "\",\"command\":5,\"checksum\":\"0\",\"data\":{\"statusCode\":\"SUCCESS\"}}");
            } catch (IOException e) {
                // the pair is gone
            }
        }).start();
        assertEquals("1102", statusCode(payments.ConnectionCheck("ttyWrongChecksum", 115200, 0, 8, 1, 0)));
    }

    @Test
    void noReplyWithin30SecondsGivesTimeout() throws Exception {
        // The port pair exists but nothing reads it, so the request is never answered.
        new Terminal("ttySilent");
        assertEquals("1101", statusCode(payments.Status("ttySilent", 115200, 0, 8, 1, 0, "M1", "sale-5")));
    }

    @Test
    void debugModeAppendsTheExchangeToLogger() throws Exception {
        Path logger = Paths.get("logger.txt");
        // The log file is deleted first so the checks only see lines from this one call. It is
        // resolved against the working directory.
        Files.deleteIfExists(logger);
        payments.ConnectionCheck("ttyApproving", 115200, 0, 8, 1, 1);
        String log = new String(Files.readAllBytes(logger));
        assertTrue(log.contains("Request Send To Device : "));
        assertTrue(log.contains("Verified final response : {\"statusCode\":\"SUCCESS\"}"));
    }
}
