package mellano.uamsx.acm.server.storage;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsVerificationException;
import mellano.uamsimpl.shared.utils.ResourcePool;
import mellano.uamsimpl.shared.utils.UamsVectorEnumeration;
import mellano.uamsx.acm.shared.obj.ACMLogicEnvironment;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**  
 *  Serializes the logic environment objects
 */

public class ACMLenvSchemaLink extends ACMObjectSchemaLink {

	/**
	 * Get OID of the environment referenced by a logic environment
	 * @param session for internal use of schema link
	 * @param connection for use by the schema link
	 * @param nsOid OID of the logic environment
	 * @param llenv ACMLogicEnvironment object
	 * @return environment OID
	 */
	protected long getEnvOid( Object session, Connection connection, long nsOid, ACMLogicEnvironment llenv )
		throws UamsVerificationException, UamsOperationException
	{
		String envName = llenv.getEnvironment();
		long envOid;
		try {
			// An unknown environment name becomes a UamsVerificationException that names the
			// logical environment.
			envOid = getObjectOID( session, connection, envName );
		} catch ( UamsNotFoundException e1 ) {
			String msg = UamsException.getNestedMessage( "Illegal environment name " + envName + " at logical environment " + llenv.getName(), e1 );
			throw new UamsVerificationException( msg );
		}
		return envOid;
	}

