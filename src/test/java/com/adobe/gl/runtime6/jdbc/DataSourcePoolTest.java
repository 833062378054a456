/*
 * Checks GLDataSourceFactory and GLDataSource against in-memory H2 databases. Sources are looked
 * up by name from <name>.jdbc.sbs files under a temporary application root. A source is cached per
 * application and rebuilt when its file's modification time changes, and its pool settings decide
 * whether connections come from a GLConnectionPool. The last test drives a pool directly to check
 * its idle limit and expiry.
 */
package com.adobe.gl.runtime6.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.gl.Pages;
import com.adobe.gl.runtime6.utils.GLContext;

import java.io.File;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Hashtable;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockServletContext;

/** Job 3: data sources by name, rebuilt when their file changes, and their connection pools. */
public class DataSourcePoolTest {

    private static final String DB = "driver=org.h2.Driver\ndburl=jdbc:h2:mem:pool\nuser=sa\npassword=\n";

    @Test
    public void pooledSourceIsCachedReturnsConnectionsAndIsRebuiltWhenItsFileChanges() throws Exception {
        String root = Pages.root("p.jdbc.sbs", DB + "pool.nstart=1\npool.nmax=2\n");
        MockServletContext app = Pages.application(root);
        GLContext gl = Pages.context(Pages.request(app));
        DataSource ds = GLDataSourceFactory.getInstance(gl, "p");
        // A second context over the same application gets the cached instance.
        assertSame(ds, GLDataSourceFactory.getInstance(Pages.context(Pages.request(app)), "p"));

        Connection c = ds.getConnection();
        assertTrue(c instanceof GLPooledConnection);
        ResultSet r = c.createStatement().executeQuery("SELECT 6 * 7");
        r.next();
        assertEquals(42, r.getInt(1));
        c.setAutoCommit(false);
        c.close();
        assertTrue(c.isClosed());

        File f = new File(root, "config/datasources/p.jdbc.sbs");
        Pages.writeDataSource(root, "p.jdbc.sbs", DB + "pool.nstart=1\npool.nmax=3\n");
        // Moving the modification time 5 seconds ahead makes the change visible even when the
        // rewrite lands within the file system's timestamp resolution.
        f.setLastModified(f.lastModified() + 5000);
        String[] next = new String[1];
        // The rebuild prints the replaced pool's statistics to standard output: one connection
        // handed out from the pool, one returned, none outstanding.
        String out = Pages.stdout(() -> {
            try {
                next[0] = GLDataSourceFactory.getInstance(gl, "p").toString();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertTrue(out.contains("frompool 1") && out.contains("backtopool 1") && out.contains("outstanding 0"), out);
        assertNotSame(ds, GLDataSourceFactory.getInstance(gl, "p"));
        // Lookup through the context and through the application object share one cache.
        assertSame(GLDataSourceFactory.getInstance(gl, "p"), GLDataSourceFactory.getInstance(gl.getApplication(), "p"));
        // The replaced source still works but no longer hands out pooled connections.
        Connection plain = ds.getConnection();
        assertFalse(plain instanceof GLPooledConnection);
        plain.close();
    }

    @Test
    public void sourceWithoutPoolOpensPlainConnections() throws Exception {
        GLContext gl = Pages.context(Pages.root("q.jdbc.sbs", DB));
        Connection c = GLDataSourceFactory.getInstance(gl, "q").getConnection();
        assertFalse(c instanceof GLPooledConnection);
        c.close();
        assertTrue(c.isClosed());
    }

    /**
     * Builds a source straight from settings and reports whether its first connection came from a
     * pool; shutdown runs after close, and the check looks only at the connection object.
     */
    private static boolean pooled(String nstart, String nmax) throws Exception {
        Hashtable h = new Hashtable();
        h.put(GLDataSourceFactory.DSNAME, "x");
        h.put("driver", "org.h2.Driver");
        h.put("dburl", "jdbc:h2:mem:rules");
        h.put("user", "sa");
        h.put("password", "");
        if (nstart != null) {
            h.put("pool.nstart", nstart);
        }
        if (nmax != null) {
            h.put("pool.nmax", nmax);
        }
        GLDataSource ds = new GLDataSource(h);
        Connection c = ds.getConnection();
        c.close();
        ds.shutdown();
        return c instanceof GLPooledConnection;
    }

    @Test
    public void poolSettingsDecideWhetherThereIsAPool() throws Exception {
        // The settings here are pooled when pool.nstart is a number, trimmed, and not above a
        // numeric pool.nmax; a missing or non-numeric nmax still allows a pool. No nstart, a
        // non-numeric one, or 5 against a max of 3 gives plain connections.
        assertTrue(pooled("0", "1"));
        assertTrue(pooled(" 2 ", null));
        assertTrue(pooled("1", "many"));
        assertFalse(pooled(null, "3"));
        assertFalse(pooled("some", "3"));
        assertFalse(pooled("5", "3"));
    }

    @Test
    public void poolKeepsAtMostNmaxIdleConnections() throws Exception {
        Hashtable h = new Hashtable();
        h.put("driver", "org.h2.Driver");
        h.put("dburl", "jdbc:h2:mem:idle");
        h.put("user", "sa");
        h.put("password", "");
        GLDataSource ds = new GLDataSource(h);
        // nstart 0 and nmax 1, so both connections below are opened from the database.
        GLConnectionPool pool = new GLConnectionPool(ds, 0, 1);
        Connection a = pool.getConnection();
        Connection b = pool.getConnection();
        assertEquals(2, pool.getOutstandingConnections());
        pool.returnConnection(a);
        // a fills the single idle place; b finds the pool full and is closed.
        pool.returnConnection(b);
        assertEquals(0, pool.getOutstandingConnections());
        assertFalse(a.isClosed());
        assertTrue(b.isClosed());
        assertSame(a, pool.getConnection());
        StringBuffer stats = new StringBuffer();
        pool.getStatistics(stats);
        // One reuse of a, two fresh opens, one kept and one closed on return, and the reused a
        // still out.
        assertTrue(stats.toString().contains("frompool 1\nfromdb 2\nbacktopool 1\nbacktodb 1\noutstanding 1"), stats.toString());

        // a connection idle for over 45 minutes is closed, not handed out
        pool.returnConnection(a);
        // condates holds each idle connection's return time; time 0 makes a look long expired.
        Field dates = GLConnectionPool.class.getDeclaredField("condates");
        dates.setAccessible(true);
        ((Hashtable) dates.get(pool)).put(a, 0L);
        assertNotSame(a, pool.getConnection());
        assertTrue(a.isClosed());
        pool.closePool();
    }
}
