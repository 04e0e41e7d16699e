/*
 * Stores user objects by overriding the row insert and update steps of the generic schema link, so
 * each user row carries searchable columns next to its serialized copy. Both paths call
 * fillUserData to bind the status flags, three dates and three text properties in one fixed order.
 * Afterwards, the DB helper writes SER_DATA for the same OID. The inherited addObject still writes
 * the OID and name rows around this insert and commits the whole transaction.
 */
package mellano.uamsimpl.server.obj.storage.rdbms;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsObject;
import mellano.uams.UamsUser;
import mellano.uams.UamsUserInfo;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The <code>GenericUserSchemaLink</code> class represents generic link to UAMS
 * user schema in RDBMS.
 */
public class GenericUserSchemaLink
  extends GenericObjectSchemaLink
{

  /**
   * Inserts the user row with its user columns and serialized data.
   */

  protected void myAddObject(Object ctx, Connection connection,
      long oid,
      UamsObject object)
      throws UamsException, SQLException, Exception
  {
    PreparedStatement pstm = null;

    // The nine values are the OID in parameter 1, the seven user values in parameters 2 to 8, and
    // SER_DATA, which is inserted as null and then filled by updateObject.
    try {
        // Insert instance in object table
        pstm = connection.prepareStatement(
                "insert into " +
                m_table + " values( ?,?,?,?,?,?,?,?,null )");

         // Fill common table
        pstm.setLong(1, oid);

        // Fill user table
        fillUserData(pstm, oid, 2, (UamsUser) object);

        // Execute insert
        pstm.executeUpdate();

        // Serialize the object
        m_DBHelper.updateObject(
            connection, m_table, "OID", new Long(oid), "SER_DATA",
            object, m_serdata);
    } finally {
        // Close prepared statement
        if (pstm != null) pstm.close();
    }
  }

  protected void mySetObject(Object ctx, Connection connection,
      long oid,
      UamsObject object)
      throws UamsException, SQLException, Exception
  {
    PreparedStatement pstm = null;

    // The seven SET placeholders take parameters 1 to 7 from fillUserData, so the OID for the
    // WHERE clause must go in parameter 8.
    try {
        // Update instance
        pstm = connection.prepareStatement(
                "update " + m_table + " set "
                +"USER_STATUS=?,"
                +"EXPIRATION_DATE=?,"
                +"EFFECTIVE_DATE=?,"
                +"LAST_LOGIN_DATE=?,"
                +"FULL_NAME=?,"
                +"EMAIL=?,"
                +"WORK_POSITION=?"
                + " where OID=?");

        // Fill user table
        fillUserData(pstm, oid, 1, (UamsUser) object);

        // Fill other information
        pstm.setLong(8, oid);

         // Execute update
        pstm.executeUpdate();

        // Serialize the object
        m_DBHelper.updateObject(
            connection, m_table, "OID", new Long(oid), "SER_DATA",
            object, m_serdata);
    } finally {
        if (pstm != null)  pstm.close();
    }
  }

  /**
   * Binds seven parameters starting at idx, in the column order both statements use. It may change
   * the object's expiration, and both callers serialize the object only after this call.
   */
  protected void fillUserData(PreparedStatement pstm, long oid, int idx, UamsUser object)
    throws SQLException, UamsException, UamsIllegalArgumentException
  {
    // Fill user table
    int ind = idx;
    pstm.setLong(ind++, object.flagsToLong());
    // Filter out expiration dates
    long exp = object.getExpiration();
    // An expiration of zero or one beyond MAX_EXPIRATION is clamped. Writing it back to the object
    // keeps the serialized copy equal to the stored column.
    if(exp==0 || exp>UamsUserInfo.MAX_EXPIRATION){
        DebugLog.log(
            UamsLog.S_UAMS_WARNING,
            UamsLog.F_UAMS_OBJECT_STORAGE,
            "User's expiration replaced with 31 Dec 3000, "
            +"the maximum allowed expiration date in ASM"
        );
        exp = UamsUserInfo.MAX_EXPIRATION;
        object.setExpiration(exp);
    }
    pstm.setDate(ind++, new java.sql.Date(exp));
    pstm.setDate(ind++, new java.sql.Date(object.getEffectiveDate()));
    pstm.setDate(ind++, new java.sql.Date(object.getLoginDate(true)));
    String val = (String)object.getProperty("FullName");
    // A null or empty property is bound as a single space, as are Email and WorkPosition below.
    if(val==null || "".equals(val)) val=" ";
    pstm.setString(ind++, val);
    val = (String)object.getProperty("Email");
    if(val==null || "".equals(val)) val=" ";
    pstm.setString(ind++, val);
    val = (String)object.getProperty("WorkPosition");
    if(val==null || "".equals(val)) val=" ";
    pstm.setString(ind++, val);
  }
}
