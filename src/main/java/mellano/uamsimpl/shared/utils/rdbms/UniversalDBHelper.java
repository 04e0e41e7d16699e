/*
 * Serializes Java objects into binary columns and restores them using only standard JDBC stream
 * binding, with no vendor BLOB locators. updateObject serializes val into a ByteArrayInputStream
 * and passes it to one of two private update methods. Both of those methods run a single
 * parameterized UPDATE, and fillPreparedStatement binds the stream with setBinaryStream. getObject
 * deserializes a column's binary stream, and createPreparedStatement adds a parsed filter as a
 * bound WHERE clause. The type constants come from UamsRdbmsHelper, and failures are wrapped in
 * UamsOperationException.
 */
package mellano.uamsimpl.shared.utils.rdbms;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsOperationException;
import mellano.uamsimpl.shared.filter.SQLFilterParser;
import mellano.uamsimpl.shared.filter.SymbolTable;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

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
 * Content: common, slightly lighter and less controllable Blob update algorithm, which should work on all RDBMS
 * that support the Java binary streams functionality.
 * Both BLOB and LONG RAW updates use the same approach.
 *
 **/

public class UniversalDBHelper implements UamsDBHelper {


	/**
	 * Deserializes one object from the named column's binary stream; the column must contain
	 * Java-serialized bytes, such as those written by updateObject. Any read or class-resolution
	 * failure is logged and rethrown as UamsOperationException.
	 */
	public Object getObject(ResultSet rset, String objName)throws UamsOperationException{
		try {

			ObjectInputStream is = new ObjectInputStream(rset.getBinaryStream(objName));
			Object res=is.readObject();
			is.close();
			return res;
		}catch(Exception e){
			String msg=UamsException.getNestedMessage("UamsRdbmsHelper error: failed to restore an object",e);
			DebugLog.log("N/A", msg);
			throw new UamsOperationException(msg);
		}
	}

	/**
	 * Positional variant that uses the 1-based column index of the current row.
	 */
	public Object getObject(ResultSet rset, int position)throws UamsOperationException {

		try {

			ObjectInputStream is = new ObjectInputStream(rset.getBinaryStream(position));
			Object res=is.readObject();
			is.close();
			return res;
		}catch(Exception e){
			String msg=UamsException.getNestedMessage("UamsRdbmsHelper error: failed to restore an object",e);
			DebugLog.log("N/A", msg);
			throw new UamsOperationException(msg);
		}
	}

	/**
	 * The serialized bytes are wrapped in a ByteArrayInputStream so that fillPreparedStatement can
	 * bind them as a stream with a known length. Any type value other than LONG_RAW takes the BLOB
	 * path.
	 */
	public void updateObject(Connection con,String tableName,String keyName,Object key,
		String fieldName,Object val,int type)
	throws UamsOperationException{

		try{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(val);
			oos.close();
			ByteArrayInputStream blobData=new ByteArrayInputStream(baos.toByteArray());

			switch(type){
				case UamsRdbmsHelper.LONG_RAW:
					updateLongObj(con,tableName,keyName,key,fieldName,blobData);
					break;
				case UamsRdbmsHelper.BLOB:
				default:
					updateBlobObj(con,tableName,keyName,key,fieldName,blobData);
					break;
			}
		}catch(Exception e){
			String msg=UamsException.getNestedMessage("UamsRdbmsHelper error: failed to set object",e);
			DebugLog.log("N/A", msg);
			throw new UamsOperationException(msg);
		}
	}

	/**
	 * Binds the stream as the column value and key as the WHERE parameter. The updated-row count
	 * is not checked, so a key that matches no row completes without error. If the close in the
	 * handler also fails, its message is embedded in the exception next to the update error.
	 */
	private static void updateBlobObj(Connection con,String tableName,String keyName,Object key,String fieldName,
		ByteArrayInputStream blobData)
	throws UamsOperationException
	{

		PreparedStatement stmt=null;
		try {
			//update blob
			stmt=con.prepareStatement("UPDATE "+tableName+" SET "+fieldName+" = ? WHERE "+keyName+"=?");
			fillPreparedStatement(stmt,new Object[]{blobData,key});
			stmt.executeUpdate();
			stmt.close();
		}catch(SQLException e){
			try {
				// stmt is still null when prepareStatement itself threw, and in that case the
				// close is skipped.
				if(stmt!=null)stmt.close();
				throw new UamsOperationException(UamsException.getNestedMessage(tableName+
						":UamsRdbmsHelper: BLOB update failure:",e));
			}catch(SQLException e1){
				throw new UamsOperationException(UamsException.getNestedMessage(tableName+
					":UamsRdbmsHelper - BLOB update and close falure:\nclose exception"+
					UamsException.getNestedMessage(e1)+"\n end of close exception",e));
			}
		}
	}

	/**
	 * Runs the same statement with the same binding as updateBlobObj; only the error messages
	 * differ.
	 */
	private static void updateLongObj(Connection con,String tableName,String keyName,Object key,String fieldName,
		ByteArrayInputStream blobData)
	throws UamsOperationException{

		PreparedStatement stmt=null;
		try {
			//update blob
			stmt=con.prepareStatement("UPDATE "+tableName+" SET "+fieldName+" = ? WHERE "+keyName+"=?");
			fillPreparedStatement(stmt,new Object[]{blobData,key});
			stmt.executeUpdate();
			stmt.close();
		}catch(SQLException e){
			try {
				if(stmt!=null)stmt.close();
				throw new UamsOperationException(UamsException.getNestedMessage(tableName+
						":UamsRdbmsHelper: BLOB update failure:",e));
			}catch(SQLException e1){
				throw new UamsOperationException(UamsException.getNestedMessage(tableName+
						":UamsRdbmsHelper: Long BLOB update and close falure:\nclose exception"+
						UamsException.getNestedMessage(e1)+"\n end of close exception",e));
			}
		}
	}

	/**
	 * Binds values in the same type order as UamsRdbmsHelper.fillPreparedStatement, except that a
	 * ByteArrayInputStream takes the place of the Oracle BLOB. A null throws, and values of types
	 * not listed are left unbound.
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
			}else if(values[i] instanceof ByteArrayInputStream ){
					ByteArrayInputStream bis=(ByteArrayInputStream)values[i];
					// available() on a ByteArrayInputStream is exactly its unread byte count, so a
					// fresh stream over 120 bytes binds all 120. If the stream had already been
					// read from, only the remainder would be bound.
					prep_stat.setBinaryStream(i+1,bis,bis.available());
			}else if(values[i] instanceof Character){
					prep_stat.setInt(i+1,(int)((Character)values[i]).charValue());
			}
		}
	}


	/**
	 * Appends " where " and the filter parsed with symTab, then binds the values the parser
	 * collected, in order. A null or blank filter leaves sql as it is. The caller owns the
	 * returned statement and must close it.
	 */
	public  PreparedStatement createPreparedStatement(Connection conn,String sql,String filter,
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
