/*
 * Pools prepared statements for one SQL text, each on its own connection created by the JDBC pool.
 * A map from each statement to its connection lets validation run a query on that connection and
 * lets expiry close both. init fails fast when the statement property is missing.
 */
package mellano.uamsimpl.shared.utils;

import mellano.uams.UamsException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Properties;

public class PreparedStatementsPool extends JDBCConnectionPool{
	public static final String STATEMENT = "statement";
	protected String statement = null;
	Hashtable underLayingConnections = null;
	public PreparedStatementsPool(){
	}
	public void init(Properties prop)
	{
		// The map must exist before super.init runs, since createResource registers every new
		// statement in it.
		underLayingConnections = new Hashtable();
		statement = prop.getProperty(STATEMENT);
		// Missing SQL is a configuration error thrown as an Error, not a checked exception.
		if(statement==null){
			throw new Error("Failed to set property statement");
		}
		super.init(prop);
	}
	
	protected boolean validateResource(Object resource)
	{
        boolean stRes = false;
		Statement stmt = null;
		try {
		    int cntr = 0;
            // A statement missing from the map gives a null connection, and the resulting
            // exception is caught below as an invalid resource.
            stmt = ((Connection)underLayingConnections.get(resource)).createStatement();
			// "select sysdate from dual" always returns a row
			stRes = stmt.execute("select sysdate from dual");
		}
		catch(Exception x)
		{
			System.out.println("Unexpected exception while validating PreparedStatement. The resource invalidated.");
			stRes = false;
		}
		finally {
             if (stmt!=null) {
               try {
                   stmt.close();
               } catch (Exception e) {
               }
             }
        }
        return stRes;
	}
	
	protected Object createResource() throws RemoteException
	{
		Object res = null;
		PreparedStatement stm = null;
		Connection conn = null;
		try
		{
			conn = (Connection)super.createResource();
			stm = conn.prepareStatement(statement);
			// Registered before returning, so validateResource and expireResource can find the
			// statement's connection.
			underLayingConnections.put(stm,conn);
		}
		catch(Exception x)
		{
			String txt = UamsException.getNestedMessage("Failed to create PreparedStatement: ",x);
			System.out.println(txt);
			// If preparing the statement fails, its fresh connection is closed here.
			if(conn!=null)
			{
				try { conn.close(); } catch(Exception ce) { }
			}
			throw new RemoteException(txt);
		}
		if(stm==null)
		{
			String txt = "Failed to create a PreparedStatement.";
			throw new RemoteException(txt);
		}
		res = stm;
		return res;
	}
	
	protected void expireResource(Object resource)
	{
		try
		{
			// Removing the entry keeps the map from holding expired statements; the statement is
			// closed before its connection.
			Connection conn = (Connection)underLayingConnections.remove(resource);
			try
			{
				((PreparedStatement)resource).close();
			}
			catch(Exception se)
			{
				System.out.println("Failed to close a PreparedStm.");
			}
			conn.close();
		}
		catch(Exception x)
		{
			System.out.println("Failed to close a connection of PreparedStm.");
		}
	}
}
