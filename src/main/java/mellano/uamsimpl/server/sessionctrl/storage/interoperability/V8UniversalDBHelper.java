/*
 * Stores objects in binary columns through Java serialization and builds prepared statements from
 * filter strings. The two getObject methods read one serialized object from a result column, by
 * name or by index. updateObject serializes an object to bytes, binds them at a parameter index
 * and runs the update. createPreparedStatement lets an SQLFilterParser turn a filter into a
 * condition plus an argument list, appends the condition to the given SQL, and binds the arguments
 * through fillPreparedStatement.
 */
package mellano.uamsimpl.server.sessionctrl.storage.interoperability;

import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsOperationException;
import mellano.uamsimpl.shared.filter.SQLFilterParser;
import mellano.uamsimpl.shared.filter.SymbolTable;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * An implementation of the general release behavior, between Java implementations of the uams storage.
 * This implementation is for the UniversalPool
 *
 */
public class V8UniversalDBHelper 
	implements V8UamsDBHelper{
	
	public Object getObject (ResultSet resultSet,String objectName) throws UamsOperationException
	{
		try 
		{
			// Reads the column by label and deserializes one object. Any failure, such as a null
			// stream or a class that cannot be found, is logged and becomes UamsOperationException
			// 900021.
			ObjectInputStream inStream = new ObjectInputStream(resultSet.getBinaryStream(objectName));
			Object obj = inStream.readObject();
			inStream.close();
			return obj;
		}
		catch(Exception e)
		{
			UamsOperationException uamsE = new UamsOperationException(900021,e);
			DebugLog.log(UamsLog.S_UAMS_ERROR,UamsLog.F_UAMS_OBJECT_STORAGE,uamsE);
			throw uamsE;
        }
	}
	
	public Object getObject (ResultSet resultSet, int index) throws UamsOperationException
	{
		try 
		{
			// Same as the name-based variant, using a 1-based JDBC column index.
			ObjectInputStream inStream = new ObjectInputStream(resultSet.getBinaryStream(index));
			Object obj = inStream.readObject();
			inStream.close();
			return obj;
		}
		catch(Exception e)
		{
			UamsOperationException uamsE = new UamsOperationException(900021,e);
			DebugLog.log(UamsLog.S_UAMS_ERROR,UamsLog.F_UAMS_OBJECT_STORAGE,uamsE);
			throw uamsE;
        }
	}
    
    public int updateObject(PreparedStatement preparedStatement, int index, Connection dbConnection,
    		String tableName, Object serializedObject,int column_type) throws UamsOperationException, SQLException
    {
    	int retCount = 0;
    	try
    	{
    		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        	// The object is serialized fully into memory before binding; close flushes the stream
        	// so that toByteArray holds the complete form.
        	ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream);
        	objectOutputStream.writeObject(serializedObject);
        	objectOutputStream.close();
        	
        	retCount = updateBlobObj(preparedStatement,index, dbConnection, tableName, outputStream.toByteArray());
    	}
    	catch(SQLException sqlE)
    	{
    		// SQL failures pass through unchanged, while other failures, such as serialization
    		// errors, become error 900022.
    		throw sqlE;
    	}
    	catch(Exception e)
    	{
    		UamsOperationException uamsE = new UamsOperationException(900022,e);
			DebugLog.log(UamsLog.S_UAMS_ERROR,UamsLog.F_UAMS_OBJECT_STORAGE,uamsE);
			throw uamsE;
    	}
    	return retCount;
    }
    
    private static int updateBlobObj(PreparedStatement preparedStatement, int index, Connection dbConnection, 
			String tableName,byte[] objByteArr)throws SQLException 
	{
		int retCount = 0;
		preparedStatement.setBytes(index,objByteArr);
		// Returns the row count reported by executeUpdate.
		retCount = preparedStatement.executeUpdate();
		return retCount;
	}
    
    public static void fillPreparedStatement(PreparedStatement ps, Object[] preparedStmtArr) 
    throws SQLException, UamsOperationException
    {
    	// Array element i binds to JDBC parameter i+1, because parameters count from 1.
    	for(int i=0; i < preparedStmtArr.length; i++) {
	    if(preparedStmtArr[i] == null)
	    {
                // The error argument is the 1-based parameter position, so a null third element
                // reports "3".
                String[] sArr = {(new Integer(i+1)).toString()};
    	        throw new UamsOperationException(900023,sArr);
	    }
	    if(preparedStmtArr[i] instanceof String)
        {
                   ps.setString(i+1, (String)preparedStmtArr[i]);
        }
            else if(preparedStmtArr[i] instanceof Integer)
        {
                   ps.setInt(i+1, ((Integer)preparedStmtArr[i]).intValue() );
        }
        else if(preparedStmtArr[i] instanceof Short)
        {
                   ps.setShort(i+1, ((Short)preparedStmtArr[i]).shortValue() );
        }
           else if(preparedStmtArr[i] instanceof Long)
        {
                   ps.setLong(i+1, ((Long)preparedStmtArr[i]).longValue() );
        }
           else if(preparedStmtArr[i] instanceof Boolean)
        {
                   ps.setBoolean(i+1, ((Boolean)preparedStmtArr[i]).booleanValue() );
        }
           else if(preparedStmtArr[i] instanceof Double)
        {
                   ps.setDouble(i+1, ((Double)preparedStmtArr[i]).doubleValue() );
        }
           else if(preparedStmtArr[i] instanceof Float)
        {
                   ps.setFloat(i+1, ((Float)preparedStmtArr[i]).floatValue() );
        }
           else if(preparedStmtArr[i] instanceof Byte)
        {
                   ps.setByte(i+1, ((Byte)preparedStmtArr[i]).byteValue() );
        }
           else if(preparedStmtArr[i] instanceof byte[])
        {
                   ps.setBytes(i+1, (byte[])preparedStmtArr[i] );
        }
           else if(preparedStmtArr[i] instanceof ByteArrayInputStream)
        {
                   ByteArrayInputStream byteAryStrm = (ByteArrayInputStream)preparedStmtArr[i];
                   // The stream's remaining byte count, taken from available(), is passed as the
                   // length.
                   ps.setBinaryStream(i+1, byteAryStrm, byteAryStrm.available() );
        }
           else if(preparedStmtArr[i] instanceof Character)
        {
                   // A Character is bound as its numeric code, so 'A' binds 65.
                   ps.setInt(i+1, (int) (((Character)preparedStmtArr[i]).charValue()));
        }
    	}
    }
    
    public PreparedStatement createPreparedStatement (Connection connection,
	        String sqlStatement,
		    String filter,
	    	SymbolTable wrapperTable)  
    	throws SQLException,
	    UamsIllegalArgumentException,
	    UamsOperationException 
    {        	
	    	
    	// The parser receives this list and adds the argument values, which fillPreparedStatement
    	// then binds in order.
    	ArrayList<Object> preparedStmtArr = new ArrayList<Object>();
    	
    	String actualStmt = sqlStatement;
    	String newStmt = null;
    	
    	// A null or whitespace-only filter leaves the SQL as given and binds nothing.
    	if(filter != null && !filter.trim().equals("")) 
    	{
    		// Use the SQL parser to build the statement.
    	 	SQLFilterParser parser = new SQLFilterParser(wrapperTable);
    	 	newStmt = parser.convertToPreparedStmt(filter, preparedStmtArr);    	 	
    	 	
    	 	if( newStmt != null )
    	 	{
    	 	    // A condition C turns the statement into "<sqlStatement> where C", or into
    	 	    // "<sqlStatement> and C" when it already holds a where clause (the join of getObjects).
    	 	    actualStmt += (sqlStatement.toLowerCase().contains(" where ") ? " and " : " where ") + newStmt;
    	 	}
    	}
    	PreparedStatement ps = connection.prepareStatement(actualStmt);
    	// Tracks whether binding finished. If fillPreparedStatement throws, the finally block
    	// closes the statement and swallows any close error, so the binding exception reaches the
    	// caller.
    	boolean filled = false;
    	try
    	{
    		// With no parsed condition the list stays empty, nothing is bound, and filled is still
    		// set to true.
    		if(newStmt != null )
    	 		fillPreparedStatement(ps,preparedStmtArr.toArray());
    		filled = true;
    	}
    	finally
    	{
    		if(!filled)
    		{
    			try { ps.close(); } catch(SQLException closeE) { }
    		}
    	}
    	// The statement is returned open, and closing it is left to the caller.
    	return ps;
    }
}
