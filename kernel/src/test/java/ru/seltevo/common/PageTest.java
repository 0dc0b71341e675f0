/*
 * Tests Page's paging numbers, one case against a live MySQL server.
 */
package ru.seltevo.common;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.Test;

import ru.seltevo.common.model.Page;

public class PageTest
{
    @Test
    public void pagesFromFoundRows()
        throws Exception
    {
        Page page = new Page();
        page.setPageIndex( 3 );
        page.setPageSize( 2 );
        // Page index 3 with size 2 starts at record (3 − 1) × 2 = 4.
        assertEquals( 4, page.getPageFirstRecordNumber() );
        try( Connection con = DriverManager.getConnection( "jdbc:mysql://127.0.0.1:3306/?characterEncoding=UTF-8", "billing", "billing" ) )
        {
            // SQL_CALC_FOUND_ROWS lets processFoundRows read the total of 5 rows despite the
            // LIMIT. Five rows in pages of size 2 make 3 pages.
            con.createStatement().executeQuery( "SELECT SQL_CALC_FOUND_ROWS seq FROM (SELECT 1 seq UNION SELECT 2 UNION SELECT 3 UNION SELECT 4 UNION SELECT 5) t LIMIT 4, 2" );
            page.processFoundRows( con );
        }
        assertEquals( 5, page.getRecordCount() );
        assertEquals( 3, page.getPageCount() );
    }

    @Test
    public void noPagingWithSizeZero()
    {
        Page page = new Page();
        page.setPageIndex( 0 );
        page.setRecordCount( 9 );
        // With the page size left at zero there is no paging: the first record is 0 and all 9
        // records form one page.
        assertEquals( 0, page.getPageFirstRecordNumber() );
        assertEquals( 1, page.getPageCount() );
    }
}
