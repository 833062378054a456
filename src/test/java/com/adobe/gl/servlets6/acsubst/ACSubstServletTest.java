/*
 * Requests the substitution servlet over HTTP and checks the filled template and its content type,
 * how markup characters in a field and an absent field come out, and the 500 status for a template
 * that does not exist.
 */
package com.adobe.gl.servlets6.acsubst;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adobe.gl.WebApp;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

/** Job 9: the AlterCast substitution servlet fills a template with the request's fields. */
public class ACSubstServletTest {

    @Test
    public void fillsTheTemplateWithTheRequestFields() throws Exception {
        try (WebApp web = new WebApp().start()) {
            HttpResponse<String> r = web.get("/acsubst?_t=stubs/altercast/greeting.html&name=Ann&order=42");
            assertEquals(200, r.statusCode());
            assertEquals("text/html", r.headers().firstValue("Content-Type").get());
            assertEquals("<html><body>\n<h3>Hello, Ann!</h3>\n<p>Your order 42 is on its way.</p>\n</body></html>\n", r.body());

            r = web.get("/acsubst?_t=stubs/altercast/greeting.html&name=%3Cb%3E%26%22%27&_d=1");
            // The name arrives URL-encoded as <b>&"' and is put into the template without HTML
            // escaping.
            assertEquals("<h3>Hello, <b>&\"'!</h3>", r.body().split("\n")[1]);
            // No order field was sent, so its placeholder stays in the output as written.
            assertEquals("<p>Your order ${order} is on its way.</p>", r.body().split("\n")[2]);

            r = web.get("/acsubst?_t=stubs/altercast/none.html&name=Ann");
            assertEquals(500, r.statusCode());
        }
    }
}
