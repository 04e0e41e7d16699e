/*
 * Stores Java-serialized objects in Oracle table columns, reads them back, and builds filtered
 * prepared statements. updateObject serializes the value to bytes and sends them either to a BLOB
 * path or to a LONG RAW path. The BLOB path empties the column, selects it FOR UPDATE, writes the
 * bytes into the returned locator and updates the row with it. The LONG RAW path binds the bytes
 * in one UPDATE. getObject reverses the process by deserializing a column's binary stream.
 * fillPreparedStatement binds positional values by runtime type for both update paths and for
 * createPreparedStatement, which appends a WHERE predicate produced by SQLFilterParser.
 */
package mellano.uamsimpl.shared.utils.rdbms;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uamsimpl.shared.filter.SQLFilterParser;
import mellano.uamsimpl.shared.filter.SymbolTable;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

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
 * Oracle specific service helpers (based on oracle.sql.BLOB)
 */
public class UamsOracleHelper implements UamsDBHelper
{

  /**
   * Returns an object from a specified blob type DB field.
   * @param resultSet Returned result set that contains obj (already loaded)
   * @param columnName is name of the DB field that keeps the object.
   * @exception UamsOperationException.
   */
  public Object getObject(ResultSet resultSet, String columnName)
    throws UamsOperationException
  {
    // Any failure lands in the catch below: an SQL error reading the column, bytes that are not a
    // Java serialization stream, or a class that cannot be resolved during deserialization.
    try
    {
      // The result set's cursor must already be on a row. For an SQL NULL column, JDBC returns a
      // null stream and the ObjectInputStream constructor then throws NullPointerException, which
      // is also caught below.
      ObjectInputStream ois =
        new ObjectInputStream(resultSet.getBinaryStream(columnName));

      // Only one object is read, matching the single writeObject call in updateObject.
      Object result = ois.readObject();
      ois.close();
      return result;
    }
    catch (Exception ex)
    {
      // One message feeds both the log entry and the thrown exception. The original exception
      // survives only as text inside that message, not as a cause.
      String msg =
        UamsException.getNestedMessage(
          "UamsRdbmsHandler error: failed to restore an object",
          ex);
      DebugLog.log("N/A", msg);
      throw new UamsOperationException(msg);
    }
  }

  /**
   * Returns an object from a specified blob type DB field.
   * @param resultSet Returned result set that contains obj (already loaded)
   * @param columnPosition is the logical position of the column in the result set
   * @exception UamsOperationException.
   */
  public Object getObject(ResultSet resultSet, int columnPosition)
    throws UamsOperationException
  {
    // Same steps as the name-based overload, but the column is addressed by its 1-based position
    // in the result set.
    try
    {
      ObjectInputStream ois =
        new ObjectInputStream(resultSet.getBinaryStream(columnPosition));

      Object result = ois.readObject();
      ois.close();
      return result;
    }
    catch (Exception ex)
    {
      String msg =
        UamsException.getNestedMessage(
          "UamsRdbmsHandler error: failed to restore an object",
          ex);
      DebugLog.log("N/A", msg);
      throw new UamsOperationException(msg);
    }
  }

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
    throws UamsOperationException
  {
    // Serialization sits inside the same try as the database write, so a value that cannot be
    // serialized is wrapped the same way as an SQL failure.
    try
    {
      // serialize object
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      ObjectOutputStream oos = new ObjectOutputStream(baos);

      // A null newValue is written as a null reference, so it stores fine and getObject later
      // returns null.
      oos.writeObject(newValue);
      oos.close();
      // rawData holds the stream header plus the object graph, which is exactly what getObject's
      // ObjectInputStream expects to read.
      byte[] rawData = baos.toByteArray();

      // BLOB is 0 and LONG_RAW is 1. Any other code, for example 5, falls through to default and
      // takes the blob path.
      switch (columnType)
      {
        case BLOB :
          {
            updateBlobObj(
              connection,
              table,
              primaryKeyName,
              primaryKeyValue,
              columnName,
              rawData);
            break;
          }
        case LONG_RAW :
          {
            updateLongObj(
              connection,
              table,
              primaryKeyName,
              primaryKeyValue,
              columnName,
              rawData);
            break;
          }
          default : // default as Blob helper
          {
            updateBlobObj(
              connection,
              table,
              primaryKeyName,
              primaryKeyValue,
              columnName,
              rawData);
            break;
          }
      }
    }
    catch (Exception ex)
    {
      // The not-found exception from updateBlobObj also ends up here and is rewrapped, so callers
      // only ever see UamsOperationException from this method.
      String msg =
        UamsException.getNestedMessage(
          "UamsRdbmsHandler error: failed to set object",
          ex);
      DebugLog.log("N/A", msg);
      throw new UamsOperationException(msg);
    }

  }

