package mellano.uamsx.acm.server.storage;

import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uamsx.acm.shared.obj.ACMRole;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
* This class stores ACM role objects in the database.
*
**/

public class ACMRoleSchemaLink extends ACMObjectSchemaLink {
  
  /**
  * Add object. First fill all fields (simple type object) with data using SQL command; after that
  * <p>Create object into storage
  *
  * @param ctx - user context
  * @param connection
  * @param oid - object id
  * @param object - object to add
  */
  protected void myAddObject(Object ctx, Connection connection, long oid, UamsObject object) throws UamsException, SQLException, Exception {
    PreparedStatement stat = null;
    try {
      stat = connection.prepareStatement("insert into " + m_table + " values( ?, " + m_sysdate + ", " + m_sysdate + ", ?, ?, ?, ?, ?, ?, ?, null )");
      fillControlFields(ctx, stat, 2, true);
      
      stat.setLong(1, oid);
      ACMRole role = (ACMRole)object;
      
      stat.setString(6, role.getScope());
      stat.setInt(7, role.getType());
      stat.setString(8, role.getDisplayableName());
      
      stat.executeUpdate();
      m_DBHelper.updateObject(connection, m_table, "OID", new Long(oid), "SER_DATA", object, m_serdata);
    }
    finally {
      if(stat != null) stat.close();
    }
  }
  
  /**
  * Set values to object in storage.
  *
  * @param ctx - user context
  * @param connection connection to database
  * @param oid - object id
  * @param object - object to set
  */
  protected void mySetObject(Object ctx, Connection connection, long oid, UamsObject object) throws UamsException, SQLException, Exception {
    PreparedStatement stat = null;
    try {
      stat = connection.prepareStatement("update " + m_table + " set SYS_UPDATE_DATE=" + m_sysdate +", OPERATOR_ID=?, APPLICATION_ID=?, " +
      "DL_SERVICE_CODE=?, DL_UPDATE_STAMP=?, SCOPE_ID=?, TYPE=?, DISPLAYABLE_NAME=? where OID=?");
      fillControlFields(ctx, stat, 1, false);
      
      ACMRole role = (ACMRole)object;
      
      stat.setString(5, role.getScope());
      stat.setInt(6, role.getType());
      stat.setString(7, role.getDisplayableName());
      stat.setLong(8, oid);
      
      stat.executeUpdate();
      m_DBHelper.updateObject(connection, m_table, "OID", new Long(oid), "SER_DATA", object, m_serdata);
    }
    finally {
      if(stat != null) stat.close();
    }
  }
  
}
