package mellano.uamsimpl.shared.utils.rdbms;

import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsOperationException;
import mellano.uamsimpl.shared.filter.SymbolTable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * This interface represents a set of RDBMS service helpers.
 */
public interface UamsDBHelper
{
  /**
   * Long raw column type.
   */
  public final static int LONG_RAW = 1;
  /**
   * Blob column type.
   */
  public final static int BLOB = 0;

  /**
   * Stores an object in a specified blob type DB field.
   * @param connection DB connection wrapper.
   * @param table name of the DB table which contains obj.
   * @param primaryKeyName is the name of the obj primary key in the table
   * @param primaryKeyValue is the value of the obj primary key in the table
   * @param columnName is name of the DB field that keeps the object.
   * @param newValue obj to set.
   * @param columnType indicates whether the DB field is
   * a blob, a long raw or any other.
   * @exception UamsOperationException.
   */
  public void updateObject(
    Connection connection,
    String table,
    String primaryKeyName,
    Object primaryKeyValue,
    String columnName,
    Object newValue,
    int columnType)
    throws UamsOperationException;

  /**
   * Returns an object from a specified blob type DB field.
   * @param resultSet Returned result set that contains obj (already loaded)
   * @param columnName is name of the DB field that keeps the object.
   * @exception UamsOperationException.
   */
  public Object getObject(ResultSet resultSet, String columnName)
    throws UamsOperationException;

  /**
   * Returns an object from a specified blob type DB field.
   * @param resultSet Returned result set that contains obj (already loaded)
   * @param columnPosition is the logical position of the column in the result set
   * @exception UamsOperationException.
   */
  public Object getObject(ResultSet resultSet, int columnPosition)
    throws UamsOperationException;

  /**
   * Creates a prepared statement based on s, the input filter and the
   * symbol table.
   * @param connection DB connection wrapper.
   * @param s is the SQL statement without where clause.
   * @param filter defines where clause.
   * @param symtab keeps symbol table for the filter.
   */
  public PreparedStatement createPreparedStatement(
    Connection connection,
    String s,
    String filter,
    SymbolTable symtab)
    throws
      SQLException,
      UamsIllegalArgumentException,
      UamsOperationException;

}
