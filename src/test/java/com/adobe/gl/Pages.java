package com.adobe.gl;

import com.adobe.gl.runtime6.utils.GLContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;

/** Builds GLContexts as a page does, over an application rooted at a folder. */
public class Pages {
    public static final String WEBAPP = "src/main/webapp";

    public static MockServletContext application(String root) {
        return new MockServletContext("file:" + new File(root).getAbsolutePath(), new DefaultResourceLoader());
    }

    /** A GET of /page.jsp with a session; params are name, value pairs. */
    public static MockHttpServletRequest request(MockServletContext app, String... params) {
        MockHttpServletRequest req = new MockHttpServletRequest(app, "GET", "/page.jsp");
        req.setServletPath("/page.jsp");
        req.setSession(new MockHttpSession(app));
        for (int i = 0; i < params.length; i += 2) {
            req.addParameter(params[i], params[i + 1]);
        }
        return req;
    }

    public static GLContext context(MockHttpServletRequest req) {
        return new GLContext(new MockPageContext(req.getServletContext(), req, new MockHttpServletResponse()));
    }

    public static GLContext context(String root, String... params) {
        return context(request(application(root), params));
    }

    /** What the page wrote so far. */
    public static String output(GLContext gl) throws Exception {
        gl.getOut().flush();
        return ((MockHttpServletResponse) gl.getResponse()).getContentAsString();
    }

    /** A new application folder holding config/datasources/name with the given text. */
    public static String root(String name, String text) throws Exception {
        File root = Files.createTempDirectory("gl").toFile();
        writeDataSource(root.getPath(), name, text);
        return root.getPath();
    }

    public static void writeDataSource(String root, String name, String text) throws Exception {
        write(root, "config/datasources/" + name, text);
    }

    public static void write(String root, String path, String text) throws Exception {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), text);
    }

    /** Settings of a pooled H2 database in memory filled by the demo script. */
    public static String h2(String db) {
        return "driver=org.h2.Driver\ndburl=jdbc:h2:mem:" + db + ";DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE;"
            + "INIT=RUNSCRIPT FROM '" + WEBAPP + "/config/datasources/demo.sql'\nuser=sa\npassword=\n"
            + "pool.nstart=1\npool.nmax=2\n";
    }

    /** What the code prints to standard output while it runs. */
    public static String stdout(Runnable r) {
        PrintStream old = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            r.run();
        } finally {
            System.setOut(old);
        }
        return bytes.toString();
    }
}