  /**
   * Update column field that is defined as a blob.
   */
  private static void updateBlobObj(
    Connection connection,
    String table,
    String primaryKeyName,
    Object primaryKeyValue,
    String columnName,
    byte[] rawData)
    throws UamsOperationException, UamsNotFoundException
  {
    // The three statements and the result set are declared outside the try so the finally block
    // can close whichever of them were opened.
    PreparedStatement statement = null;
    PreparedStatement selectStatement = null;
    PreparedStatement updateStatement = null;
    ResultSet rset = null;

    try
    {
      // Table, column and key names are concatenated into the SQL text, and only the key value is
      // bound. Resetting the column to EMPTY_BLOB() clears the old content. Without it, putBytes
      // would overwrite only a prefix and leave a longer old tail behind.
      statement =
        connection.prepareStatement(
          "UPDATE "
        + table
        + " SET "
        + columnName
        + " = EMPTY_BLOB()"
        + " WHERE "
        + primaryKeyName
        + "=?");

      // The key must be a type that fillPreparedStatement binds. A null key makes it throw before
      // the update runs.
      fillPreparedStatement(
        statement,
        new Object[] { primaryKeyValue });

      // launch the query
      try
      {
        int count = statement.executeUpdate();

        // Zero updated rows means the key is absent. For example, key ID=42 missing from table T
        // gives "No entry found at table T with key ID=42". This is not an SQLException, so it
        // skips the catch below and leaves through the finally block.
        if (count == 0)
        {
          throw new UamsNotFoundException(
            "No entry found at table "
              + table
              + " with key "
              + primaryKeyName
              + "="
              + primaryKeyValue.toString());
        }
      }

      catch (SQLException e)
      {
        // When close also fails, both messages are merged into one. The statement stays non-null,
        // so the finally block closes it again, which JDBC treats as having no effect on a closed
        // statement.
        try
        {
          statement.close();
          e =
            new SQLException(
              UamsException.getNestedMessage(
                table
                  + ":UamsRdbmsHandler"
                  + "- BLOB (empty) update failure:",
                  e));
        }
        catch (SQLException e1)
        {
          e =
            new SQLException(
              UamsException.getNestedMessage(
                table
                  + ":BLOB (empty) update and close falure:"
                  + "\nclose exception"
                  + UamsException.getNestedMessage(e1)
                  + "\n end of close exception",
                  e));
        }

        // Only the composed message is carried forward; the SQLException object itself is dropped.
        throw new UamsOperationException(e.getMessage());
      }

      // The first statement is closed before the select is prepared. The later close in the
      // finally block is harmless.
      statement.close();

      //store the content of the field in a record set
      selectStatement =
        connection.prepareStatement(
          "SELECT "
        + columnName
        + " FROM "
        + table
        + " WHERE "
        + primaryKeyName
        + "=? FOR UPDATE");

      // The select is bound with the same key as the empty-blob update, so it reads back the
      // locator that update just reset.
      fillPreparedStatement(
        selectStatement,
        new Object[] { primaryKeyValue });

      try
      {
        // FOR UPDATE locks the row, so the locator it returns can be written into by putBytes.
        rset = selectStatement.executeQuery();
      }
      catch (SQLException e)
      {
        try
        {
          selectStatement.close();
          e =
            new SQLException(
              UamsException.getNestedMessage(
                table + ":UamsRdbmsHandler" + "- BLOB select failure:",
                e));
        }
        catch (SQLException e1)
        {
          e =
            new SQLException(
              UamsException.getNestedMessage(
                table
                  + ":UamsRdbmsHandler - "
                  + "BLOB select and close falure:"
                  + "\nclose exception"
                  + UamsException.getNestedMessage(e1)
                  + "\n end of close exception",
                  e));
        }
        throw new UamsOperationException(e.getMessage());
      }

      // position the cursor
      boolean hasRow;

      try
      {
        // hasRow is false if the row disappeared between the update and this select. In that case
        // nothing is written and no error is raised.
        hasRow = rset.next();
      }
      catch (SQLException e)
      {
        try
        {
          selectStatement.close();
          e =
            new SQLException(
              UamsException.getNestedMessage(
                table + ":BLOB result set is empty",
                e));
        }
        catch (SQLException e1)
        {
          e =
            new SQLException(
              UamsException.getNestedMessage(
                table
                  + ":UamsRdbmsHandler- "
                  + "BLOB result set is empty and close falure:"
                  + "\nclose exception"
                  + UamsException.getNestedMessage(e1)
                  + "\n end of close exception",
                  e));
        }

        throw new UamsOperationException(e.getMessage());
      }

      // the row is skipped silently when the select returns nothing
      if (hasRow)
      {
        BLOB blob;

        try
        {
          // Index 1 is used because the select lists only columnName. The cast requires the Oracle
          // driver's own BLOB class. A ClassCastException is not caught here and surfaces through
          // updateObject's catch.
          blob = (BLOB) rset.getBlob(1);

          // This second UPDATE writes the filled locator back to the row through the first
          // placeholder.
          updateStatement =
            connection.prepareStatement(
              "UPDATE "
                + table
                + " SET "
                + columnName
                + " = ? WHERE "
                + primaryKeyName
                + "=?");
        }
        catch (SQLException e)
        {
          try
          {
            selectStatement.close();
            e =
              new SQLException(
                UamsException.getNestedMessage(
                  table + ":BLOB update failure",
                  e));
          }
          catch (SQLException e1)
          {
            e =
              new SQLException(
                UamsException.getNestedMessage(
                  table
                    + ":UamsRdbmsHandler- "
                    + "BLOB update and close falure:"
                    + "\nclose exception"
                    + UamsException.getNestedMessage(e1)
                    + "\n end of close exception",
                    e));
          }
          throw new UamsOperationException(e.getMessage());
        }

        selectStatement.close();

        // write the serialized data into the locked blob and store it
        try
        {
          // LOB offsets are 1-based. Writing at 1 puts the whole array into the freshly emptied
          // blob.
          blob.putBytes(1, rawData);
          // The values must follow placeholder order: the blob for the SET value, then the key for
          // the WHERE clause.
          fillPreparedStatement(
            updateStatement,
            new Object[] { blob, primaryKeyValue });
          // The row count is not checked here, because the row was already found by the select.
          updateStatement.executeUpdate();
        }
        catch (SQLException e)
        {
          try
          {
            updateStatement.close();
            e =
              new SQLException(
                UamsException.getNestedMessage(
                  table
                    + ":UamsRdbmsHandler- "
                    + "BLOB update failure:",
                    e));
          }
          catch (SQLException e1)
          {
            e =
              new SQLException(
                UamsException.getNestedMessage(
                  table
                    + ":UamsRdbmsHandler- "
                    + "BLOB update and close falure:"
                    + "\nclose exception"
                    + UamsException.getNestedMessage(e1)
                    + "\n end of close exception",
                    e));
          }
          throw new UamsOperationException(e.getMessage());
        }

        updateStatement.close();
      }

    }
    catch (SQLException e)
    {
      // This catches SQLExceptions that no inner catch handles, such as failures from
      // prepareStatement, from binding, or from the close calls placed inside the try.
      throw new UamsOperationException(
        UamsException.getNestedMessage(e));

    }
    // closes all resources
    finally
    {
      // All closes share one try, so a throw from one close skips the closes after it. The
      // throwable is only logged, never rethrown, so it cannot replace the exception already
      // propagating.
      try
      {
        //close prepared statement
        if (statement != null)
        {
          statement.close();
        }
        //close prepared statement
        if (selectStatement != null)
        {
          selectStatement.close();
        }
        //close prepared statement
        if (updateStatement != null)
        {
          updateStatement.close();
        }
        if (rset != null)
        {
          rset.close();
        }
      }
      catch (Throwable e)
      {
        DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_OBJECT_STORAGE, e);
      }
    }
  }

  /**
   * Update column field that is defined as a long raw.
   */
  private static void updateLongObj(
    Connection connection,
    String table,
    String primaryKeyName,
    Object primaryKeyValue,
    String columnName,
    byte[] rawData)
    throws UamsOperationException
  {
    PreparedStatement updateStatement = null;

    try
    {
      // For LONG RAW, one UPDATE carries the bytes directly through setBytes. No empty-value step
      // or locked select is needed.
      updateStatement =
        connection.prepareStatement(
          "UPDATE "
            + table
            + " SET "
            + columnName
            + " = ? WHERE "
            + primaryKeyName
            + "=?");

      try
      {
        // The order must be the data first and then the key, matching the SET placeholder and then
        // the WHERE placeholder.
        fillPreparedStatement(
          updateStatement,
          new Object[] {
            rawData,
            primaryKeyValue });
        // The affected row count is ignored, so a missing key passes silently here, unlike in the
        // blob path.
        updateStatement.executeUpdate();
      }
      catch (SQLException e)
      {
        try
        {
          updateStatement.close();
          e =
            new SQLException(
              UamsException.getNestedMessage(
                table
                  + ":UamsRdbmsHandler - "
                  + "LONG RAW update failure:",
                  e));
        }
        catch (SQLException e1)
        {
          e =
            new SQLException(
              UamsException.getNestedMessage(
                table
                  + ":UamsRdbmsHandler - "
                  + "LONG RAW and close falure:"
                  + "\nclose exception"
                  + UamsException.getNestedMessage(e1)
                  + "\n end of close exception",
                  e));
        }
        throw new UamsOperationException(e.getMessage());
      }
    }
    catch (SQLException e)
    {
      // This catches SQLExceptions from prepareStatement that occur before the inner try starts.
      throw new UamsOperationException(
        UamsException.getNestedMessage(e));
    }
    finally
    {
      try
      {
        //close prepared statement
        if (updateStatement != null)
        {
          updateStatement.close();
        }

      }
      catch (Throwable e)
      {
        // A close failure is logged only, so it never hides an exception already in flight.
        DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_OBJECT_STORAGE, e);
      }
    }
  }

  /**
   * fillPrepareStatement object fills the prepared statement with supplied
   * values, (which are assumed to be the actual statement arguments, in order)
   * supplied objects may be String,Integer,Short,Long,Boolean,Double,Float,
   * Byte,byte[],BLOB or Character
   *
   * @param preparedStatement JDBC PreparedStatement object
   *
   * @param values Array of Objects
   */
  public static void fillPreparedStatement(
    PreparedStatement preparedStatement,
    Object[] values)
    throws SQLException, UamsOperationException
  {
    // JDBC parameters are 1-based, so the value at index i binds to position i + 1.
    for (int columnIndex = 0; columnIndex < values.length; columnIndex++)
    {
      // A null anywhere aborts binding at that position. Earlier positions stay set, but the
      // caller gets an exception.
      if (values[columnIndex] == null)
      {
        // report NULL as an event error !!!
        throw new UamsOperationException(
          "Can not set null value at position " + (columnIndex + 1));
      }

      // The types are tested in this order. A value matching none of them, such as a
      // java.util.Date, is skipped, leaves its parameter unbound, and only fails when the
      // statement executes.
      if (values[columnIndex] instanceof String)
      {
        preparedStatement.setString(
          columnIndex + 1,
          (String) values[columnIndex]);
      }
      else if (values[columnIndex] instanceof Integer)
      {
        int val = ((Integer) values[columnIndex]).intValue();
        preparedStatement.setInt(columnIndex + 1, val);
      }
      else if (values[columnIndex] instanceof Short)
      {
        short val = ((Short) values[columnIndex]).shortValue();
        preparedStatement.setShort(columnIndex + 1, val);
      }
      else if (values[columnIndex] instanceof Long)
      {
        long val = ((Long) values[columnIndex]).longValue();
        preparedStatement.setLong(columnIndex + 1, val);
      }
      else if (values[columnIndex] instanceof Boolean)
      {
        boolean val = ((Boolean) values[columnIndex]).booleanValue();
        preparedStatement.setBoolean(columnIndex + 1, val);
      }
      else if (values[columnIndex] instanceof Double)
      {
        double val = ((Double) values[columnIndex]).doubleValue();
        preparedStatement.setDouble(columnIndex + 1, val);
      }
      else if (values[columnIndex] instanceof Float)
      {
        float val = ((Float) values[columnIndex]).floatValue();
        preparedStatement.setFloat(columnIndex + 1, val);
      }
      else if  (values[columnIndex] instanceof Byte )
      {
     	 byte val= ((Byte)values[columnIndex]).byteValue();
        preparedStatement.setByte( columnIndex+1,val );
      }
      else if (values[columnIndex] instanceof byte[])
      {
      //byte[]
          preparedStatement.setBytes( columnIndex+1,(byte[])values[columnIndex] );
      }
      else if (values[columnIndex] instanceof BLOB)
      {
          //Blob
        preparedStatement.setBlob(
          columnIndex + 1,
          (BLOB) values[columnIndex]);
      }
      else if (values[columnIndex] instanceof Character)
      {
        // A char widens to its numeric code. For example, 'A' is bound as the int 65.
        int val = ((Character) values[columnIndex]).charValue();
        // a Character is stored as its numeric code
        preparedStatement.setInt(columnIndex + 1, val);
      }
    }
  }

  /**
   * Creates a parameterized statement with use of the statement
   */
  public  PreparedStatement createPreparedStatement(
    Connection connection,
    String stmt,
    String filter,
    SymbolTable symtab)
    throws
      SQLException,
      UamsIllegalArgumentException,
      UamsOperationException
  {
    // The parser fills args with the values for its ? placeholders in the same order, so
    // args.toArray() lines up with the parameter positions.
    ArrayList args = new ArrayList();
    String sql = stmt;
    String predicate = null;
    // A null, empty or whitespace-only filter leaves the statement unchanged and binds nothing.
    if (filter != null && !(filter.trim().equals("")))
    {
      SQLFilterParser parser = new SQLFilterParser(symtab);
      predicate = parser.convertToPreparedStmt(filter, args);

      // If the parser returns no predicate, no WHERE is added and args is never bound.
      if (predicate != null)
      {
        // The predicate is appended as a where clause, so stmt must not already contain its own.
        sql += " where " + predicate;
      }
    }

    PreparedStatement ps = connection.prepareStatement(sql);

    if (predicate != null)
    {
      // If binding throws, the flag stays false and the statement is closed before the exception
      // propagates. On success, the caller owns the returned statement and must close it.
      boolean filled = false;
      try
      {
        fillPreparedStatement(ps, args.toArray());
        filled = true;
      }
      finally
      {
        if (!filled)
        {
          try
          {
            ps.close();
          }
          catch (Throwable e)
          {
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_OBJECT_STORAGE, e);
          }
        }
      }
    }

    return ps;
  }

}
