/*
 * Wraps a fixed product query on data source rs as a paged record source and checks its counts,
 * page bounds, values, positioning by index or key, new and copied records, and the link and key
 * strings the context builds from its position. The class-wide root holds the descriptor
 * rs.jdbc.sbs over a database built by Pages.h2. The one-time setup adds a table with a two-column
 * primary key so composite keys can be tested. The products helper wraps the query with given
 * request parameters.
 */
package com.adobe.gl.runtime6.jdbc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.gl.Pages;
import com.adobe.gl.runtime6.utils.GLCondition;
import com.adobe.gl.runtime6.utils.GLContext;
import com.adobe.gl.runtime6.utils.GLException;

import java.math.BigDecimal;
import java.sql.Connection;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 2: the JDBC record source, its positioning and paging, and the link builders over it. */
public class RecordSourceTest {
    /**
     * Ordering by id keeps record positions fixed, so the index 4 or 7 used in the assertions
     * always lands on the same row.
     */
    private static final String SQL = "SELECT id, name, price FROM product ORDER BY id";
    private static String root;

    @BeforeAll
    public static void database() throws Exception {
        // Every test reaches the database through this root, either directly or through products.
        root = Pages.root("rs.jdbc.sbs", Pages.h2("rs"));
        Connection c = GLJdbc.getConnection(Pages.context(root), "rs");
        // IF NOT EXISTS and MERGE let the setup run on a database that already holds these rows.
        // The composite key (doc, pos) is what positioningByRecordKey selects by.
        c.createStatement().execute("CREATE TABLE IF NOT EXISTS line (doc INT, pos INT, txt VARCHAR(9), PRIMARY KEY (doc, pos))");
        c.createStatement().execute("MERGE INTO line VALUES (1, 1, 'a'), (1, 2, 'b'), (2, 1, 'c')");
        c.close();
    }

    /**
     * The params alternate request parameter names and values, so RECORD_INDEX[p] and
     * RECORD_KEY[p] address this source, named p with key column id.
     */
    private static CSWResultSet products(String block, String... params) throws GLException {
        return CSWResultSet.wrapJDBCResultSet(Pages.context(root, params), "rs", SQL, block, "id", "p");
    }

    @Test
    public void blockPagingAndLinks() throws Exception {
        // RECORD_INDEX[p]=4 with block=3 puts the page on records 4 to 6 of 10. The unrelated
        // parameter other=x must survive into the generated links.
        GLContext gl = Pages.context(root, "RECORD_INDEX[p]", "4", "other", "x");
        CSWResultSet rs = CSWResultSet.wrapJDBCResultSet(gl, "rs", SQL, "block=3", "id", "p");
        assertEquals(10, rs.RecordCount());
        assertEquals(4, rs.FirstRecordOnPage());
        assertEquals(6, rs.LastRecordOnPage());
        assertEquals("Notebook", rs.Value("NAME"));
        // Column names match without regard to case. The price compares as a BigDecimal of scale
        // 2, so equals needs 3.90, not 3.9.
        assertEquals(new BigDecimal("3.90"), rs.Value("price"));
        assertFalse(GLCondition.FirstRecord(gl, rs) || GLCondition.LastRecord(gl, rs) || GLCondition.NoRecords(gl, rs));
        assertTrue(gl.linkToFirstRecord(rs).startsWith(" href='/page.jsp?"));
        assertTrue(gl.linkToFirstRecord(rs).contains("RECORD_INDEX%5Bp%5D=1"));
        assertTrue(gl.linkToFirstRecord(rs).contains("other=x"));
        // From the page at 4 with block 3, previous goes to 1, next to 7 and last to 10. The
        // trailing quote shows that the index ends the href value.
        assertTrue(gl.linkToPreviousRecord(rs).contains("RECORD_INDEX%5Bp%5D=1'"));
        assertTrue(gl.linkToNextRecord(rs).contains("RECORD_INDEX%5Bp%5D=7'"));
        assertTrue(gl.linkToLastRecord(rs).contains("RECORD_INDEX%5Bp%5D=10'"));
        // Both the current record 4 and an index past the end (11 of 10) give no link at all.
        assertEquals("", gl.linkToARecord(rs, 4));
        assertEquals("", gl.linkToARecord(rs, 11));
        // Unlike the other links, the new-record link leaves the brackets and the $ unescaped.
        assertTrue(gl.linkToNewRecord(rs).endsWith("/page.jsp?RECORD_KEY[p]=$newRecord'"));
        // The key string names the key columns, then gives each column's value at the current
        // record, id 4.
        assertEquals("RECORD_KEY%5Bp%5D=id&id=4", gl.AddRecordKey(rs));
        assertEquals("RECORD_KEY%5Bp%5D=%24newRecord", gl.AddNewRecordKey(rs));
        // Three moves from record 4 pass 5 and 6 and leave the block, so EOB is true while records
        // 7 to 10 remain.
        for (int i = 0; i < 3; i++) {
            rs.MoveNext();
        }
        assertTrue(rs.EOB() && !rs.EOF());
    }

