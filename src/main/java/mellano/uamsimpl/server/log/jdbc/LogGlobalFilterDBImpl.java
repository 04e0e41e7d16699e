/*
 * Decides whether a log event may be logged by reading a flag from a database table, keyed by the
 * event space's class name and the event id. The constructor takes the shared audit pool, creates
 * its connections, reads the table name and sets the key and flag column names. isLoggable runs
 * one query per call. A constructor failure is only printed, so the fields it did not reach stay
 * unset and later lookups fall into isLoggable's outer catch.
 */
package mellano.uamsimpl.server.log.jdbc;

import mellano.uams.UamsSystem;
import mellano.uams.log.UamsLogEventBundle;
import mellano.uams.log.UamsLogGlobalFilter;
import mellano.uamsimpl.shared.utils.JDBCConnectionPool;
import mellano.uamsimpl.shared.utils.ResourcePool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class LogGlobalFilterDBImpl implements UamsLogGlobalFilter {
    public static final String PN_BASE = "log.filter.global";
    public static final String PN_JDBC_FILTER_TABLE = PN_BASE + ".filter_table";

    public static final String DEFAULT_SUN_JDBC_DRIVER_CLASS ="sun.jdbc.odbc.JdbcOdbcDriver";
    public static final String DEFAULT_MS_JDBC_DRIVER_CLASS ="com.ms.jdbc.odbc.JdbcOdbcDriver";
    public static final String DEFAULT_FILTER_TABLE = "uams_log_event_filter";
    public static final String DEFAULT_FILTER_TABLE_PK ="Event_Id";
    public static final String DEFAULT_FILTER_TABLE_FLAG = "isLoggable";

    protected JDBCConnectionPool m_pool = null;
    protected String m_table;
    protected String m_table_pk;
    protected String m_table_flag;

    public LogGlobalFilterDBImpl(){
        try{
			m_pool = AuditJdbcPool.getPool();
			m_pool.createConnections();

			// Table name comes from the system property, falling back to uams_log_event_filter.
			m_table = UamsSystem.getProperty(PN_JDBC_FILTER_TABLE,DEFAULT_FILTER_TABLE);
			
			readTableData();
		}catch(Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * Key and flag column names are fixed to the defaults here; a subclass can override this
     * method to set other names.
     */
    protected void readTableData(){
        m_table_pk = DEFAULT_FILTER_TABLE_PK;
        m_table_flag = DEFAULT_FILTER_TABLE_FLAG;
    }

    /**
     * @see mellano.uams.log.UamsLogGlobalFilter#isLoggable(UamsLogEventBundle, String)
     */
    @Override
    public boolean isLoggable(final UamsLogEventBundle eventSpace, final String eventId) {
        boolean result =  false;
		Connection connection = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        boolean broken = false;

        try {
            try {

                connection = m_pool.getConnection();
                // Table and column names are joined into the SQL text; only the event key is a
                // bound parameter.
                pstmt = connection.prepareStatement(
                    "SELECT "+ m_table_flag +
                    " FROM "+ m_table +
                    " WHERE "+ m_table_pk +"=?");

                // For example, an event space of class a.B with event id "7" is looked up under
                // the key "a.B.7".
                pstmt.setString(1,eventSpace.getClass().getName()+"."+eventId);
                rs = pstmt.executeQuery();
                // A missing row means not loggable; a flag of 0 means false and any other value
                // means true.
                if( rs.next() ){
                    result = rs.getShort(m_table_flag) == 0 ? false : true;
                }else{
                    result = false;
                }

            } catch (SQLException sqle) {
                // A flagged error marks the connection broken for releaseResource. Every SQL
                // error is printed and returns false.
                sqle.printStackTrace();
                if (ResourcePool.checkErrorCode(sqle))
                    broken = true;
            }finally{
                // If a close here throws, control moves to the outer catch, which prints the
                // error; result keeps whatever the query set.
                if (pstmt != null)
                    pstmt.close();
                if (rs != null)
                    rs.close();
                if (connection != null)
                    m_pool.releaseResource(connection, broken);
            }
        }catch (Exception e) {
		    // Any other failure is printed and the method returns result, which is false unless
		    // the query had already set it.
		    System.out.println(e.getMessage());
		    e.printStackTrace();
	    }
        return result;
    }
}
