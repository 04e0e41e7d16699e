/*
 * Rebuilds stored log events from rows of a JDBC table. init resolves the storage layout, table
 * name, connection pool and name map from module configuration, throwing
 * UamsConfigurationException for any missing piece. read turns an optional filter into a WHERE
 * clause, runs the query on a pooled connection and maps each row to a UamsLogEventImpl. The ten
 * mandatory fields come from fixed positions and the bundle-specific attributes from the storage
 * field types. The statement is closed and the connection is returned to the pool in every case,
 * and the events come back as an array enumeration.
 */
package mellano.uamsimpl.server.audit.log.jdbc;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsOperationException;
import mellano.uams.log.UamsLogEvent;
import mellano.uams.log.UamsLogEventBundle;
import mellano.uams.log.UamsLogEventImpl;
import mellano.uams.log.UamsLogEventInfo;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.server.audit.log.LogReader;
import mellano.uamsimpl.server.log.LogStorageConfig;
import mellano.uamsimpl.server.log.jdbc.JdbcEntryInfo;
import mellano.uamsimpl.shared.filter.HashSymbolTable;
import mellano.uamsimpl.shared.filter.SQLFilterParser;
import mellano.uamsimpl.shared.utils.JDBCConnectionPool;
import mellano.uamsimpl.shared.utils.ResourcePool;
import mellano.uamsimpl.shared.utils.UamsArrayEnumeration;
import mellano.uamsimpl.shared.utils.UamsInitializable;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

public class JdbcReader implements LogReader , UamsInitializable
{
	public static String PN_TABLE = "table.name";
	public static String PN_JDBC_POOL = "jdbc.pool";
	public static String PN_NAME_MAP = "name.map";
	public static final String PN_STORAGE_CONFIG = "storage.config";
	
	protected LogStorageConfig config = null;
	private JDBCConnectionPool m_conP = null;
	JdbcEntryInfo [] m_storageInfo;
	String name_map;
	/**
	 * Zero-based storage positions of the mandatory fields; read uses only the last ten entries
	 * and adds 1 to get the JDBC column, so a value of 3 at length-2 means eventID is read from
	 * column 4.
	 */
	int mandatoryAttrPoss[] = null;
	private String tblname;
	
	public JdbcReader () {}

	public void init ( UamsModuleManagmentContext context , UamsConfigProperties config )  
	throws UamsOperationException
	{
		String scname = config.getString( PN_STORAGE_CONFIG, null );
		if ( scname == null )
		{
			throw new UamsConfigurationException("Not configured : "+PN_STORAGE_CONFIG);
		}
		this.config = (LogStorageConfig) context.lookup(scname);
		if ( this.config == null  )
		{
			throw new UamsConfigurationException("JDBC storage config "+
				scname+" was not found.");
		}

		String temp1 = config.getString(PN_TABLE,null);
		if ( temp1 == null )
		{
			throw new UamsConfigurationException("Not configured : "+PN_TABLE);
		}
		// The trimmed name is concatenated directly into the SQL text, so it must be a valid table
		// identifier.
		tblname = temp1.trim();
		temp1 = config.getString(PN_JDBC_POOL,null);
		if ( temp1 == null )
		{
			throw new UamsConfigurationException("Not configured : "+PN_JDBC_POOL);
		}
		m_conP = (JDBCConnectionPool) context.lookup(temp1);
		if ( m_conP == null )
		{
			throw new UamsConfigurationException("Not found service "+temp1);
		}
		// An empty map is passed to the symbol table when none is configured.
		name_map = config.getString( PN_NAME_MAP , "" );
		m_storageInfo = (JdbcEntryInfo []) this.config.getStorageFields();
		if ( m_storageInfo == null )
		{
			throw new UamsConfigurationException("Can not create JdbcReader with null storage info.");
		}
		mandatoryAttrPoss = this.config.getMandatoryAttrPosMap();
		// At least ten entries are required because read indexes from length-1 down to length-10.
		if ( mandatoryAttrPoss == null || mandatoryAttrPoss.length < 10 )
		{
			throw new UamsConfigurationException("Log storage info does not define the mandatory attributes to positions mapping.");
		}
	}
	
