/*
 * Stores arbitrary objects in a relational table with a name key, a length column and an info
 * column that holds the object in the form chosen by a DB helper. init picks the helper from
 * db.type: UamsOracleHelper for Oracle and UniversalDBHelper for everything else. All reads and
 * writes of info go through the helper. addObject and setObject each write in two steps, a plain
 * SQL statement and then a helper update, inside one transaction. They switch auto-commit off,
 * commit after both steps, roll back on any failure and then restore the caller's auto-commit
 * mode. SQL errors map to RAC_ERROR or JDBC_ERROR through ResourcePool.checkErrorCode.
 */
package mellano.uamsimpl.server.obj.storage.rdbms;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.utils.ResourcePool;
import mellano.uamsimpl.shared.utils.UamsVectorEnumeration;
import mellano.uamsimpl.shared.utils.rdbms.UamsDBHelper;
import mellano.uamsimpl.shared.utils.rdbms.UamsOracleHelper;
import mellano.uamsimpl.shared.utils.rdbms.UniversalDBHelper;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public class DefaultExtObjSchemaLink implements ExtObjectSchemaLink
{
    public static final String PN_OBJECT_TABLE = "object.table";
    // "serdata.type" configuration parameter: serialization data type passed to the DB helper.
    public static final String PN_SERDATA_TYPE = "serdata.type";

    /**
     * Stays -1 until init runs; init sets it, and it is then passed unchanged to every
     * updateObject call.
     */
    protected int m_serdata = -1;
    protected String m_table=null;
    /**
     * Database kind set by init: 0 Oracle, 1 MySql, 2 DB2, 3 SqlServer; only zero versus non-zero
     * affects which helper is created.
     */
    protected int m_dbType = 0;
    protected UamsDBHelper m_DBHelper = null;

    public DefaultExtObjSchemaLink() {}

    public void init(UamsModuleManagmentContext ctx, UamsConfigProperties cfg) 
	throws UamsOperationException
    {
	m_table = cfg.getString(PN_OBJECT_TABLE, null);
        if (m_table == null) {
	    throw new UamsConfigurationException("Object table name not configured.");
	}
	m_serdata = cfg.getInt(PN_SERDATA_TYPE, 0);
	// db.type defaults to Oracle and is matched ignoring case; an unknown value leaves m_dbType
	// unchanged, which on a new instance is 0 and so also selects the Oracle helper.
	String type = cfg.getString("db.type", "Oracle");
        if (type.equalsIgnoreCase("Oracle")) {
            m_dbType = 0;
        }
        else if (type.equalsIgnoreCase("MySql")) {
            m_dbType = 1;
        }
        else if (type.equalsIgnoreCase("DB2")) {
            m_dbType = 2;
        }
        else if (type.equalsIgnoreCase("SqlServer")) {
            m_dbType = 3;
        }
        if (m_dbType == 0) {
            m_DBHelper = new UamsOracleHelper();
        }
        else {
            m_DBHelper = new UniversalDBHelper();
        }
    }

    /**
     * Returns the previous setting so the caller can restore it in a finally block. An SQL failure
     * becomes RAC_ERROR when ResourcePool.checkErrorCode accepts it and JDBC_ERROR otherwise, the
     * same split every method here uses.
     */
    protected boolean setAutoCommit(Connection conn, boolean value)
	throws UamsOperationException
    {
	boolean oldVal = false;
	try {
	    oldVal = conn.getAutoCommit();
	    conn.setAutoCommit(value);
	} catch (SQLException e) {
	    if(ResourcePool.checkErrorCode(e))	    
	    {
	      throw new UamsOperationException(UamsOperationException.RAC_ERROR, 
				     UamsException.getNestedMessage(e));
	    }
	    else
		throw new UamsOperationException(UamsOperationException.JDBC_ERROR, 
				     UamsException.getNestedMessage(e));
	}
	return oldVal;
    }


    public void addObject(Object session, Connection conn, UamsObject obj, int dublicate_error_code) throws UamsException 
    {
	// Auto-commit goes off so the insert and the helper's info write commit or roll back together.
	boolean prevAutoCommit = setAutoCommit(conn, false);

        PreparedStatement ps = null;
        try
        {
            try 
	    { 
                try
                {
                    // The row starts with info null; the helper fills info afterwards, locating
                    // the row by the trimmed name.
                    ps = conn.prepareStatement("insert into " + m_table + " values( ?, ?, null)");
                    ps.setString(1, obj.getName());

		    // Standard Java serialization here only measures the object's size: an object whose
		    // serialized form is 312 bytes stores 312 in length, and the bytes themselves are
		    // discarded.
		    ByteArrayOutputStream boa = new ByteArrayOutputStream();
		    ObjectOutputStream oos = new ObjectOutputStream(boa);
		    oos.writeObject(obj);
		    oos.close();
		    ps.setInt(2, boa.toByteArray().length);

                    ps.executeUpdate();
		    m_DBHelper.updateObject(conn, m_table, "name", obj.getName().trim(), 
                                     "info", obj, m_serdata);

		    // Reached only after both the insert and the helper update succeeded.
		    conn.commit();
                }
                finally
                {
                    if (ps != null) {
                        ps.close();
                    }
                }
            }
            catch (SQLException e)
            {
                // A duplicate is recognised only by the caller-supplied database error code,
                // raised by either the insert or the helper update.
                if (e.getErrorCode() == dublicate_error_code) 
                {
                    throw new UamsDuplicationException(UamsException.getNestedMessage(m_table, e));
                }
	        else if(ResourcePool.checkErrorCode(e))	    
	        {
	          throw new UamsOperationException(UamsOperationException.RAC_ERROR, 
				         UamsException.getNestedMessage(m_table, e));
	        }
	        else
		    throw new UamsOperationException(UamsOperationException.JDBC_ERROR, 
				         UamsException.getNestedMessage(m_table, e));
            }
	    catch (UamsException ume) {
	        throw ume;
	    }
	    catch (Exception e) {
	        throw new UamsOperationException(-1, 
					         UamsException.getNestedMessage(e));
	    }
        }
	catch (UamsException ume) {
	    // Every UamsException reaching here rolls back the partial write; a failed rollback is
	    // ignored so the original error is the one thrown.
	    try {
		if (conn!=null) conn.rollback();
	    } catch (SQLException se) {
	    }
	    throw ume;
	}
	finally   {
	    // Restores the caller's auto-commit mode on success and failure alike; if this call fails,
	    // its exception replaces any exception already being thrown.
	    setAutoCommit(conn, prevAutoCommit);
	}
    }

    public Object getObject(Object session, Connection conn,String  name) 
	throws UamsOperationException, UamsNotFoundException {

        Object result = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
	// Not-found is recorded in this flag and thrown after the try block, because throwing it
	// inside would let the catch (Exception) branch turn it into code -1.
	boolean isNotFound = false;
        try
        {
            try 
	    {
                ps = conn.prepareStatement("select length, info from " + m_table + " where name =?");
                ps.setString(1, name);

                rs = ps.executeQuery();
                if (rs.next()) 
                {
		    // Only the first matching row is used; the helper rebuilds the object from the info
		    // column.
		    result = m_DBHelper.getObject(rs, "info");
	        } 
	        else 
	        {
		    isNotFound =true;
	        }
            }
            finally 
            {
                if (rs!=null) {
                    rs.close();
                }
                if (ps != null) {
                    ps.close();
                }
            }
        }
        catch (SQLException e)
        {
	    if(ResourcePool.checkErrorCode(e))	    
	    {
	      throw new UamsOperationException(UamsOperationException.RAC_ERROR, 
				     UamsException.getNestedMessage(e));
	    }
	    else
		throw new UamsOperationException(UamsOperationException.JDBC_ERROR, 
				     UamsException.getNestedMessage(e));
	} 
	catch (Exception e) {
	    // Other failures, including those raised by the helper while rebuilding the object, are
	    // printed to standard output and rethrown as code -1.
	    String uambackend = UamsException.getNestedMessage(m_table, e);
	    System.out.println( uambackend);
	    throw new UamsOperationException(-1, uambackend );
	}
	if (isNotFound) {
	    throw new UamsNotFoundException("object " + name + " was not found in " + m_table);
	}
        return result;
    }

    public void setObject(Object session, Connection conn, UamsObject obj) throws UamsException 
    {
	// As in addObject, auto-commit goes off so the length update and the info rewrite form one
	// transaction.
	boolean prevAutoCommit = setAutoCommit(conn, false);
        PreparedStatement ps = null;
        try
        {
            try 
	    {
                try
                {
                    // The length update also checks existence: zero updated rows raises
                    // UamsNotFoundException, which the outer handler rolls back before rethrowing.
                    ps = conn.prepareStatement("update " + m_table + " set length = ?  where name =?");	    

		    ByteArrayOutputStream boa = new ByteArrayOutputStream();
		    ObjectOutputStream oos = new ObjectOutputStream(boa);
		    oos.writeObject(obj);
		    oos.close();

		    // The new length is the Java-serialized size of the object in its current state.
		    ps.setInt(1, boa.toByteArray().length);

		    ps.setString(2, obj.getName());
		    int count = ps.executeUpdate();

		    if (count==0) {
                        throw new  UamsNotFoundException("Object " + obj.getName() +" was not found.");
		    }

		    // The helper rewrites info with the current object; commit follows only when both
		    // steps succeeded.
		    m_DBHelper.updateObject(conn, m_table, "name", obj.getName().trim(), 
                                     "info", obj, m_serdata);

		    conn.commit();
                }
                finally
                {
                    if (ps != null) {
                        ps.close();
                    }
                }
            }
            catch (SQLException e)
            {
	        if(ResourcePool.checkErrorCode(e))	    
	        {
	          throw new UamsOperationException(UamsOperationException.RAC_ERROR, 
				         UamsException.getNestedMessage(m_table, e));
	        }
	        else
		    throw new UamsOperationException(UamsOperationException.JDBC_ERROR, 
				         UamsException.getNestedMessage(m_table, e));
            
	    }
	    catch (UamsException ume) {
	        throw ume;
	    }
	    catch (Exception e) {
	        throw new UamsOperationException(-1, 
					         UamsException.getNestedMessage(e));
	    }
        }
	catch (UamsException ume) {
	    try {
		if (conn!=null) conn.rollback();
	    } catch (SQLException se) {
	    }
	    throw ume;
	}
	finally   {
	    setAutoCommit(conn, prevAutoCommit);
	}

	
    }

    /**
     * Runs in whatever auto-commit mode the connection already has, so with auto-commit off the
     * delete takes effect only when the caller commits.
     */
    public void deleteObject(Object session, Connection conn, String  name) 
	throws UamsOperationException,UamsNotFoundException 
    {
        PreparedStatement ps = null;
        try
        {
            try 
	    {
                ps = conn.prepareStatement("delete from " + m_table + " where name =?");
                ps.setString(1, name);
	        // Zero deleted rows means no object with that name exists.
	        if (ps.executeUpdate()==0) {
                    throw new UamsNotFoundException("object " + name + " was not found.");
	        }
	    }
            finally   {
                if (ps != null) {
                    ps.close();
                }
            }
        }
        catch (SQLException e)
        {
	    if(ResourcePool.checkErrorCode(e))	    
	    {
	      throw new UamsOperationException(UamsOperationException.RAC_ERROR, 
				     UamsException.getNestedMessage(m_table, e));
	    }
	    else
		throw new UamsOperationException(UamsOperationException.JDBC_ERROR, 
				     UamsException.getNestedMessage(m_table, e));
            
	}
    }

    /**
     * filter is appended verbatim as an SQL WHERE condition, and null selects every row. At most
     * limit rows are rebuilt by the helper, so a limit of 0 or less yields an empty enumeration.
     */
    public UamsEnumeration enumObjects(Object session, Connection conn, String filter, long limit) 
	throws UamsOperationException      
    {
        ResultSet rs =null;
        Statement st = null;
        Vector result = null;
        try
	{
            st = conn.createStatement();
            rs = st.executeQuery("select  length, info from " + m_table + 
				 (filter != null ? " where " + filter : ""));
	    int j=0;
	    result = new Vector();
	    // With limit 3 and five matching rows, rows are rebuilt at j=0, 1 and 2 and the loop stops
	    // when j reaches 3.
	    while (rs.next() && j++ < limit) {
		result.addElement(m_DBHelper.getObject(rs, "info"));
	    }
	    // The normal path closes both resources, and the finally block closes the statement again
	    // so that an early exception still releases it. Under JDBC, closing an already closed
	    // statement has no effect, and closing a statement also closes its result set.
	    if (rs != null) {
		rs.close();
	    }
	    st.close();
	} 
	catch (SQLException e) 
	{   
	    if(ResourcePool.checkErrorCode(e))	    
	    {
	      throw new UamsOperationException(UamsOperationException.RAC_ERROR, 
				     UamsException.getNestedMessage(m_table, e));
	    }
	    else
		throw new UamsOperationException(UamsOperationException.JDBC_ERROR, 
				     UamsException.getNestedMessage(m_table, e));

	}
	catch( Exception e) {
	    // Non-SQL failures, such as errors from the helper while rebuilding objects, are reported
	    // as JDBC_ERROR, not -1.
	    throw new UamsOperationException(UamsOperationException.JDBC_ERROR, 
				     UamsException.getNestedMessage(m_table, e));
	}
	finally {
	    try {
		if (st != null) st.close();
	    } catch (SQLException se) {
	    }
	}
	// Holds the rebuilt objects in the order the query returned them.
	return new UamsVectorEnumeration(result);
    }

    /**
     * Follows the same filter and limit rules as enumObjects, but returns only the name column as
     * strings.
     */
    public Vector getObjectsNames(Object session,Connection conn, String  filter, long limit) 
	throws UamsException 
    {
        ResultSet rs =null;
        Statement st = null;
        try 
	{
            st = conn.createStatement();
            rs = st.executeQuery("select name from " + m_table + (filter != null ? " where " + filter : ""));
            Vector c = new Vector();
	    int j=0;
	    while (rs.next() && j++ < limit) {
		c.addElement(rs.getString("name"));
	    }

	    if (rs!=null) {
		rs.close();
	    }
	    st.close();
	    return c;
	}
        catch (SQLException e)
        {
	    if(ResourcePool.checkErrorCode(e))	    
	    {
	      throw new UamsOperationException(UamsOperationException.RAC_ERROR, 
				     UamsException.getNestedMessage(m_table, e));
	    }
	    else
		throw new UamsOperationException(UamsOperationException.JDBC_ERROR, 
				     UamsException.getNestedMessage(m_table, e));
	}
	catch(Exception e) {
	    throw new UamsOperationException(UamsOperationException.JDBC_ERROR, 
					     UamsException.getNestedMessage(m_table, e));
	}
	finally {
	    // Repeats the close for paths where an exception skipped the close in the try block.
	    try {
		if (st != null) st.close();
	    } catch (SQLException se) {
	    }
	}

    }
}
