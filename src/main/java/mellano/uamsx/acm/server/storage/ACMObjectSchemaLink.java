package mellano.uamsx.acm.server.storage;

import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uamsimpl.server.obj.storage.rdbms.GenericObjectSchemaLink;
import mellano.uamsimpl.shared.utils.ResourcePool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**  
 * Root of serialization objects hierarchy of ACM
 */

public class ACMObjectSchemaLink extends GenericObjectSchemaLink {

	/**
	 * The operator ID used when the session has no OperatorID property.
	 */
	public static final int OPERATOR_ID = 0;

	public static final String APPLICATION_ID = "SEC";

	public static final String DL_SERVICE_CODE = "UAMS";

	/**
	 *	Name of application Id property
	 */
	public static final String PN_APPLICATION_ID = "application.id";

	/**
	 *	Name of DL service code property
	 */
	public static final String PN_DL_SERVICE_CODE = "dlservice.code";

	/**
	 *	Name of DL update stamp property
	 */
	public static final String PN_DL_UPDATE_STAMP = "dlupdate.stamp";

	/**
	 * Application ID
	 */
	protected String m_application_id;

	/**
	 * DL service code
	 */
	protected String m_dl_service_code;

	/**
	 * DL update stamp
	 */
	protected int m_dl_update_stamp;

	/**
	  * Reads the configuration parameters of the schema link
	  * @param context gets UAMS module dependations and interfaces
	  * @param cp gets configuration properties for the class
	  */
	public void init( UamsModuleManagmentContext context, UamsConfigProperties cp )
		throws UamsOperationException
	{
		super.init( context, cp );
		m_application_id = cp.getString( PN_APPLICATION_ID, APPLICATION_ID );
		m_dl_service_code = cp.getString( PN_DL_SERVICE_CODE, DL_SERVICE_CODE );
		// -1 means no stamp is configured. fillControlFields then writes 0 for an insert and 1 for
		// an update.
		m_dl_update_stamp = cp.getInt( PN_DL_UPDATE_STAMP, -1 );
	}

	/**
	 * Adds the object to the namespace
	 * @param session for internal use of schema link
	 * @param connection for use by the schema link
	 * @param object object, which needed to be written into database
	 * @param isEx SQL error code that is reported as a duplication
	 */
	public void addObject( Object session, Connection connection, UamsObject object, int isEx )
		throws UamsException
	{
		// Auto-commit is off so that the OID, object and name rows are committed or rolled back
		// together. The finally block turns it back on.
		setAutoCommit( connection, false );
		PreparedStatement statement = null;
		long oid = -1; 
		try {
			try {
				String fullname = object.getName().trim();
				String[] parse = splitName( fullname );
				try {
					// If the lookup throws UamsNotFoundException, oid stays -1 and the name counts
					// as free. Any found OID makes this a duplicate.
					oid = getObjectOID( session, connection, fullname );
				} catch ( UamsNotFoundException e1 ) { }
				if ( oid != -1 )
					throw new UamsDuplicationException( "Uams object " + fullname + " already exists." );
	
				oid = getFreeId( session, connection );
	
				/* insert uams object into UamsOid table */
				try {
					statement = connection.prepareStatement( "insert into " + m_oid_table 
							+ " values ( ?, " + m_sysdate + ", " + m_sysdate + ", ?, ?, ?, ?, ?)" );
					// Control fields take parameters 2 to 5, and the object type goes to 6.
					fillControlFields( session, statement, 2, true );
					statement.setLong( 1, oid );
					statement.setString( 6, m_type );
					statement.executeUpdate();
				} finally {
					if ( statement != null )
						statement.close();
				}
				
				/* Add to SerializedObject */
				myAddObject( session, connection, oid, object );
	
	
				/* insert uams object into UamsNameSpace table */ 
				try {
					// get parent namespace oid
					long nsOid = -1;
					// The root namespace is its own parent: its NS_OID equals its own OID.
					if ( fullname.equals( helper.getRootNamespace() ) )
						nsOid = oid;
					else
						nsOid = getObjectOID( session, connection, helper.toCanonicalForm( parse[ 1 ] ) );
					
					// checks NS existsance ?
					if ( nsOid == -1 )
						throw new UamsNotFoundException( "Namespace " + parse[ 1 ] + " was not found" );
	
					statement = connection.prepareStatement( "insert into " + m_name_table 
							+ " values( ?, ?, " + m_sysdate + ", " + m_sysdate + ", ?, ?, ?, ?, ?, ?)" );
					// Control fields take 3 to 6. parse[0] goes in as the name at 2, the full name
					// at 7 and the new OID at 8.
					fillControlFields( session, statement, 3, true );
					statement.setLong( 1, nsOid );
					statement.setString( 2, parse[ 0 ] );
					statement.setString( 7, fullname );
					statement.setLong( 8, oid );
					statement.executeUpdate();
				} finally {
					statement.close();
				}
				connection.commit();
			} catch ( SQLException e ) {
				String msg = UamsException.getNestedMessage( m_name_table, e );
				// An SQL error whose vendor code equals isEx is reported as a duplication.
				// Otherwise ResourcePool.checkErrorCode chooses code 5 or 2.
				if ( e.getErrorCode() == isEx )
					throw new UamsDuplicationException( msg );
				else if ( ResourcePool.checkErrorCode( e ) )
					throw new UamsOperationException( 5, msg );
				else
					throw new UamsOperationException( 2, msg );
			} catch ( UamsException e ) {
				// A UamsException is rethrown unchanged so the outer handler rolls it back. Any
				// other non-SQL failure becomes code -1.
				throw e;
			} catch ( Exception e ) {
				throw new UamsOperationException( -1, 
						UamsException.getNestedMessage( null, e ) );
			}
		} catch ( UamsException e ) {
			// Every failure reaching this point is a UamsException, so all of them roll back. If
			// the rollback itself fails, its error replaces the original one.
			try {
				if ( connection != null )
					connection.rollback();
			} catch ( SQLException e1 ) {
				if ( ResourcePool.checkErrorCode( e1 ) )
					throw new UamsOperationException( 5, e1.getMessage() );
				else 
					throw new UamsOperationException( 2, e1.getMessage() );
			}
			throw e;
		} finally {
			setAutoCommit( connection, true );
		}
	}
	

