/*
 * Checks the Custom Merchant code against a separate provider process. A child JVM running the
 * provider source is started once for the class and polled until it answers. Each test writes
 * shop.cm.sbs pointing at it, which CMUtils.getProviderInfo reads for provider name shop. Two
 * tests go through pages served by WebApp, whose kept cookie makes one session, and therefore one
 * shopper id, per test. The third calls the setup methods directly on a mock page context.
 */
package com.adobe.gl.runtime6.custommerchant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.gl.Pages;
import com.adobe.gl.WebApp;
import com.adobe.gl.runtime6.utils.GLContext;
import com.adobe.gl.runtime6.utils.GLException;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 8: the cart and order form of the provider stand-in, and the Custom Merchant form setup. */
public class CustomMerchantTest {
    private static Process provider;
    private static String url;

    @BeforeAll
    public static void startProvider() throws Exception {
        int port;
        // A server socket on port 0 finds a free port, which is closed again so the provider can
        // bind it.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        url = "http://127.0.0.1:" + port + "/cm";
        // Runs the provider source file with the java launcher of the current JVM, passing the
        // port; inheritIO shows its output alongside the test output.
        provider = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/custommerchant/CMProvider.java",
            String.valueOf(port)).inheritIO().start();
        for (int i = 0; ; i++) {
            try {
                new java.net.URL(url + "?action=get-cart").openStream().close();
                return;
            } catch (java.io.IOException e) {
                // Up to 102 attempts 200 ms apart, about 20 seconds, before the last IOException
                // fails the setup.
                if (i > 100) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    @AfterAll
    public static void stopProvider() {
        provider.destroy();
    }

    /**
     * Settings file text: the provider URL and the merchant id that the set-up actions later
     * carry.
     */
    private static String settings() {
        return "url=" + url + "\nmerchant-id=test-merchant\n";
    }

    @Test
    public void cartPageShowsTheShoppersItems() throws Exception {
        try (WebApp web = new WebApp()) {
            Pages.writeDataSource(web.root, "shop.cm.sbs", settings());
            web.start();
            String page = web.get("/cart.jsp").body();
            // The shopper shown on the page is the HTTP session id, so items added under it
            // directly at the provider fill this browser's cart.
            String shopper = page.replaceAll("(?s).*Cart of shopper ([^<]*)</h3>.*", "$1");
            assertTrue(page.contains("0 items, total $0.00"), page);
            web.http.send(HttpRequest.newBuilder(URI.create(url + "?action=add-to-cart&merchant-id=test-merchant&shopper-id="
                + shopper + "&sku=INK&description=Ink&unit-price=3.25&quantity=2")).build(), HttpResponse.BodyHandlers.ofString());
            // No quantity is given for PAD, and the totals show it counts as one: 2 × 3.25 + 1.50
            // = 8.00 for 3 items.
            web.http.send(HttpRequest.newBuilder(URI.create(url + "?action=add-to-cart&merchant-id=test-merchant&shopper-id="
                + shopper + "&sku=PAD&description=Pad&unit-price=1.50")).build(), HttpResponse.BodyHandlers.ofString());

            page = web.get("/cart.jsp").body();
            assertTrue(page.contains("<tr><td>INK</td><td>Ink</td>\n<td>$3.25</td>\n<td><input name=\"quantity[1]\" value=\"2\">"), page);
            assertTrue(page.contains("<tr><td>PAD</td><td>Pad</td>"), page);
            // Splitting on the text and subtracting one counts its occurrences, so it must appear
            // exactly twice.
            assertEquals(2, page.split("3 items, total \\$8.00").length - 1, page);
            assertTrue(page.contains("<input type='hidden' name='$key[1]' value='INK'>"), page);
            assertTrue(page.contains("<input type='hidden' name='$key[2]' value='PAD'>"), page);
            assertTrue(page.contains("name='$purchase_cancel' value='/index.jsp'"), page);
        }
    }

    @Test
    public void cartFormsChangeTheProvidersCartAndPurchaseIsRefused() throws Exception {
        try (WebApp web = new WebApp()) {
            Pages.writeDataSource(web.root, "shop.cm.sbs", settings());
            web.start();
            // Form 1 on the empty cart adds an item, and the response is a redirect rather than a
            // page.
            HttpResponse<String> r = web.submit("/cart.jsp", web.get("/cart.jsp").body(), 1, "$$action", "add-to-cart");
            assertEquals(302, r.statusCode());
            String page = web.get("/cart.jsp").body();
            assertTrue(page.contains("<tr><td>PEN-1</td><td>Fountain pen</td>") && page.contains("1 items, total $24.50"), page);

            web.submit("/cart.jsp", page, 0, "$$action", "change-cart-props", "quantity[1]", "3");
            page = web.get("/cart.jsp").body();
            // Quantity 3 at 24.50 gives 73.50.
            assertTrue(page.contains("3 items, total $73.50"), page);

            r = web.submit("/cart.jsp", page, 2, "$$action", "purchase");
            // Purchase leads to the cancel URL /index.jsp and leaves the cart as it was.
            assertTrue(r.headers().firstValue("Location").get().endsWith("/index.jsp"));
            page = web.get("/cart.jsp").body();
            assertTrue(page.contains("3 items, total $73.50"), page);

            web.submit("/cart.jsp", page, 0, "$$action", "clear-cart");
            page = web.get("/cart.jsp").body();
            assertTrue(page.contains("0 items, total $0.00") && !page.contains("PEN-1</td>"), page);
        }
    }

    @Test
    public void cartFormSetup() throws Exception {
        String root = Pages.root("shop.cm.sbs", settings());
        GLContext gl = Pages.context(root, "color", "red");
        // "$return" as the return URL becomes the current page with its query, while the cancel
        // URL /done.jsp passes through unchanged.
        CMCartAction.setupAddToCart(gl, "$return", "/done.jsp", "shop", "PEN", "Pen", 2.5);
        CMCartAction.setupForm(gl, null);
        String out = Pages.output(gl);
        assertTrue(out.contains("<input type='hidden' name='$add-to-cart_return' value='/page.jsp?color=red'>"), out);
        assertTrue(out.contains("<input type='hidden' name='$add-to-cart_cancel' value='/done.jsp'>"), out);
        String csg = out.replaceAll("(?s).*name='\\$csg' value='([^']*)'.*", "$1");
        // The $csg value is the key under which the set-up action was interned; unintern gives
        // that action back, with fields taken from the arguments, the settings file and the
        // session.
        CMCartAction action = (CMCartAction) gl.unintern(csg);
        assertEquals("PEN", action.sku);
        assertEquals("2.5", action.unitPrice);
        assertEquals("test-merchant", action.merchantID);
        assertEquals(url, action.providerURL);
        assertEquals(gl.getRequest().getSession().getId(), action.shopperID);

        // A provider name with no settings file, a null provider and an unknown one all raise
        // GLException.
        GLException x = assertThrows(GLException.class, () -> CMCartAction.setupClearCart(gl, "$return", "$return", "cart"));
        assertEquals("CMCartAction.setupClearCart: invalid content source: cart", x.getMessage());
        assertThrows(GLException.class, () -> CMOrderAction.setupPurchaseNow(gl, "$return", "$return", null));
        assertThrows(GLException.class, () -> CSWCMCart.newCart(gl, "", "nowhere", "c"));
    }
}
