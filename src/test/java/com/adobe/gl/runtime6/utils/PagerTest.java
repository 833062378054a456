/*
 * CSWBlockNavigatorView turns a record source's paging into rows of its own, one per block. Each
 * row has the block's first and last record, the totals, a link to the block, and a marker telling
 * whether it is the block shown. Its own block mode pages those rows.
 */
package com.adobe.gl.runtime6.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.adobe.gl.Pages;
import com.adobe.gl.runtime6.jdbc.CSWResultSet;

import org.junit.jupiter.api.Test;

/** Job 4: a pager over a record source of 7 rows in blocks of 3. */
public class PagerTest {

    @Test
    public void pagerRowsDescribeTheBlocks() throws Exception {
        GLContext gl = Pages.context(Pages.root("pg.jdbc.sbs", Pages.h2("pg")), "RECORD_INDEX[p]", "4");
        CSWResultSet rs = CSWResultSet.wrapJDBCResultSet(gl, "pg", "SELECT id FROM product WHERE id <= 7 ORDER BY id", "block=3", "id", "p");
        CSWBlockNavigatorView pager = CSWBlockNavigatorView.newView(gl, "all", rs, "pager");
        assertEquals(3, pager.RecordCount());
        // Seven records in blocks of 3 make 3 blocks. Index 4 is in the second, so the view starts
        // there.
        assertEquals(2, pager.AbsolutePosition());
        String[] expect = {"1-3", "4-6", "7-7"};
        int row = 0;
        // With mode all, walking from the first row to the end of the block visits every block.
        for (pager.MoveTo(pager.FirstRecordOnPage()); !pager.EOB(); pager.MoveNext()) {
            assertEquals(expect[row], pager.Value("First") + "-" + pager.Value("last"));
            assertEquals(7, pager.Value("Total_Records"));
            assertEquals(3, pager.Value("Block_Size"));
            // Each link sets RECORD_INDEX[p] to the block's first record, 3 * row + 1.
            assertEquals("/page.jsp?RECORD_INDEX%5Bp%5D=" + (3 * row + 1), pager.Value("Link_URL"));
            // The checker is empty for the block currently shown (row 1) and OK for the others.
            assertEquals(row == 1 ? "" : "OK", pager.Value("Link_URL_checker"));
            row++;
        }
        assertEquals(3, row);
        // Unknown fields read as empty.
        assertEquals("", pager.Value("nothing"));

        // block=2 shows only the first two of the three block rows, and an unknown mode throws.
        CSWBlockNavigatorView two = CSWBlockNavigatorView.newView(gl, "block=2", rs, "two");
        assertEquals(1, two.FirstRecordOnPage());
        assertEquals(2, two.LastRecordOnPage());
        assertThrows(GLException.class, () -> CSWBlockNavigatorView.newView(gl, "some", rs, "bad"));
    }
}
