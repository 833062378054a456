/*
 * CSWError collects posted form fields whose names end in an index, such as name[2], as records
 * keyed by that index and keeps field errors beside them. After storeError puts it in the session,
 * the next request with FORMERR gets the same object back. A record source of the same name then
 * shows the posted values and errors in place of the database row at that position.
 */
package com.adobe.gl.runtime6.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.gl.Pages;
import com.adobe.gl.runtime6.jdbc.CSWResultSet;

import java.util.Hashtable;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockServletContext;

/** Job 6: posted values and their errors are kept and shown by the next request. */
public class FormErrorTest {

    @Test
    public void postedValuesAndErrorsComeBackWithFormerr() throws Exception {
        String root = Pages.root("fe.jdbc.sbs", Pages.h2("fe"));
        MockServletContext app = Pages.application(root);
        // Both name[2] and ~price[2] end up on record 2 under their bare names, as the later reads
        // show. $cswName gives the error its name.
        MockHttpServletRequest post = Pages.request(app, "name[2]", "Big eraser", "~price[2]", "lots", "$cswName", "p");
        post.setMethod("POST");
        GLContext gl = Pages.context(post);
        CSWError er = CSWError.newError(gl, "p");
        assertEquals("p", er.GetName());
        assertEquals("p", er.DollarData().get("$cswName"));
        // The position comes from the [2] suffix of the posted fields.
        assertEquals(2, er.AbsolutePosition());
        er.SetError("price", "not a number");
        gl.storeError(er);

        // The next request shares the session and sets FORMERR, which makes getError return the
        // stored object itself.
        MockHttpServletRequest next = Pages.request(app, "RECORD_INDEX[p]", "1", "FORMERR", "1");
        next.setSession(post.getSession());
        GLContext gl2 = Pages.context(next);
        assertSame(er, gl2.getError());
        CSWResultSet rs = CSWResultSet.wrapJDBCResultSet(gl2, "fe", "SELECT id, name, price FROM product ORDER BY id", "block=3", "id", "p");
        // At record 2 the posted values replace the database ones, even the non-numeric price, and
        // the error is found by field name.
        rs.MoveTo(2);
        assertEquals("Big eraser", rs.Value("name"));
        assertEquals("lots", rs.Value("price"));
        assertEquals("not a number", rs.Error("price"));
        // A non-empty error becomes class='error', and an empty one becomes nothing.
        assertEquals("class='error'", gl2.showError(rs.Error("price")));
        assertEquals("", gl2.showError(rs.Error("name")));
        // Record 1 had no posted values, so it reads from the database.
        rs.MoveTo(1);
        assertEquals("Pencil", rs.Value("name"));

        // Without FORMERR, the same session gives no stored error.
        MockHttpServletRequest plain = Pages.request(app);
        plain.setSession(post.getSession());
        assertNull(Pages.context(plain).getError());
        // A source whose query has no price column gives an empty error for price at record 2.
        CSWResultSet other = CSWResultSet.wrapJDBCResultSet(gl2, "fe", "SELECT id FROM product", "all", "id", "p");
        other.MoveTo(2);
        assertEquals("", other.Error("price"));
    }

    @Test
    public void formFieldNamesAndExtents() throws Exception {
        // Only the last bracket is the record index, so a[1][3] is field a[1] at record 3. The
        // page spans records 3 to 5, so c[0] does not extend it, and junk has no index at all.
        CSWError er = CSWError.newError(Pages.context(Pages.WEBAPP, "a[1][3]", "x", "b[5]", "y", "c[0]", "z", "junk", "j"), "e");
        assertEquals("e", er.GetName());
        assertEquals(3, er.FirstRecordOnPage());
        assertEquals(5, er.LastRecordOnPage());
        assertEquals("x", er.Value("a[1]"));
        er.MoveTo(5);
        assertEquals("y", er.Value("b"));
        // A field with no value at the current record reads as GLNull.val, and so does one changed
        // to null.
        assertEquals(GLNull.val, er.Value("c"));
        er.ChangeValue("b", null);
        assertEquals(GLNull.val, er.Value("b"));
        Hashtable key = new Hashtable();
        key.put("a[1]", "x");
        // MoveToKey finds the record whose fields equal every pair in the table, here record 3.
        er.MoveToKey(key);
        assertEquals(3, er.AbsolutePosition());

        // With no indexed parameters there are zero records, which counts as both last record and
        // no records, even without a context.
        CSWError empty = CSWError.newError(Pages.context(Pages.WEBAPP), "e");
        assertEquals(0, empty.RecordCount());
        assertTrue(GLCondition.LastRecord(null, empty) && GLCondition.NoRecords(null, empty));
    }
}
