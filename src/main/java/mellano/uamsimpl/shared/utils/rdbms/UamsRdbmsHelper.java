/*
 * Stores Java objects in database columns as serialized bytes, reads them back, and builds
 * parameterized queries from filter strings. setObject and updateObject serialize a value with
 * ObjectOutputStream. updateObject then writes the bytes either with one LONG RAW update or with
 * an Oracle BLOB sequence: empty the column, select it FOR UPDATE, then write the bytes into the
 * locator and update the column with it. The getObject overloads reverse this by deserializing a
 * column's binary stream. fillPreparedStatement binds values to positional parameters by Java type
 * and is shared by the update paths and createPreparedStatement.
 */
package mellano.uamsimpl.shared.utils.rdbms;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uamsimpl.shared.filter.SQLFilterParser;
import mellano.uamsimpl.shared.filter.SymbolTable;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import oracle.sql.BLOB;

/**
 * Content: helper class for RDBMS handlers with Oracle-specific BLOB handling.
 *
 **/


public class UamsRdbmsHelper {

	/**
	 * Type selectors for updateObject; any value other than LONG_RAW takes the BLOB path.
	 */
	public final static int BLOB=0;
	public final static int LONG_RAW=1;

	/**
	 * Serializes obj and binds the whole byte array at parameter pos, which is 1-based as in JDBC.
	 * Any failure, including an obj that cannot be serialized, is logged and rethrown as
	 * UamsOperationException with the cause's message nested in it.
	 */
	public static void setObject(PreparedStatement stmt, int pos, Object obj)throws UamsOperationException{

		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(obj);
			// Closing flushes the object stream, so the byte array is complete only after this
			// call.
			oos.close();

			stmt.setObject(pos,baos.toByteArray());
		}catch(Exception e){
			String msg=UamsException.getNestedMessage("UamsRdbmsHandler error: failed to set object",e);
			DebugLog.log("N/A", msg);
			throw new UamsOperationException(msg);
		}
	}

	/**
	 * Reads the named column as a binary stream and deserializes one object from it. The column
	 * must hold Java-serialized bytes, such as those written by setObject or updateObject. A
	 * corrupt stream or a class that cannot be resolved is reported as UamsOperationException.
	 */
	public static Object getObject(ResultSet rset, String objName)throws UamsOperationException{

		try {
			ObjectInputStream is = new ObjectInputStream(rset.getBinaryStream(objName));
			Object res=is.readObject();
			is.close();
			return res;
		}catch(Exception e){
			String msg=UamsException.getNestedMessage("UamsRdbmsHandler error: failed to restore an object",e);
			DebugLog.log("N/A", msg);
			throw new UamsOperationException(msg);
		}
	}

	/**
	 * Same as the named overload, but the column is addressed by its 1-based position in the
	 * current row.
	 */
	public static Object getObject(ResultSet rset, int position)throws UamsOperationException{

		try {
			ObjectInputStream is = new ObjectInputStream(rset.getBinaryStream(position));
			Object res=is.readObject();
			is.close();
			return res;
		}catch(Exception e){
			String msg=UamsException.getNestedMessage("UamsRdbmsHandler error: failed to restore an object",e);
			DebugLog.log("N/A", msg);
			throw new UamsOperationException(msg);
		}
	}

	/**
	 * Serializes val, then updates the row whose keyName column equals key. tableName, keyName and
	 * fieldName are placed into the SQL text as given, and only key and the data are bound as
	 * parameters. Every exception from either update path, including UamsNotFoundException, ends
	 * up wrapped in UamsOperationException here.
	 */
	public static void updateObject(Connection con,String tableName,String keyName,Object key,
		String fieldName,Object val,int type)
	throws UamsOperationException{

		try{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(val);
			oos.close();
			byte[] blobData=baos.toByteArray();

			switch(type){
				case LONG_RAW:
					updateLongObj(con,tableName,keyName,key,fieldName,blobData);
					break;
				case BLOB:
				default:
					updateBlobObj(con,tableName,keyName,key,fieldName,blobData);
					break;
			}
		}catch(Exception e){
			String msg=UamsException.getNestedMessage("UamsRdbmsHandler error: failed to set object",e);
			DebugLog.log("N/A", msg);
			throw new UamsOperationException(msg);
		}
	}

	/**
	 * Writes bytes into an Oracle BLOB column with three statements. First it resets the column to
	 * EMPTY_BLOB() so that a locator exists. Next it selects that locator FOR UPDATE, which locks
	 * the row. Last it writes the bytes through the locator and updates the column with it. No
	 * commit is issued here, so the row lock is held until the connection's transaction ends.
	 */
	private static void updateBlobObj(Connection con,String tableName,String keyName,Object key,String fieldName,
		byte[] blobData)
	throws UamsOperationException,UamsNotFoundException
	{

		PreparedStatement stmt=null;
		try {
			stmt=con.prepareStatement("UPDATE "+tableName+" SET "+fieldName+" = EMPTY_BLOB() WHERE "+keyName+"=?");
			fillPreparedStatement(stmt,new Object[]{key});
			try {
				// Zero updated rows means no row matches key, so UamsNotFoundException is thrown
				// before any select is tried.
				if(stmt.executeUpdate()==0){
					stmt.close();
					throw new UamsNotFoundException("No entry found at table "+
						tableName+" with key "+keyName+"="+key.toString());
				}
			}catch(SQLException e){
				// The outcome of the close decides the message: if the close also fails, the close
				// error text is wrapped around the original update error.
				try {
					stmt.close();
					throw new UamsOperationException(UamsException.getNestedMessage(tableName+
							":UamsRdbmsHandler- BLOB (empty) update failure:",e));
				}catch(SQLException e1){
					throw new UamsOperationException(UamsException.getNestedMessage(tableName+
							":BLOB (empty) update and close falure:\nclose exception"+
							UamsException.getNestedMessage(e1)+"\n end of close exception",e));
				}
			}
			stmt.close();
			stmt=null;
			// The selected locator is the fresh empty BLOB written by the first statement.
			stmt=con.prepareStatement("SELECT "+fieldName+" FROM "+tableName+" WHERE "+keyName+"=? FOR UPDATE");
			fillPreparedStatement(stmt,new Object[]{key});

			ResultSet rs=null;
			try {
				rs=stmt.executeQuery();
			}catch(SQLException e){
				try {
					stmt.close();
					throw new UamsOperationException(UamsException.getNestedMessage(tableName+
						":UamsRdbmsHandler- BLOB select failure:",e));
				}catch(SQLException e1){
					throw new UamsOperationException(UamsException.getNestedMessage(tableName+
						":UamsRdbmsHandler - BLOB select and close falure:\nclose exception"+
						UamsException.getNestedMessage(e1)+"\n end of close exception",e));
				}
			}
			// If the select returns no row, hasMore stays false and the method returns without
			// writing any data.
			boolean hasMore=false;
			try {
				hasMore=rs.next();
			}catch(SQLException e){
				try {
					stmt.close();
					throw new UamsOperationException(UamsException.getNestedMessage(tableName+
							":BLOB result set is empty",e));
				}catch(SQLException e1){
					throw new UamsOperationException(UamsException.getNestedMessage(tableName+
							":UamsRdbmsHandler- BLOB result set is empty and close falure:\nclose exception"+
							UamsException.getNestedMessage(e1)+"\n end of close exception",e));
				}
			}
			if(hasMore){
				oracle.sql.BLOB dbBlob=null;
				PreparedStatement stmt_upd=null;
				try {
					// The cast needs the Oracle driver's BLOB class; index 1 is the only column
					// selected.
					dbBlob=(oracle.sql.BLOB)rs.getBlob(1);
					stmt_upd=con.prepareStatement("UPDATE "+tableName+" SET "+fieldName+" = ? WHERE "+
						keyName+"=?");
				}catch(SQLException e){
					try {
						stmt.close();
						throw new UamsOperationException(UamsException.getNestedMessage(tableName+
								":BLOB update failure",e));
					}catch(SQLException e1){
						throw new UamsOperationException(UamsException.getNestedMessage(tableName+
								":UamsRdbmsHandler- BLOB update and close falure:\nclose exception"+
								UamsException.getNestedMessage(e1)+"\n end of close exception",e));
					}
				}
				// The locator is already held in dbBlob, so the select statement can be closed
				// here; under JDBC, closing it also closes rs.
				stmt.close();
				stmt=null;

				// putBytes starts at offset 1 because BLOB offsets are 1-based. The filled locator
				// is then bound as the new column value, followed by key for the WHERE clause.
				try {
					//put blob
					dbBlob.putBytes(1,blobData);
					//set blob
					fillPreparedStatement(stmt_upd,new Object[]{dbBlob,key});
					//update blob
					stmt_upd.executeUpdate();
				}catch(SQLException e){
					try {
						stmt_upd.close();
						throw new UamsOperationException(UamsException.getNestedMessage(tableName+
							":UamsRdbmsHandler- BLOB update failure:",e));
					}catch(SQLException e1){
						throw new UamsOperationException(UamsException.getNestedMessage(tableName+
							":UamsRdbmsHandler- BLOB update and close falure:\nclose exception"+
							UamsException.getNestedMessage(e1)+"\n end of close exception",e));
					}
				}
				stmt_upd.close();
			}
		}catch(SQLException e){
			throw new UamsOperationException(UamsException.getNestedMessage(e));
		}
	}

	/**
	 * Binds the byte array directly in a single UPDATE. Unlike the BLOB path, it does not check
	 * the updated-row count, so a key that matches no row writes nothing and raises no error.
	 */
	private static void updateLongObj(Connection con,String tableName,String keyName,Object key,String fieldName,
		byte[] blobData)
	throws UamsOperationException{

		PreparedStatement stmt=null;
		try {

			stmt=con.prepareStatement("UPDATE "+tableName+" SET "+fieldName+" = ? WHERE "+keyName+"=?");

			//set blob
			try {
				fillPreparedStatement(stmt,new Object[]{blobData,key});
				//update blob
				stmt.executeUpdate();
			}catch(SQLException e){
				try {
					stmt.close();
					throw new UamsOperationException(UamsException.getNestedMessage(tableName+
							":UamsRdbmsHandler - LONG RAW update failure:",e));
				}catch(SQLException e1){
					throw new UamsOperationException(UamsException.getNestedMessage(tableName+
							":UamsRdbmsHandler - LONG RAW and close falure:\nclose exception"+
							UamsException.getNestedMessage(e1)+"\n end of close exception",e));
				}
			}
			stmt.close();
		}catch(SQLException e){
			throw new UamsOperationException(UamsException.getNestedMessage(e));
		}
	}

	/**
	 * Binds values[i] to parameter i+1 after testing its runtime type in a fixed order. A
	 * Character is bound as its int code, so 'A' becomes 65. Values of types not listed are passed
	 * over without binding. A null throws at its position: {"x", null} binds parameter 1 and then
	 * fails, naming position 2.
	 */
	public static void fillPreparedStatement(PreparedStatement prep_stat,Object[] values)
	throws SQLException,UamsOperationException{

		for(int i=0;i<values.length;i++){
			if(values[i]==null){
				throw new UamsOperationException("Can not set null value at position "+(i+1));
			}
			if(values[i] instanceof String){
				prep_stat.setString(i+1,(String)values[i]);
			}else if(values[i] instanceof Integer){
				prep_stat.setInt(i+1,((Integer)values[i]).intValue());
			}else if(values[i] instanceof Short){
				prep_stat.setShort(i+1,((Short)values[i]).shortValue());
			}else if(values[i] instanceof Long){
				prep_stat.setLong(i+1,((Long)values[i]).longValue());
			}else if(values[i] instanceof Boolean){
					prep_stat.setBoolean(i+1,((Boolean)values[i]).booleanValue());
			}else if(values[i] instanceof Double){
					prep_stat.setDouble(i+1,((Double)values[i]).doubleValue());
			}else if(values[i] instanceof Float){
					prep_stat.setFloat(i+1,((Float)values[i]).floatValue());
			}else if(values[i] instanceof Byte){
					prep_stat.setByte(i+1,((Byte)values[i]).byteValue());
			}else if(values[i] instanceof byte[]){
					prep_stat.setBytes(i+1,(byte[])values[i]);
			}else if(values[i] instanceof BLOB){
					prep_stat.setBlob(i+1,(BLOB)values[i]);
			}else if(values[i] instanceof Character){
					prep_stat.setInt(i+1,(int)((Character)values[i]).charValue());
			}
		}
	}


	/**
	 * The filter is translated by SQLFilterParser using symTab, and the literals it collects in
	 * preparedValues are bound in order after " where " is appended. A null or whitespace-only
	 * filter, or a parser result of null, leaves sql unchanged with nothing bound. The returned
	 * statement belongs to the caller, who must close it.
	 */
	public static PreparedStatement createPreparedStatement(Connection conn,String sql,String filter,
			SymbolTable symTab)
	throws SQLException,UamsIllegalArgumentException,UamsOperationException{

		ArrayList preparedValues = new ArrayList();

		String preparedSql = sql;
		String preparedFilter=null;
		if(filter!=null && !filter.trim().equals("")){
			preparedFilter=new SQLFilterParser(symTab).convertToPreparedStmt(filter,preparedValues);
			if(preparedFilter!=null){
				preparedSql = preparedSql + " where " + preparedFilter;
			}
		}
		PreparedStatement prep_stat = conn.prepareStatement(preparedSql);
		if(preparedFilter!=null){
			boolean filled=false;
			try {
				fillPreparedStatement(prep_stat,preparedValues.toArray());
				filled=true;
			}finally{
				// On a failed bind the caller gets no statement to close.
				if(!filled)try {prep_stat.close();}catch(SQLException e){}
			}
		}
		return prep_stat;
	}


}