    @Test
    public void pagingParameters() throws Exception {
        // all puts all 10 records on the page, and single puts only one.
        assertEquals(10, products("all").LastRecordOnPage());
        assertEquals(1, products("single").LastRecordOnPage());
        // An index past the end is pulled back to the last record. A negative or non-numeric index
        // falls back to 1.
        assertEquals(10, products("block=4", "RECORD_INDEX[p]", "99").FirstRecordOnPage());
        assertEquals(1, products("block=4", "RECORD_INDEX[p]", "-3").FirstRecordOnPage());
        assertEquals(1, products("block=4", "RECORD_INDEX[p]", "x").FirstRecordOnPage());
        // Unknown block modes and non-numeric block sizes are rejected at wrap time.
        assertThrows(GLException.class, () -> products("pages=2"));
        assertThrows(GLException.class, () -> products("block=x"));
    }

    @Test
    public void positioningByRecordKey() throws Exception {
        // RECORD_KEY[p] lists the key columns and each column then comes as its own parameter.
        // Here it moves to id 7, the seventh record.
        CSWResultSet rs = products("single", "RECORD_KEY[p]", "id", "id", "7");
        assertEquals("Glue", rs.Value("name"));
        assertEquals(7, rs.FirstRecordOnPage());

        // A composite key is a comma-separated column list; doc=1, pos=2 selects the row with txt
        // b.
        GLContext gl = Pages.context(root, "RECORD_KEY[l]", "doc,pos", "doc", "1", "pos", "2");
        CSWResultSet lines = CSWResultSet.wrapJDBCResultSet(gl, "rs", "SELECT * FROM line ORDER BY doc, pos", "single", "doc,pos", "l");
        assertEquals("b", lines.Value("txt"));
        assertEquals("RECORD_KEY%5Bl%5D=doc,pos&doc=1&pos=2", gl.AddRecordKey(lines));

        // A key that matches no row leaves the source at EOF instead of throwing.
        assertTrue(products("single", "RECORD_KEY[p]", "id", "id", "77").EOF());
    }

    @Test
    public void newAndCopiedRecords() throws Exception {
        // $newRecord positions just past the 10 rows, at 11, with EOF set. Values read as empty
        // and Key returns the marker itself.
        CSWResultSet rs = products("block=3", "RECORD_KEY[p]", "$newRecord");
        assertTrue(rs.newRecord && rs.EOF());
        assertEquals(11, rs.AbsolutePosition());
        assertEquals("", rs.Value("name").toString());
        assertEquals("$newRecord", rs.Key());
        // With ovthrow set, asking for a column the query lacks raises GLException.
        rs.ovthrow = true;
        assertThrows(GLException.class, () -> rs.Value("nothing"));

        // $copyRecord also sits at 11, but it keeps the source index 5 in copyRecord and reads
        // values from that row.
        CSWResultSet copy = products("block=3", "RECORD_KEY[p]", "$copyRecord", "RECORD_INDEX[p]", "5");
        assertEquals(11, copy.AbsolutePosition());
        assertEquals(5, copy.copyRecord);
        assertEquals("Stapler", copy.Value("name"));

        CSWResultSet added = products("block=3", "RECORD_KEY[p]", "$newRecord", "RECORD_INDEX[p]", "4");
        // With the new record at 11 and the page on 4 to 6, the generator key lists the new
        // position first and then each page position, each in brackets.
        added.MoveTo(11);
        assertEquals("[11],[4],[5],[6]", added.GetGenerator(true).get("key"));
    }

    @Test
    public void primaryKeyFromTheTableAndFailingQueries() throws Exception {
        // An empty key column list makes the source take the primary key from the table, here id.
        CSWResultSet rs = CSWResultSet.wrapJDBCResultSet(Pages.context(root), "rs", SQL, "all", "", "p");
        assertArrayEquals(new String[] {"id"}, rs.PrimaryKey());
        GLContext gl = Pages.context(root);
        // A query on a missing table fails while wrapping. The message names the table in
        // whichever case the database reports it, and the context keeps the exception.
        GLException x = assertThrows(GLException.class,
            () -> CSWResultSet.wrapJDBCResultSet(gl, "rs", "SELECT * FROM nothing", "all", "id", "n"));
        assertTrue(x.getMessage().contains("NOTHING") || x.getMessage().contains("nothing"), x.getMessage());
        assertTrue(gl.exception != null);
    }
}