	public UamsEnumeration read ( String query , long maxRecords )
	throws UamsOperationException
	{
		Connection conn = null;
		PreparedStatement st = null;
		ArrayList ret = new ArrayList();
		String SQLquery = "select * from " + tblname;
		boolean needMoreRecords = true;
		long recordNum = 0;
		// suspect that the connection fails and release the connection
		// with no return to the pool as a broken connection
		boolean suspect = false;
		if ( query != null )
		{
			// The parser renames filter symbols through the name map; a filter it cannot convert
			// is rethrown as UamsOperationException before any connection is taken.
			SQLFilterParser parser = new SQLFilterParser(new HashSymbolTable(name_map));
			try
			{
				String where = parser.convert(query);
				SQLquery += " where " + where;
			}
			catch ( UamsIllegalArgumentException ex )
			{
				throw new UamsOperationException(UamsException.getNestedMessage(ex));
			}
		}
		try
		{
			conn = (Connection) m_conP.getIndividualResource();
		
			st = conn.prepareStatement(SQLquery);
			ResultSet rs = st.executeQuery();
		
			// rs.next() is tested before the flag, so after the limit one extra row is fetched but
			// not used; with maxRecords 2, rows 1 and 2 are added and the loop then exits.
			while ( rs.next() && needMoreRecords )
			{
				if ( maxRecords > 0 )
				{
					recordNum++;
					if ( recordNum >= maxRecords ) 
					{	
						needMoreRecords = false;
					}
				}
				// The bundle named in the row selects both the event metadata and the per-bundle
				// map from attribute id to storage position.
				UamsLogEventBundle bndl = UamsLogEventBundle.getBundle(
					rs.getString( mandatoryAttrPoss[mandatoryAttrPoss.length-3]+1 ) );
				int [] pos_to_attr_map = (int []) config.getAttrToPosMap().get(bndl);
				Object session = null;
				int eventID = rs.getInt( mandatoryAttrPoss[mandatoryAttrPoss.length-2]+1 );
				int severity = rs.getInt( mandatoryAttrPoss[mandatoryAttrPoss.length-4]+1 );
				int status = rs.getInt( mandatoryAttrPoss[mandatoryAttrPoss.length-5]+1 );
				long date = rs.getLong( mandatoryAttrPoss[mandatoryAttrPoss.length-1]+1 );
				String data = rs.getString( mandatoryAttrPoss[mandatoryAttrPoss.length-7]+1 );	
				String managed = rs.getString( mandatoryAttrPoss[mandatoryAttrPoss.length-8]+1 );	
				String source = rs.getString( mandatoryAttrPoss[mandatoryAttrPoss.length-9]+1 );	
				String user = rs.getString( mandatoryAttrPoss[mandatoryAttrPoss.length-6]+1 );	
				String client = rs.getString( mandatoryAttrPoss[mandatoryAttrPoss.length-10]+1 );	
					
				UamsLogEvent evt = new UamsLogEventImpl(eventID,bndl,date,user,client,severity,status,source,data,managed);
				UamsLogEventInfo info = bndl.getEventInfo(eventID);

				// Walks only the attribute ids set in this event's mask; nextAttrId starts from -1
				// and returns -1 when no ids remain.
				for ( int attr_positon = UamsLogEventBundle.nextAttrId(info.attrMask,-1) ;
					attr_positon != -1;
					attr_positon = UamsLogEventBundle.nextAttrId(info.attrMask,attr_positon))
				{
					int apos = pos_to_attr_map[attr_positon];
					// A negative position means this bundle does not store the attribute, so it
					// stays unset on the event.
					if ( apos < 0 )
					{
						continue;
					}
					else
					{
						apos += 2;
					}
					try
					{
						// apos is the result set column; the storage field index is apos - 2
						switch ( m_storageInfo[apos - 2].getType() )
						{
							// Each storage type code selects the JDBC getter and event setter; a
							// SQL NULL leaves the attribute unset, and a code with no case is
							// skipped.
							case 6:
							{
								byte [] _val = rs.getBytes(apos);
								if ( !rs.wasNull() )
								{
									evt.setByteArray( attr_positon , _val );
								}
								break;
							} 
							case 7:
							{
								Timestamp _val = rs.getTimestamp(apos);
								if (!rs.wasNull() )
								{
									// The timestamp is kept as epoch milliseconds in a long
									// attribute.
									evt.setLong( attr_positon , _val.getTime() );
								}
								break;
							}
							case 8:
							{
								double _val = rs.getDouble(apos);
								if (!rs.wasNull() )
								{
									evt.setDouble( attr_positon , _val );
								}
								break;
							}
							case 12:
							{
								Object _val = rs.getObject(apos);
								if (!rs.wasNull() )
								{
									evt.setObject( attr_positon , _val );
								}
								break;
							}
							case 10:
							{
								int _val = rs.getInt(apos);
								if (!rs.wasNull() )
								{
									evt.setInt( attr_positon , _val );
								}
								break;
							}
							case 11:
							{
								long _val = rs.getLong(apos);
								if (!rs.wasNull() )
								{
									evt.setLong( attr_positon , _val );
								}
								break;
							}
							case 14:
							{
								String _val = rs.getString(apos);
								if (!rs.wasNull() )
								{
									evt.setString( attr_positon , _val );
								}
								break;
							}
							case 16:
							{
								long _val = rs.getLong(apos);
								if (!rs.wasNull() )
								{
									evt.setLong( attr_positon , _val );
								}
								break;
							}
						}
					}
					catch ( UamsIllegalArgumentException ex )
					{
						// A rejected value is only logged; the remaining attributes are still read
						// and the event is still returned.
						DebugLog.log("N/A","Illegal argument for event "+evt.getEventID()+" at position "+(apos - 2) );
					}
				}
				ret.add(evt);
			}
		}	
		catch ( SQLException sqlex )
		{
			String message = UamsException.getNestedMessage(
				"SQL error while reading events: " , sqlex );
			DebugLog.log( "N/A" , "Failed to read events: "+message );
			// When the pool's error-code check matches, suspect is set before throwing so the
			// finally block releases the connection as broken.
			if ( ResourcePool.checkErrorCode(sqlex))
			{
				suspect = true;
				throw new UamsOperationException( UamsOperationException.RAC_ERROR, tblname+":"+message );
			}
			throw new UamsOperationException( UamsOperationException.JDBC_ERROR, tblname+":"+message );
		}
		catch ( Exception sqlex )
		{
			String message = UamsException.getNestedMessage(sqlex);
			DebugLog.log( "N/A" , "Failed to read events: "+message );
			throw new UamsOperationException( message );
		}
		finally
		{	
			if ( st != null )
			{	
				try
				{	
					// Closing the statement also closes its ResultSet under JDBC rules; a close
					// failure is ignored so the connection is still released.
					st.close();
				}
				catch ( Exception ex ) {}
			}	
			if ( conn != null )
			{	
				m_conP.releaseResource( conn , suspect );
			}	
		}	
	
		return new UamsArrayEnumeration( ret.toArray() );
	}
}
