package ru.seltevo.common.model;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * One page of a list: pageIndex counts from 1, a pageSize of 0 means no paging.
 */
public class Page
{
    private int pageIndex = 1;
    private int pageSize;
    private int recordCount;

    public int getPageIndex()
    {
        return pageIndex;
    }

    public void setPageIndex( int pageIndex )
    {
        this.pageIndex = pageIndex;
    }

    public int getPageSize()
    {
        return pageSize;
    }

    public void setPageSize( int pageSize )
    {
        this.pageSize = pageSize;
    }

    public int getRecordCount()
    {
        return recordCount;
    }

    public void setRecordCount( int recordCount )
    {
        this.recordCount = recordCount;
    }

    public int getPageCount()
    {
        return pageSize > 0 ? (recordCount + pageSize - 1) / pageSize : 1;
    }

    /**
     * The offset of the page's first record (for LIMIT offset, size).
     */
    public int getPageFirstRecordNumber()
    {
        return Math.max( 0, (pageIndex - 1) * pageSize );
    }

    /**
     * Takes the record count of the last SQL_CALC_FOUND_ROWS query on the connection.
     */
    public void processFoundRows( Connection con )
        throws SQLException
    {
        try( Statement st = con.createStatement(); ResultSet rs = st.executeQuery( "SELECT FOUND_ROWS()" ) )
        {
            if( rs.next() )
                setRecordCount( rs.getInt( 1 ) );
        }
    }
}