	/**
	 * Get full name of the environment referenced by a logic environment
	 * @param session for internal use of schema link
	 * @param connection for use by the schema link
	 * @param nsOid OID of the environment
	 * @param llenv ACMLogicEnvironment object
	 * @return full environment name
	 */
	protected String getEnvName( Object session, Connection connection, long nsOid, ACMLogicEnvironment llenv )
		throws UamsVerificationException, UamsException, SQLException
	{
		String fullname = null;
		PreparedStatement statement = null;
		try {
			// nsOid is the environment's OID here. Its PATH in the name table is the full name,
			// and a missing row is a verification error.
			statement = connection.prepareStatement( "select PATH from " + m_name_table + " where OID=?" );
			statement.setLong( 1, nsOid );
			ResultSet dbResult = statement.executeQuery();
			try {
				if ( dbResult.next() ) 
					fullname = dbResult.getString( "PATH" );
				else
					throw new UamsVerificationException( "Logic environment " + llenv.getName() + " has illegal environment reference " + nsOid );
			} finally {
				if ( dbResult != null )
					dbResult.close();
			}
		} finally {
			if ( statement != null )
				statement.close();
		}
		return fullname;
	}
	/**
	 * Adds object to storage
	 * @param session for internal use of schema link
	 * @param connection for use by the schema link
	 * @param nsOid OID of the object
	 * @param object object to save
	 */
	protected void myAddObject( Object session, Connection connection, long nsOid, UamsObject object )
		throws UamsException, SQLException, Exception 
	{
		PreparedStatement statement = null;
		ACMLogicEnvironment llenv = (ACMLogicEnvironment) object;

		// The reference is resolved before any statement is prepared, so an invalid environment
		// name aborts without writing to m_table.
		long envOid = getEnvOid( session, connection, nsOid, llenv );

		try {
			// Parameters 2 to 5 are the control fields, 6 is the environment OID and 7 the
			// business entity. SER_DATA stays null until updateObject.
			statement = connection.prepareStatement( "insert into " + m_table + " values( ?, " + m_sysdate + ", " + m_sysdate + ", ?, ?, ?, ?, ?, ?, null )" );
			fillControlFields( session, statement, 2, true );
			statement.setLong( 1, nsOid );
			statement.setLong( 6, envOid );
			statement.setString( 7, llenv.getBusinessEntity() );
			statement.executeUpdate();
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
		ACMLogicEnvironment llenv = (ACMLogicEnvironment) object;

		// As in myAddObject, an invalid environment name fails before the update is prepared.
		long envOid = getEnvOid( session, connection, nsOid, llenv );

		try {
			statement = connection.prepareStatement( "update " + m_table 
					+ " set SYS_UPDATE_DATE=" + m_sysdate 
					+ ", OPERATOR_ID=?, APPLICATION_ID=?, DL_SERVICE_CODE=?, DL_UPDATE_STAMP=?"
					+ ", ENVIRONMENT_OID=?, BEID=? where OID=?" );
			// Control fields take 1 to 4, the environment OID 5, BEID 6 and the object OID 7.
			fillControlFields( session, statement, 1, false );
			statement.setLong( 5, envOid );
			statement.setString( 6, llenv.getBusinessEntity() );
			statement.setLong( 7, nsOid );
			statement.executeUpdate();
			m_DBHelper.updateObject( connection, m_table, "OID", new Long( nsOid ), "SER_DATA", object, m_serdata );
		} finally {
			if ( statement != null )
				statement.close();
		}
	}


	/**
	 * Returns one serialized logic environment
	 * @param session for internal use of schema link
	 * @param connection for use by the schema link
	 * @param nsOid OID of the object
	 * @param objname object name
	 * @return object data read from DB
	 * @throws UamsNotFoundException if no object with the given OID was found in DB
	 */
	protected UamsObject myGetObject( Object session, Connection connection, long nsOid, String objname )
		throws UamsException, SQLException, Exception
	{
		PreparedStatement statement = null;
		ResultSet dbResult = null;
		long envOid;
		ACMLogicEnvironment object = null;
		try {
			// The ENVIRONMENT_OID column, not the name stored in SER_DATA, decides the environment
			// name that is returned.
			statement = connection.prepareStatement( "select ENVIRONMENT_OID, SER_DATA from " + m_table + " where OID=?" );
			statement.setLong( 1, nsOid );
			dbResult = statement.executeQuery();
			if ( dbResult.next() ) {
				envOid = dbResult.getLong( "ENVIRONMENT_OID" );
				object = (ACMLogicEnvironment) m_DBHelper.getObject( dbResult, "SER_DATA" );
			} else
				throw new UamsNotFoundException( "Uams object with OID " + nsOid + " was not found." );
		} finally {
			if ( dbResult != null )
				dbResult.close();
			if ( statement != null )
				statement.close();
		}
		// This runs only after a row was found, so object is non-null here. The name lookup
		// happens after the result set and statement are closed.
		object.setEnvironment( getEnvName( session, connection, envOid, object ) );
		return object;
	}

	/**
	 * Enumerates all objects of certain type
	 * @param session for internal use of schema link
	 * @param connection for use by the schema link
	 * @param filter additional SQL condition, may be null
	 * @param max maximal number of objects returned at once
	 * @return objects list enumeration
	 */
	public UamsEnumeration enumObjects( Object session, Connection connection, String filter, long max )
		throws UamsException
	{
		UamsEnumeration uamsEnum = null;
		Statement statement = null;
		ResultSet dbResult = null;
		try {
			statement = connection.createStatement();
			// The root namespace row is always excluded. A non-null filter is appended verbatim
			// after AND, so it must be a valid condition on m_table_view.
			String query = "select ENVIRONMENT_OID, SER_DATA from " + m_table_view 
					+ " where NOT PATH='" + helper.getRootNamespace() + "'"
					+ ( filter != null ? " AND " + filter : "" );
			dbResult = statement.executeQuery( query );
			Vector objects = new Vector();
			long envOid;
			ACMLogicEnvironment llenv;
			// At most max rows are read. A max of zero or less returns an empty enumeration.
			for ( int i = 0; dbResult.next() && i < max; i++ ) {
				envOid = dbResult.getLong( "ENVIRONMENT_OID" );
				llenv = (ACMLogicEnvironment) m_DBHelper.getObject( dbResult, "SER_DATA" );
				// Each row runs a further query on the same connection while this result set is
				// still open.
				llenv.setEnvironment( getEnvName( session, connection, envOid, llenv ) );
				objects.addElement( llenv );
			}
			dbResult.close();
			statement.close();
			uamsEnum = new UamsVectorEnumeration( objects );
		} catch ( SQLException e ) {
			String msg = UamsException.getNestedMessage( m_table_view, e );
			System.out.println( msg );
			// SQL errors recognised by ResourcePool.checkErrorCode are reported with code 5, all
			// others with code 2.
			if ( ResourcePool.checkErrorCode( e ) )
				throw new UamsOperationException( 5, msg );
			else
				throw new UamsOperationException( 2, msg );
		} catch ( Exception e ) {
			// This also catches UamsVerificationException from getEnvName, so an unresolved
			// environment OID is rewrapped as code 2.
			String msg = UamsException.getNestedMessage( m_table_view, e );
			System.out.println( msg );
			throw new UamsOperationException( 2, msg );
		} finally {
			try {
				if ( dbResult != null )
					dbResult.close();
			} catch ( SQLException e ) {
			}
			try {
				if ( statement != null )
					statement.close();
			} catch ( SQLException e ) {
			}
		}
		return uamsEnum;
	}

}
