/*
 * Stand-in for the card-payment terminal, a device that isn't to be had here. It makes a
 * pseudo-terminal pair with socat, serves the end named portName + ".terminal" and leaves the end
 * named portName as the port for Payments. It reads requests framed with four digits of length,
 * answers each with one framed reply and keeps its orders in memory.
 *
 * Usage: Terminal [portName] [seconds until a sale is approved, or never]
 */
package terminal;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class Terminal {

    private final RandomAccessFile terminalEnd;
    private final ObjectMapper mapper = new ObjectMapper();
    private final Map<String, Order> orders = new HashMap<String, Order>();
    /**
     * Milliseconds until a pending sale becomes SUCCESS, or -1 for never
     */
    private long approveAfter;

    private static class Order {
        String amount;
        String paymentMode;
        String status = "PENDING";
        long takenAt = System.currentTimeMillis();
    }

    public static void main(String[] args) throws Exception {
        String portName = args.length > 0 ? args[0] : "target/ttyPayments";
        String approval = args.length > 1 ? args[1] : "3";
        Terminal terminal = new Terminal(portName);
        System.out.println("Terminal ready: pass " + portName + " as portName; sales are approved "
                + (approval.equals("never") ? "never" : "after " + approval + " s"));
        terminal.serve(approval.equals("never") ? -1 : Long.parseLong(approval) * 1000);
    }

    public Terminal(String portName) throws Exception {
        Path paymentsEnd = Paths.get(portName);
        Path servedEnd = Paths.get(portName + ".terminal");
        Files.deleteIfExists(paymentsEnd);
        Files.deleteIfExists(servedEnd);
        final Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + paymentsEnd,
                "pty,raw,echo=0,link=" + servedEnd).inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(socat::destroy));
        for (int i = 0; i < 100 && !(Files.exists(paymentsEnd) && Files.exists(servedEnd)); i++) {
            Thread.sleep(50);
        }
        terminalEnd = new RandomAccessFile(servedEnd.toFile(), "rw");
    }

    /**
     * Answers every request that comes in, until the pair is gone
     */
    public void serve(long approveAfter) throws IOException {
        this.approveAfter = approveAfter;
        while (true) {
            reply(answer(mapper.readTree(readRequest())));
        }
    }

    public String readRequest() throws IOException {
        byte[] length = new byte[4];
        terminalEnd.readFully(length);
        byte[] request = new byte[Integer.parseInt(new String(length, StandardCharsets.US_ASCII))];
        terminalEnd.readFully(request);
        return new String(request, StandardCharsets.UTF_8);
    }

    /**
     * Sends the length first and the body a moment later, as bytes on a serial line may arrive
     */
    public void reply(String reply) throws IOException {
        terminalEnd.write(String.format("%04d", reply.length()).getBytes(StandardCharsets.US_ASCII));
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        terminalEnd.write(reply.getBytes(StandardCharsets.UTF_8));
    }

    private String answer(JsonNode request) throws IOException {
        JsonNode data = request.path("data");
        String orderId = data.path("orderId").asText(null);
        ObjectNode reply = mapper.createObjectNode();
        reply.set("requestId", request.get("requestId"));
        reply.set("command", request.get("command"));
        reply.put("checksum", "");
        ObjectNode replyData = reply.putObject("data");
        if (orderId != null) {
            replyData.put("orderId", orderId);
        }
        Order order = orders.get(orderId);
        if (order != null && order.status.equals("PENDING") && approveAfter >= 0
                && System.currentTimeMillis() - order.takenAt >= approveAfter) {
            order.status = "SUCCESS";
        }
        String status;
        if (request.has("data") && !SHA256(data.toString()).equals(request.path("checksum").asText())) {
            status = "FAILED";
        } else if (request.get("command").asInt() == 5) {
            status = "SUCCESS";
        } else if (request.get("command").asInt() == 1) {
            if (order == null) {
                order = new Order();
                order.amount = data.path("amount").asText();
                order.paymentMode = data.path("paymentMode").asText();
                orders.put(orderId, order);
                status = "ACCEPTED";
            } else {
                status = "FAILED";
            }
        } else if (order == null) {
            status = "NOT_FOUND";
        } else {
            switch (request.get("command").asInt()) {
                case 2:
                    status = changeStatus(order, "SUCCESS", "VOIDED");
                    break;
                case 3:
                    status = changeStatus(order, "PENDING", "CANCELLED");
                    break;
                case 4:
                    status = order.status;
                    replyData.put("amount", order.amount);
                    replyData.put("paymentMode", order.paymentMode);
                    break;
                case 6:
                    System.out.println("Receipt: orderId=" + orderId + " amount=" + order.amount + " paymentMode="
                            + order.paymentMode + " status=" + order.status);
                    status = "SUCCESS";
                    break;
                default:
                    status = "FAILED";
            }
        }
        replyData.put("statusCode", status);
        reply.put("checksum", SHA256(replyData.toString()));
        return reply.toString();
    }

    private static String changeStatus(Order order, String from, String to) {
        if (!order.status.equals(from)) {
            return "FAILED";
        }
        order.status = to;
        return "SUCCESS";
    }

    private static String SHA256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%064X", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
