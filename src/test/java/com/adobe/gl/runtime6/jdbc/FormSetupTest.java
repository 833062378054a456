/*
 * Exercises the JDBC form path. A CSWResultSet over the demo product table is set up for update or
 * add, and GLJdbcAction.setupForm writes hidden inputs and interns the action under the $csg key.
 * The action taken back with unintern then turns posted fields into typed values and binds them
 * into SQL built by the GLJdbc helpers. The second test checks those helpers and the
 * string-to-JDBC conversions on their own.
 */
package com.adobe.gl.runtime6.jdbc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.gl.Pages;
import com.adobe.gl.runtime6.utils.GLContext;
import com.adobe.gl.runtime6.utils.GLException;
import com.adobe.gl.runtime6.utils.GLNull;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

/** Job 5: record form setup, the interned action and the SQL helpers it gives to an update. */
public class FormSetupTest {

    @Test
    public void setupFormWritesHiddenInputsAndInternsTheAction() throws Exception {
        String root = Pages.root("fs.jdbc.sbs", Pages.h2("fs"));
        // The request places result set p at record index 4, and that index becomes the row suffix
        // [4].
        GLContext gl = Pages.context(root, "RECORD_INDEX[p]", "4");
        CSWResultSet rs = CSWResultSet.wrapJDBCResultSet(gl, "fs", "SELECT id, name, price FROM product ORDER BY id", "block=3", "id", "p");
        GLJdbcAction.setupUpdate(gl, rs, "$return", "/done.jsp");
        GLJdbcAction.setupForm(gl, rs);
        String out = Pages.output(gl);
        // The success target is written literally as $return, not turned into a page URL.
        assertTrue(out.contains("<input type='hidden' name='$update_success' value='$return'>"), out);
        assertTrue(out.contains("<input type='hidden' name='$update_failure' value='/done.jsp'>"), out);
        assertTrue(out.contains("<input type='hidden' name='$cswName' value='p'>"), out);
        String csg = out.replaceAll("(?s).*name='\\$csg' value='([^']*)'.*", "$1");

        GLJdbcAction action = (GLJdbcAction) gl.unintern(csg);
        // unintern is one-shot: the key is gone after the first lookup.
        assertNull(gl.unintern(csg));
        assertEquals("[4]", action.getRowName());
        assertEquals("product", action.getTableName());
        // The return URL keeps the page query, with its brackets percent-encoded.
        assertEquals("/page.jsp?RECORD_INDEX%5Bp%5D=4", action.fullReturnURL);
        // From index 4 with a block of 3, nextRow yields two rows, loading each row's key into
        // where; the second has id 6.
        assertTrue(action.nextRow(gl) && action.nextRow(gl));
        assertEquals(6, action.where.get("id"));
        assertFalse(action.nextRow(gl));

        GLJdbcAction.setupAdd(gl, rs, "$return", "$return");
        GLJdbcAction.setupForm(gl, rs);
        assertTrue(Pages.output(gl).contains("name='$add_success'"));

        Hashtable posted = new Hashtable();
        posted.put("name[4]", "Pad");
        posted.put("~price[4]", "4.25");
        posted.put("name[5]", "Other");
        posted.put("unknown[4]", "x");
        // Only fields with the [4] suffix that name a column are kept: name[5] and unknown[4] are
        // dropped, and ~price[4] still maps to the price column, converted to BigDecimal.
        Hashtable values = action.getFormData(gl, posted, "[4]");
        assertEquals(2, values.size());
        assertEquals("Pad", values.get("name"));
        assertEquals(0, new BigDecimal("4.25").compareTo((BigDecimal) values.get("price")));

        Hashtable where = new Hashtable();
        where.put("id", 4);
        String[] keys = {"id"};
        Connection c = GLJdbc.getConnection(gl, "fs");
        String[] set = {"name", "price"};
        // Builds UPDATE product SET name=? , price=? WHERE id=?; the offsets 0 and 2 make
        // fillClause bind the set values from parameter 1 and the key at parameter 3.
        PreparedStatement pst = c.prepareStatement("UPDATE product SET " + GLJdbc.makeBlankClause(set, ", ")
            + "WHERE " + GLJdbc.makeWhereClause(keys, where));
        action.fillClause(pst, set, values, 0);
        action.fillClause(pst, keys, where, 2);
        assertEquals(1, pst.executeUpdate());
        ResultSet r = c.createStatement().executeQuery("SELECT name, price FROM product WHERE id = 4");
        r.next();
        assertEquals("Pad", r.getString(1));
        assertEquals("4.25", r.getBigDecimal(2).toPlainString());
        assertEquals(6, GLJdbc.getRecordCountBySelectQuery(c, "product WHERE price > 2"));

        where.put("name", GLNull.val);
        String[] nullKeys = {"name", "id"};
        // makeWhereClause turns the GLNull key into IS NULL and compacts the array in place, so
        // {name, id} becomes {id, null} and fillClause binds only id.
        pst = c.prepareStatement("SELECT COUNT(*) FROM product WHERE " + GLJdbc.makeWhereClause(nullKeys, where));
        assertArrayEquals(new String[] {"id", null}, nullKeys);
        action.fillClause(pst, nullKeys, where, 0);
        r = pst.executeQuery();
        r.next();
        assertEquals(0, r.getInt(1));
        c.close();
    }

    @Test
    public void sqlHelpers() throws Exception {
        Hashtable h = new Hashtable();
        h.put("a", 1);
        h.put("b", GLNull.val);
        h.put("c", 3);
        String[] pt = {"a", "b", "c"};
        // A GLNull value gives IS NULL with no placeholder; the remaining keys shift left and the
        // tail is padded with null, which numKeys skips.
        assertEquals("a=? AND b IS NULL AND c=?", GLJdbc.makeWhereClause(pt, h));
        assertArrayEquals(new String[] {"a", "c", null}, pt);
        assertEquals(2, GLJdbc.numKeys(pt));
        assertEquals(0, GLJdbc.numKeys(new String[] {null}));
        // Each column becomes column=? plus a space, joined with the separator.
        assertEquals("a=? , b=? ", GLJdbc.makeBlankClause(new String[] {"a", "b"}, ", "));
        assertEquals("t", GLJdbc.getTableName("select a from t where x"));
        // The table name is the word after from; with nothing after it, GLException is thrown.
        assertThrows(GLException.class, () -> GLJdbc.getTableName("select 1 from"));

        GLContext gl = Pages.context(Pages.WEBAPP);
        assertEquals(5L, GLJdbc.toObject("5", Types.BIGINT, gl));
        assertEquals(Boolean.TRUE, GLJdbc.toObject("TRUE", Types.BIT, gl));
        assertEquals(2.5d, GLJdbc.toObject("2.5", Types.DOUBLE, gl));
        assertEquals(Timestamp.valueOf("2024-02-03 04:05:06"), GLJdbc.toObject("2024-02-03 04:05:06", Types.TIMESTAMP, gl));
        // A DATE string becomes a Timestamp at midnight. An unparseable date and an unsupported
        // type raise GLException, but a bad INTEGER lets NumberFormatException through.
        assertEquals(Timestamp.valueOf("2024-02-03 00:00:00"), GLJdbc.toObject("2024-02-03", Types.DATE, gl));
        assertThrows(GLException.class, () -> GLJdbc.toObject("someday", Types.DATE, gl));
        assertThrows(GLException.class, () -> GLJdbc.toObject("x", Types.BLOB, gl));
        assertThrows(NumberFormatException.class, () -> GLJdbc.toObject("x", Types.INTEGER, gl));
    }
}
