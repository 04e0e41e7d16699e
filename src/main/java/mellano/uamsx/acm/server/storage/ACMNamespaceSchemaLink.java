package mellano.uamsx.acm.server.storage;

import mellano.uams.UamsException;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**  
 *  Serializes the namespace type objects
 */

public class ACMNamespaceSchemaLink extends ACMObjectSchemaLink {


	/**
	 * Removes the namespace with all its contents
	 * @param session for internal use of schema link
	 * @param connection for use by the schema link
	 * @param nsOid OID of the namespace to remove
	 * @param objName object name
	 */
	protected void myDelObject( Object session, Connection connection, long nsOid, String objName )
		throws UamsException, SQLException, Exception
	{
		Statement statement = null;
		try {
			statement = connection.createStatement();
			// This collects the OID of every row in m_table, so the recursion can tell which
			// children are themselves namespaces.
			ResultSet dbResult = statement.executeQuery( "select OID from " + m_table );
			ArrayList nsOids = new ArrayList();
			long oid;
			while( dbResult.next() ) {
				oid = dbResult.getLong( 1 );
				nsOids.add( new Long( oid ) );
			}
			dbResult.close();
			Long[] allNsOids = (Long[]) nsOids.toArray( new Long[ nsOids.size() ] );
			// The contents are removed before super.myDelObject removes the namespace itself.
			myDelNamespace( session, connection, nsOid, allNsOids );
		} finally {
			if ( statement != null )
				statement.close();
		}
		super.myDelObject( session, connection, nsOid, objName );
	}


	/**
	 * Removes the objects of one namespace from the storage,
	 * descending into nested namespaces first,
	 * and marks the freed OIDs as free
	 * @param session for internal use of schema link
	 * @param connection for use by the schema link
	 * @param nsOid namespace OID to remove
	 * @param allNsOids all namespace OIDs in storage
	 */
	protected void myDelNamespace( Object session, Connection connection, long nsOid, Long[] allNsOids )
		throws UamsException, SQLException, Exception 
	{
		int[] results;
		PreparedStatement statement = null;
		PreparedStatement freeStatement = null;
		try {
			statement = connection.prepareStatement( "delete from " + m_oid_table + " where OID=?" );
			List childOids = getNamespaceObjects( session, connection, nsOid );
			Long[] allChildOids = (Long[]) childOids.toArray( new Long[ childOids.size() ] );
			Long chlOid;
			for ( int i = 0; i < allChildOids.length; i++ ) {
				chlOid = allChildOids[ i ];
				if ( chlOid != null ) {
					// Each child is compared against every namespace OID. A nested namespace is
					// emptied before its own OID is batched for deletion, so recursion depth
					// equals nesting depth.
					for ( int j = 0; j < allNsOids.length; j++ )
						if ( chlOid.equals( allNsOids[ j ] ) )
							// found is name space ?
							// yes ==> dive into
							myDelNamespace( session, connection, chlOid.longValue(), allNsOids );
					// delete all name space's objects
					statement.setLong( 1, chlOid.longValue() );
					statement.addBatch();
				}
			}
			// The update counts line up by index with allChildOids. processUpdateCounts and the
			// free-OID loop both rely on this.
			results = statement.executeBatch();
			processUpdateCounts( results, allChildOids );
			freeStatement = connection.prepareStatement( "insert into " + m_free_oid_table + " values (?)" );
			for ( int i = 0; i < results.length; i++ ) {
				// An OID goes back to the free table only if its delete affected a row, or if the
				// driver reports SUCCESS_NO_INFO.
				if ( results[ i ] == Statement.SUCCESS_NO_INFO || results[ i ] > 0 ) {
					chlOid = allChildOids[ i ];
					if ( chlOid != null ) {
						freeStatement.setLong( 1, chlOid.longValue() );
						freeStatement.addBatch();
					}
				}
			}
			freeStatement.executeBatch();
		} finally {
			if ( statement != null )
				statement.close();
			if ( freeStatement != null )
				freeStatement.close();
		}
	}

	/**
	 * Analyses updated counts inside <code>myDelNamespace</code> method
	 */
	public void processUpdateCounts( int[] results, Long[] allChildOids ) {
		int res;
		for ( int i = 0; i < results.length; i++ ) {
			res = results[ i ];
			// Counts of 0 and EXECUTE_FAILED are only logged; they never stop the deletion.
			if ( res == 0 ) 
				DebugLog.log( "N/A", this, "deleteObject", "Object with oid " + allChildOids[ i ].longValue() + " was not found." );
			else if ( res == Statement.EXECUTE_FAILED )
				DebugLog.log( "N/A", this, "deleteObject", "Failed to delete object with oid " + allChildOids[ i ].longValue() );
		}
	}

	/**
	 * Returns the OIDs of the objects located in one namespace
	 * @param session for internal use of schema link
	 * @param connection for use by the schema link
	 * @param nsOid OID of the namespace where the objects are located
	 * @return OIDs of the child objects
	 */
	protected List getNamespaceObjects( Object session, Connection connection, long nsOid )
		throws UamsException, SQLException, Exception 
	{
		PreparedStatement statement = null;
		long oid;
		List allChildOids = new ArrayList();
		try {
			// Only direct children are returned. Deeper levels are reached through the recursion
			// in myDelNamespace.
			statement = connection.prepareStatement( "select OID from " + m_name_table + " where NS_OID=?" );
			statement.setLong( 1, nsOid );
			ResultSet dbResult = statement.executeQuery();
			while ( dbResult.next() ) {
				oid = dbResult.getLong( 1 );
				allChildOids.add( new Long( oid ) );
			}
		} finally {
			if ( statement != null )
				statement.close();
		}
		return allChildOids;
	}

}
