/*
 * rejectUnauthorizedCallers compares the caller's remote address with the rows of
 * WEB-INF/friends.xml. A match marks the context friendly and stores a session attribute;
 * otherwise it throws a 403 GLException that names the address. Friends are reread per application
 * root, so a missing file refuses everyone.
 */
package com.adobe.gl.runtime6.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.gl.Pages;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockServletContext;

/** Job 12: only the callers of WEB-INF/friends.xml are accepted. */
public class FriendsTest {

    /**
     * Builds a context for a request coming from the given remote address in app.
     */
    private static GLContext caller(MockServletContext app, String address) {
        MockHttpServletRequest req = Pages.request(app);
        req.setRemoteAddr(address);
        return Pages.context(req);
    }

    @Test
    public void localCallerIsAFriendAndOthersAreRefused() throws Exception {
        MockServletContext app = Pages.application(Pages.WEBAPP);
        // The default webapp accepts the loopback caller in both its IPv4 and IPv6 forms.
        GLContext local = caller(app, "127.0.0.1");
        local.rejectUnauthorizedCallers();
        assertTrue(local.friendly);
        // Success also stores the flag in the session, using the attribute name as its value.
        assertEquals("com.adobe.gl.friendly", local.getRequest().getSession().getAttribute("com.adobe.gl.friendly"));
        caller(app, "::1").rejectUnauthorizedCallers();

        GLContext stranger = caller(app, "10.1.2.3");
        GLException x = assertThrows(GLException.class, stranger::rejectUnauthorizedCallers);
        assertEquals(403, x.getHttpError());
        // The message names the refused address, and friendly stays false.
        assertEquals("I don't know you, 10.1.2.3", x.getMessage());
        assertFalse(stranger.friendly);
    }

    @Test
    public void masksAndAMissingFriendsFile() throws Exception {
        String root = Pages.root("x.jdbc.sbs", "");
        // Each row is an address with an optional mask. The first row's mask admits the caller
        // because both addresses agree on the masked bits, and the file yields two entries.
        Pages.write(root, "WEB-INF/friends.xml",
            "<table><tr><td>10.1.0.0</td><td>255.255.0.0</td></tr><tr><td>10.9.9.9</td></tr></table>");
        GLContext net = caller(Pages.application(root), "10.1.2.3");
        assertEquals(2, net.getFriends().length);
        net.rejectUnauthorizedCallers();
        assertTrue(net.friendly);

        // A root without friends.xml refuses even the loopback caller.
        assertThrows(GLException.class, caller(Pages.application(Pages.root("y.jdbc.sbs", "")), "127.0.0.1")::rejectUnauthorizedCallers);
    }
}