	/**
	 * Serializes (adds) object to storage
	 * later object must be added to namespace table using addObject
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
			// The base row holds the OID, two dates and four control fields, with SER_DATA left
			// null. Subclasses with extra columns override this.
			statement = connection.prepareStatement( "insert into " + m_table + " values( ?, " + m_sysdate + ", " + m_sysdate + ", ?, ?, ?, ?, null )" );
			fillControlFields( session, statement, 2, true );
			statement.setLong( 1, nsOid );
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
		try {
			statement = connection.prepareStatement( "update " + m_table 
					+ " set SYS_UPDATE_DATE=" + m_sysdate 
					+ ", OPERATOR_ID=?, APPLICATION_ID=?, DL_SERVICE_CODE=?, DL_UPDATE_STAMP=? where OID=?" );
			fillControlFields( session, statement, 1, false );
			statement.setLong( 5, nsOid );
			statement.executeUpdate();
			m_DBHelper.updateObject( connection, m_table, "OID", new Long( nsOid ), "SER_DATA", object, m_serdata );
		} finally {
			if ( statement != null )
				statement.close();
		}
	}


	/**
	 * Sets the control fields in the update command
	 * @param session for internal use of schema link
	 * @param statement statement whose parameters are set
	 * @param startIndex index of the first control field parameter
	 * @param isAdd true for an insert, false for an update
	 */
	protected void fillControlFields( Object session, PreparedStatement statement, int startIndex, boolean isAdd ) 
		throws SQLException, UamsException
	{	
		int index = startIndex;
		int opId = OPERATOR_ID;
		if ( session instanceof UamsSession ) {
			// The OperatorID property is cast to Integer. If it is absent, or the session is not a
			// UamsSession, OPERATOR_ID is used.
			Integer attrValue = (Integer) ( (UamsSession) session ).getProperty( "OperatorID" );
			if ( attrValue != null )
				opId = attrValue.intValue();
		}
		statement.setInt( index++, opId );
		statement.setString( index++, m_application_id );
		statement.setString( index++, m_dl_service_code );
		// The stamp is narrowed to short. For example, 40000 wraps to 40000 - 65536 = -25536,
		// which is negative and so is replaced by 0 or 1.
		short dlupAttrValue = (short) m_dl_update_stamp;
		// without a configured stamp: 0 for an insert, 1 for an update
		if ( dlupAttrValue < 0 )
			dlupAttrValue = isAdd ? (short) 0 : (short) 1;
		statement.setShort( index++, dlupAttrValue );
	}

}
