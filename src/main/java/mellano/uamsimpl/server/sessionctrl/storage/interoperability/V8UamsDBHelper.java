package mellano.uamsimpl.server.sessionctrl.storage.interoperability;

import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsOperationException;
import mellano.uamsimpl.shared.filter.SymbolTable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * An interface defining the needed methods in uams,
 * to communicate with the Database, In objects manipulation and general.
 * 
 */
public interface V8UamsDBHelper 
{	
	/**
	 * Blob column type. */
	public final static int BLOB = 0;
	/**
	 * Long Raw column type. */
	public final static int LONG_RAW = 1;
	
	/**
	 * Reads the serialized object held in the named column of the current row.
	 */
	public Object getObject (ResultSet resultSet, String objectName) throws UamsOperationException;
	public Object getObject (ResultSet resultSet, int index) throws UamsOperationException;
	/**
	 * Serializes the object and binds it at the given parameter index; column_type takes BLOB or
	 * LONG_RAW. Returns the update count.
	 */
	public int updateObject(PreparedStatement preparedStatement, int index, Connection dbConnection,
    		String tableName, Object serializedObject,int column_type) throws UamsOperationException, SQLException;
    /**
     * Appends the filter to sqlStatement as a where clause, with the filter's values bound as
     * parameters.
     */
    public PreparedStatement createPreparedStatement (Connection connection,
	        String sqlStatement,
		    String filter,
	    	SymbolTable wrapperTable) throws SQLException,
	                         UamsIllegalArgumentException,
	                         UamsOperationException;
}
