// Stand-in for a Custom Merchant provider, which can't be had here: a small HTTP server of its own.
// Start it with: java stubs/custommerchant/CMProvider.java PORT   (it listens on 127.0.0.1:PORT/cm)
// It keeps carts in memory per merchant-id and shopper-id and answers, with XML, only the actions
// get-cart, get-order-form, add-to-cart (sku, description, unit-price, optional quantity),
// clear-cart, change-cart-props (sku, quantity; 0 removes the item) and purchase. It takes no
// payment, so purchase always answers unpaid (HTTP 402) and the cart stays.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Vector;

public class CMProvider {
    // cart key "merchant-id shopper-id" -> Vector of items {sku, description, unit-price, quantity}
    private static final Hashtable carts = new Hashtable();

    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/cm", CMProvider::handle);
        server.start();
        System.out.println("Custom Merchant stand-in on http://127.0.0.1:" + args[0] + "/cm");
    }

    private static void handle(HttpExchange ex) throws java.io.IOException {
        Hashtable q = new Hashtable();
        String query = ex.getRequestURI().getRawQuery();
        String[] pairs = (query == null) ? new String[0] : query.split("&");
        for (int i = 0; i < pairs.length; i++) {
            int eq = pairs[i].indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pairs[i].substring(0, eq), StandardCharsets.UTF_8),
                      URLDecoder.decode(pairs[i].substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String action = (String) q.get("action");
        int status = 200;
        String body;
        Vector cart;
        synchronized (carts) {
            String key = q.get("merchant-id") + " " + q.get("shopper-id");
            cart = (Vector) carts.get(key);
            if (cart == null) {
                carts.put(key, cart = new Vector());
            }
            if ("add-to-cart".equals(action) && q.get("sku") != null) {
                addItem(cart, q);
            }
            if ("clear-cart".equals(action)) {
                cart.clear();
            }
            if ("change-cart-props".equals(action) && q.get("sku") != null) {
                setQuantity(cart, q);
            }
            if ("get-cart".equals(action) || "add-to-cart".equals(action) || "clear-cart".equals(action)
                || "change-cart-props".equals(action)) {
                body = "<cart-response><cart>" + totals(cart) + items(cart) + "</cart></cart-response>";
            } else if ("get-order-form".equals(action)) {
                body = "<order-form-response><order-form>" + totals(cart) + "</order-form></order-form-response>";
            } else if ("purchase".equals(action)) {
                status = 402;
                body = "<error>payment required: this stand-in takes no payment</error>";
            } else {
                status = 400;
                body = "<error>unknown action " + xml(action) + "</error>";
            }
        }
        byte[] b = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        ex.sendResponseHeaders(status, b.length);
        OutputStream out = ex.getResponseBody();
        out.write(b);
        out.close();
    }

    private static void addItem(Vector cart, Hashtable q) {
        int n = Integer.parseInt((String) q.getOrDefault("quantity", "1"));
        int i = indexOf(cart, q.get("sku"));
        if (i >= 0) {
            String[] item = (String[]) cart.get(i);
            item[3] = String.valueOf(Integer.parseInt(item[3]) + n);
            return;
        }
        cart.add(new String[] {(String) q.get("sku"), (String) q.getOrDefault("description", ""),
                               new BigDecimal((String) q.get("unit-price")).toPlainString(), String.valueOf(n)});
    }

    private static void setQuantity(Vector cart, Hashtable q) {
        int n = Integer.parseInt((String) q.getOrDefault("quantity", "1"));
        int i = indexOf(cart, q.get("sku"));
        if (i >= 0 && n == 0) {
            cart.remove(i);
        } else if (i >= 0) {
            ((String[]) cart.get(i))[3] = String.valueOf(n);
        }
    }

    // The position of the item with this sku in the cart, or -1
    private static int indexOf(Vector cart, Object sku) {
        for (int i = 0; i < cart.size(); i++) {
            if (((String[]) cart.get(i))[0].equals(sku)) {
                return i;
            }
        }
        return -1;
    }

    private static String totals(Vector cart) {
        int count = 0;
        BigDecimal total = BigDecimal.ZERO.setScale(2);
        for (int i = 0; i < cart.size(); i++) {
            String[] item = (String[]) cart.get(i);
            count += Integer.parseInt(item[3]);
            total = total.add(new BigDecimal(item[2]).multiply(new BigDecimal(item[3])));
        }
        return "<item-count>" + count + "</item-count><total>" + total.toPlainString() + "</total>";
    }

    private static String items(Vector cart) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < cart.size(); i++) {
            String[] item = (String[]) cart.get(i);
            sb.append("<item><sku>").append(xml(item[0])).append("</sku><description>").append(xml(item[1]))
              .append("</description><unit-price>").append(item[2]).append("</unit-price><quantity>")
              .append(item[3]).append("</quantity></item>");
        }
        return sb.toString();
    }

    private static String xml(String s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
