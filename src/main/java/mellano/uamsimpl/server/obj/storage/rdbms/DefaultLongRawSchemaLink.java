/*
 * Persists serializable UamsObject instances in one relational table, each row keyed by the
 * object's name and holding the Java-serialized bytes together with their byte count. init must
 * run first, since every statement is built by concatenating the configured table name into its
 * SQL. Each method takes a caller-supplied Connection, opens its own statement and closes it (and
 * any result set) in a finally block, leaving the connection itself to the caller. SQL failures
 * become UamsOperationException with RAC_ERROR or JDBC_ERROR depending on
 * ResourcePool.checkErrorCode, and missing rows become UamsNotFoundException.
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

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public class DefaultLongRawSchemaLink implements ExtObjectSchemaLink
{
	/**
	 * Configuration key whose value names the table that every statement in this class reads and
	 * writes.
	 */
	public static final String PN_OBJECT_TABLE = "object.table";
	/**
	 * Stays null until init succeeds; every SQL statement embeds this name verbatim.
	 */
	protected String m_table = null;

	public void init(UamsModuleManagmentContext _ctx, UamsConfigProperties _config) throws UamsOperationException, UamsConfigurationException
	{ 
		m_table = _config.getString(PN_OBJECT_TABLE, null);
		// A missing key fails at configuration time rather than producing SQL against a table
		// named null, which string concatenation of a null reference would give.
		if(m_table == null)
			throw new UamsConfigurationException("Object table name not configured.");
	}

	public void addObject(Object _owner, Connection _con,
                UamsObject _object, int _code) throws UamsOperationException, UamsDuplicationException
    {
        PreparedStatement ps = null;
        try
        {
            try
            {
                // The insert lists no column names, so the table's columns must be in the order
                // name, length, serialized bytes.
                ps = _con.prepareStatement("insert into "+ m_table + " values( ?, ?, ?)");
                ps.setString(1, _object.getName());

                //serialize object
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Java serialization requires the object's runtime class and its fields to be
                // Serializable; a failure here is not an SQLException and ends up in the last
                // catch block.
                ObjectOutputStream oos = new ObjectOutputStream(bos);
                oos.writeObject(_object);
                oos.close();
                byte[] buf = bos.toByteArray();

                // The length column records the serialized size, e.g. a 312-byte stream stores 312
                // alongside the bytes.
                ps.setInt(2, buf.length);

                ps.setBytes(3, buf);

                ps.executeUpdate();
            }
            finally
            {
                if(ps != null)
                    ps.close();
            }
        }
        catch(SQLException _sqlEx)
        {
            // _code is the vendor error code the caller treats as a key violation, so a match
            // means a row with this name already exists. The UamsDuplicationException thrown here
            // is not caught by the following catch(Exception), since sibling catch clauses do not
            // cover each other.
            if(_sqlEx.getErrorCode()==_code)
                throw new UamsDuplicationException(UamsException.getNestedMessage(m_table, _sqlEx));
			else
			{
				if (ResourcePool.checkErrorCode(_sqlEx)==true)
					throw new UamsOperationException(UamsOperationException.RAC_ERROR, UamsException.getNestedMessage(m_table, _sqlEx));
				else
					throw new UamsOperationException(UamsOperationException.JDBC_ERROR, UamsException.getNestedMessage(m_table, _sqlEx));
			}
    	}
        catch(Exception _ex)
        {
            // Non-SQL failures, chiefly serialization I/O errors, are reported with code -1 and
            // without the table name.
            throw new UamsOperationException(-1, UamsException.getNestedMessage(_ex));
        }
    }

	public Object getObject(Object _owner, Connection _con, String _name) throws UamsOperationException, UamsNotFoundException
	{
		Object obj = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		// Not-found is recorded as a flag and thrown after the try, so the finally closes
		// resources first and catch(Exception) cannot rewrap it as an operation error.
		boolean notFound = false;
		try
		{
			try
			{
				ps = _con.prepareStatement("select length, info from "+m_table+" where name =?");
				ps.setString(1, _name);
				rs = ps.executeQuery();
				// Only the first matching row is read, so a name is expected to identify a single
				// row.
				if(rs.next())
				{
					byte[] buf = new byte[rs.getInt("length")];

					// Deserialization needs the stored class on the classpath; a
					// ClassNotFoundException or stream error falls into the generic catch and
					// becomes code -1.
					byte[] obytes = rs.getBytes("info");

					ByteArrayInputStream bis = new ByteArrayInputStream(obytes);
					ObjectInputStream ois = new ObjectInputStream(bis);
					obj = ois.readObject();
	                ois.close();
				}
				else
				{
					notFound = true;
				}
			}
			finally
			{
				if(rs != null)
					rs.close();
				if(ps != null)
					ps.close();
			}
		}
		catch(SQLException _sqlEx)
        {
                       	if (ResourcePool.checkErrorCode(_sqlEx)==true)
				throw new UamsOperationException(UamsOperationException.RAC_ERROR, UamsException.getNestedMessage(m_table, _sqlEx));
			else
				throw new UamsOperationException(UamsOperationException.JDBC_ERROR, UamsException.getNestedMessage(m_table, _sqlEx));
    	}
        catch(Exception _ex)
        {
			String exMsg = UamsException.getNestedMessage(m_table, _ex);
			System.out.println(exMsg);
            throw new UamsOperationException(-1, exMsg);
        }
		if(notFound)	throw new UamsNotFoundException("object "+_name+" was not found in "+ m_table);
		else			return obj;
	}

	public void setObject(Object _owner, Connection _con,
                 UamsObject _obj) throws UamsOperationException, UamsNotFoundException
    {
        PreparedStatement ps = null;
		boolean notFound = false;
        try
        {
            try
            {
                // Rows are matched by the object's current name, so an object whose name differs
                // from any stored row is reported as not found rather than inserted.
                ps = _con.prepareStatement("update "+ m_table + " set length = ?, info = ? where name =?");

				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(bos);
				oos.writeObject(_obj);
				oos.close();
				byte[] buf = bos.toByteArray();

                ps.setInt(1, buf.length);

                ps.setBytes(2, buf);

				ps.setString(3, _obj.getName());

                // An update count of zero means no row had this name; the flag defers the
                // exception past catch(Exception), which would otherwise wrap it as code -1.
                if(ps.executeUpdate() == 0)
					notFound = true;
            }
            finally
            {
                if(ps != null)
                    ps.close();
            }
        }
        catch(SQLException _sqlEx)
        {
        	if (ResourcePool.checkErrorCode(_sqlEx)==true)
									throw new UamsOperationException(UamsOperationException.RAC_ERROR, UamsException.getNestedMessage(m_table, _sqlEx));
				else
									throw new UamsOperationException(UamsOperationException.JDBC_ERROR, UamsException.getNestedMessage(m_table, _sqlEx));
    	}
        catch(Exception _ex)
        {
            throw new UamsOperationException(-1, UamsException.getNestedMessage(m_table, _ex));
        }
	if(notFound) throw new UamsNotFoundException("Object "+ _obj.getName()+" was not found in "+m_table);
    }

    public void deleteObject(Object _owner, Connection _con,
                                 String _name) throws UamsOperationException, UamsNotFoundException
    {
        PreparedStatement ps = null;
        try
        {
            try
            {
                ps = _con.prepareStatement("delete from "+m_table+" where name =?");
                ps.setString(1, _name);
                // Throwing inside the try works here because the only catch is for SQLException,
                // so UamsNotFoundException passes straight out after the finally closes the
                // statement.
                if(ps.executeUpdate() == 0)
                {
                    throw new UamsNotFoundException("object "+_name+" was not found in "+m_table);
                }
            }
            finally
            {
                if(ps != null)
                    ps.close();
            }
        }
        catch(SQLException _sqlEx)
        {
		if (ResourcePool.checkErrorCode(_sqlEx)==true)
								throw new UamsOperationException(UamsOperationException.RAC_ERROR, UamsException.getNestedMessage(m_table, _sqlEx));
			else
								throw new UamsOperationException(UamsOperationException.JDBC_ERROR, UamsException.getNestedMessage(m_table, _sqlEx));
    	}
    }

    public UamsEnumeration enumObjects(Object _owner, Connection _con,
                                          String _condition, long _maxCount) throws UamsOperationException
    {
        Statement st = null;
        ResultSet rs = null;
		Vector ret;
        try
        {
            try
            {
            st = _con.createStatement();
            // _condition is appended as raw SQL after WHERE, and null selects every row; with no
            // ORDER BY, row order is whatever the database returns.
            rs = st.executeQuery("select  length, info from "+m_table+
                                 ((_condition!=null)?(" where "+_condition): ""));
            ret = new Vector();
            // Reads at most _maxCount rows: with 5 matching rows and _maxCount 2 the result holds
            // two objects, and a _maxCount of 0 or less yields an empty enumeration.
            for(int i=0; rs.next()==true && i<_maxCount; i++)
			{
            	byte[] buf = new byte[rs.getInt("length")];

				byte[] obytes = rs.getBytes("info");

				ByteArrayInputStream bis = new ByteArrayInputStream(obytes);
				ObjectInputStream ois = new ObjectInputStream(bis);
				Object obj = ois.readObject();
                ois.close();
				ret.addElement(obj);
			}
            }
            finally
            {
                if(rs != null)
                    rs.close();
                if(st != null)
                    st.close();
            }
        }
        catch(SQLException _sqlEx)
        {
           	if (ResourcePool.checkErrorCode(_sqlEx)==true)
				throw new UamsOperationException(UamsOperationException.RAC_ERROR, UamsException.getNestedMessage(m_table, _sqlEx));
			else
				throw new UamsOperationException(UamsOperationException.JDBC_ERROR, UamsException.getNestedMessage(m_table, _sqlEx));
    	}
        catch(Exception _ex)
        {
        	// Unlike addObject and getObject, deserialization failures here are reported as
        	// JDBC_ERROR rather than -1.
        	throw new UamsOperationException(UamsOperationException.JDBC_ERROR, UamsException.getNestedMessage(m_table, _ex));
	}
        // ret is always assigned when this line is reached, because any failure before the loop
        // completes throws.
        return new UamsVectorEnumeration(ret);
    }
    public Vector getObjectsNames(Object _owner, Connection _con,
                                          String _condition, long _maxCount) throws UamsException
    {
        Statement st = null;
        ResultSet rs = null;
        try
        {
            try
            {
            st = _con.createStatement();
            // Same raw WHERE fragment and _maxCount cap as enumObjects, but only the name column
            // is read, so no deserialization takes place.
            rs = st.executeQuery("select name from "+ m_table+
                                 ((_condition!=null)?(" where "+_condition): ""));
            Vector ret = new Vector();
            for(int i=0; rs.next()==true && i<_maxCount; i++)
                ret.addElement(rs.getString("name"));
            return ret;
            }
            finally
            {
                if(rs != null)
                    rs.close();
                if(st != null)
                    st.close();
            }
        }
        catch(SQLException _sqlEx)
        {
           	if (ResourcePool.checkErrorCode(_sqlEx)==true)
			throw new UamsOperationException(UamsOperationException.RAC_ERROR, UamsException.getNestedMessage(m_table, _sqlEx));
		else
			throw new UamsOperationException(UamsOperationException.JDBC_ERROR, UamsException.getNestedMessage(m_table, _sqlEx));
	}
        catch(Exception _ex)
        {
                throw new UamsOperationException(UamsOperationException.JDBC_ERROR, UamsException.getNestedMessage(m_table, _ex));
        }
    }
}
