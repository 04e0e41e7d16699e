package mellano.uamsx.acm.server.storage;

import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uamsx.acm.shared.obj.ACMEnvironmentItem;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**  
 *  Serializes the environment item objects
 */

public class ACMEnvItemSchemaLink extends ACMObjectSchemaLink {

	/**
	 * Serializes (adds) object to storage
	 * @param session for internal use of schema link
	 * @param connection for use by the schema link
	 * @param nsOid OID of the object
	 * @param object object to save
	 */
	protected void myAddObject( Object session, Connection connection, long nsOid, UamsObject object )
		throws UamsException, SQLException, Exception
	{
		PreparedStatement statement = null;
		try {
			statement = connection.prepareStatement( "insert into " + m_table + " values( ?, " + m_sysdate + ", " + m_sysdate + ", ?, ?, ?, ?, ?, ?, null )" );
			// fillControlFields fills parameters 2 to 5 (operator, application, service code,
			// update stamp), so scope and type go to 6 and 7.
			fillControlFields( session, statement, 2, true );
			statement.setLong( 1, nsOid );
			ACMEnvironmentItem ei = (ACMEnvironmentItem) object;
			statement.setString( 6, ei.getScope() );
			statement.setString( 7, ei.getType() );
			statement.executeUpdate();
			// The row is inserted with SER_DATA null, and the serialized object is written into
			// that row afterwards by its OID.
			m_DBHelper.updateObject( connection, m_table, "OID", new Long( nsOid ), "SER_DATA", object, m_serdata );
		} finally {
			if ( statement != null )
				statement.close();
		}
	}


	/**
	 * Updates object in storage
	 * @param session for internal use of schema link
	 * @param connection for use by the schema link
	 * @param nsOid OID of the updated object
	 * @param object new object data
	 */
	protected void mySetObject( Object session, Connection connection, long nsOid, UamsObject object )
		throws UamsException, SQLException, Exception
	{
		PreparedStatement statement = null;
		try {
			statement = connection.prepareStatement( "update " + m_table 
					+ " set SYS_UPDATE_DATE=" + m_sysdate 
					+ ", OPERATOR_ID=?, APPLICATION_ID=?, DL_SERVICE_CODE=?, DL_UPDATE_STAMP=?"
					+ ", SCOPE_ID=?, TYPE=? where OID=?" );
			// Here the control fields take parameters 1 to 4, in the order of the SET list. Scope,
			// type and the OID follow as 5 to 7.
			fillControlFields( session, statement, 1, false );
			ACMEnvironmentItem ei = (ACMEnvironmentItem) object;
			statement.setString( 5, ei.getScope() );
			statement.setString( 6, ei.getType() );
			statement.setLong( 7, nsOid );
			statement.executeUpdate();
			m_DBHelper.updateObject( connection, m_table, "OID", new Long( nsOid ), "SER_DATA", object, m_serdata );
		} finally {
			if ( statement != null )
				statement.close();
		}
	}
}
