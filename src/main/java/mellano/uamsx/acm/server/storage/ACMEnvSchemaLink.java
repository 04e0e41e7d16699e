package mellano.uamsx.acm.server.storage;

import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsx.acm.shared.obj.ACMEnvironment;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

/**  
 *  Serializes the environment objects
 */

public class ACMEnvSchemaLink extends ACMObjectSchemaLink {

	/**
	 *	Name of link table property
	 */
	public static final String PN_ENV_ENVITEM_TABLE = "env.envitem.table";
	/**
	 *	Environment/envitem link table name default
	 */
	public static final String DEFAULT_ENV_ENVITEM_TABLE = "uams_env_envitem_r";
	/**
	 * Environment/envitem link table name
	 */
	protected String m_env_envitem_table = null;
	/**
	 *	Name of procedure to delete environment by OID property
	 */
	public static final String PN_ENV_DEL_FUNC = "env.del.func";
	/**
	 *	Environment removal procedure by OID name default
	 */
	public static final String DEFAULT_ENV_DEL_FUNC = "uams_env_del_fc";
	/**
	 * Environment removal procedure by OID name
	 */
	protected String m_env_del_func = null;

	/**
	  * Reads the configuration parameters of the schema link
	  * @param context gets UAMS module dependations and interfaces
	  * @param cp gets configuration properties for the class
	  */
	public void init( UamsModuleManagmentContext context, UamsConfigProperties cp )
		throws UamsOperationException
	{
		super.init( context, cp );
		m_env_envitem_table = cp.getString( PN_ENV_ENVITEM_TABLE, DEFAULT_ENV_ENVITEM_TABLE ); 
		// The prefix is added only when it is missing, so a configured name that already carries
		// m_preffix is not prefixed twice.
		if ( !m_env_envitem_table.startsWith( m_preffix ) )
			m_env_envitem_table = m_preffix + m_env_envitem_table;
		// The procedure name is used exactly as configured, without the table prefix.
		m_env_del_func = cp.getString( PN_ENV_DEL_FUNC, DEFAULT_ENV_DEL_FUNC ); 
	}

	/**
	 * Sets environment envitems in environment item table
	 * @param session for internal use of schema link
	 * @param connection for use by the schema link
	 * @param nsOid OID of the environment
	 * @param object ACMEnvironment object
	 */
	protected void setEnvItems( Object session, Connection connection, long nsOid, UamsObject object )
		throws SQLException, Exception
	{
		ACMEnvironment acmEnv = (ACMEnvironment) object;
		PreparedStatement statement = null;
		// All existing links of the environment are deleted first, so afterwards the link table
		// matches the current item list exactly. An empty list leaves no links.
		PreparedStatement delStatement = connection.prepareStatement( "delete from " + m_env_envitem_table + " where ENV_OID=?" );
		delStatement.setLong( 1, nsOid );
		String[] envItems = acmEnv.getEnvItems();
		try {
			delStatement.executeUpdate();
			statement = connection.prepareStatement( "insert into " + m_env_envitem_table + " values (?, ?, " + m_sysdate + ", " + m_sysdate + ", ?, ?, ?, ?)" );
			// try to find envItems and create links, unknown ones are skipped
			for ( int i = 0; i < envItems.length; i++ )
				try {
					// An item name that does not resolve throws UamsNotFoundException and is
					// skipped, so there can be fewer stored links than names in the object.
					long eiOid = getObjectOID( session, connection, envItems[ i ] );
					// Parameters 1 and 2 are the environment and item OIDs. Parameters 3 to 6 are
					// the control fields.
					fillControlFields( session, statement, 3, true );
					statement.setLong( 1, nsOid );
					statement.setLong( 2, eiOid );
					statement.executeUpdate();
				} catch ( UamsNotFoundException e ) {
				}
		} finally {
			if ( delStatement != null )
				delStatement.close();
			if ( statement != null )
				statement.close();
		}
	}

	/**
	 * Gets environment envitems from envitem table
	 * @param session for internal use of schema link
	 * @param connection for use by the schema link
	 * @param nsOid OID of the environment
	 * @return envItems names
	 */
	protected String[] getEnvItems( Object session, Connection connection, long nsOid )
		throws SQLException, Exception
	{
		PreparedStatement statement = null;
		ResultSet dbResult = null;
		String envItems[];
		try {
			statement = connection.prepareStatement( "select ENVITEM_OID from " + m_env_envitem_table + " where ENV_OID=?" );
			statement.setLong( 1, nsOid );
			dbResult = statement.executeQuery();
			Vector eis = new Vector();
			String eiName;
			while ( dbResult.next() ) {
				long linkOid = dbResult.getLong( "ENVITEM_OID" );
				try {
					// A link whose item OID no longer resolves to a path is left out of the result
					// instead of failing the whole read.
					eiName = getObjectPath( session, connection, linkOid );
					eis.add( eiName );
				} catch ( UamsNotFoundException e1 ) {
				}
			}
			// An environment without links yields an empty array, never null.
			envItems = new String[ eis.size() ];
			Enumeration eisEnum = eis.elements();
			for ( int i = 0; i < envItems.length && eisEnum.hasMoreElements(); i++ )
				envItems[ i ] = (String) eisEnum.nextElement();
		} finally {
			if ( dbResult != null )
				dbResult.close();
			if ( statement != null )
				statement.close();
		}
		return envItems;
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
		super.myAddObject( session, connection, nsOid, object );
		// The environment row is stored first, then its link rows are rebuilt from the object's
		// item list.
		setEnvItems( session, connection, nsOid, object );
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
		super.mySetObject( session, connection, nsOid, object );
		// Same order as in myAddObject: update the base row, then replace all link rows.
		setEnvItems( session, connection, nsOid, object );
	}


	/**
	 * Returns one serialized environment together with its envitems
	 * @param session for internal use of schema link
	 * @param connection for use by the schema link
	 * @param nsOid OID of the object
	 * @param objName object name
	 * @return object data read from DB
	 */
	protected UamsObject myGetObject( Object session, Connection connection, long nsOid, String objName )
		throws UamsException, SQLException, Exception
	{
		ACMEnvironment object = (ACMEnvironment) super.myGetObject( session, connection, nsOid, objName );
		// The item list from SER_DATA is replaced by the names from the link table, so the link
		// table decides what is returned.
		object.setEnvItems( getEnvItems( session, connection, nsOid ) );
		return object;
	}

	/**
	 * Removes the environment links and calls the environment removal procedure
	 * @param session for internal use of schema link
	 * @param connection for use by the schema link
	 * @param nsOid OID of the object to remove
	 * @param objName object name
	 */
	protected void myDelObject( Object session, Connection connection, long nsOid, String objName )
		throws UamsException, SQLException, Exception
	{
		// The link rows are removed before the removal procedure runs. The OID is a long, so it
		// goes into the call text as a plain number.
		PreparedStatement delStatement = connection.prepareStatement( "delete from " + m_env_envitem_table + " where ENV_OID=?" );
		delStatement.setLong( 1, nsOid );
		CallableStatement delFCstatement = connection.prepareCall( "call " + m_env_del_func + "(" + nsOid + ")" );
		try {
			delStatement.executeUpdate();
			delFCstatement.execute();
		} finally {
			delStatement.close();
			delFCstatement.close();
		}
	}

}
