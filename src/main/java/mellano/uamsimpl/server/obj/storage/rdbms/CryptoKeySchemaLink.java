/*
 * Stores crypto key objects in one relational table, one column per key attribute plus the key
 * bytes as Base64 text, with key_id as the lookup column. init resolves the table name, adding the
 * configured prefix, and the object factory; every other method depends on both. addObject writes
 * all columns and setObject changes only the flags and usage counter. getObject reads a row back
 * and has the factory build the key object. enumObjects combines getObjectsNames with one
 * getObject call per name. addObject, setObject and deleteObject switch auto-commit on, so each of
 * their statements commits immediately.
 */
package mellano.uamsimpl.server.obj.storage.rdbms;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.crypto.UamsCryptoKey;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsObjectFactory;
import mellano.uamsimpl.server.crypto.UamsCryptoKeySpec;
import mellano.uamsimpl.shared.utils.NonRFCBase64;
import mellano.uamsimpl.shared.utils.ResourcePool;
import mellano.uamsimpl.shared.utils.UamsArrayEnumeration;
import mellano.uamsimpl.shared.utils.UamsInitializable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Vector;

public class CryptoKeySchemaLink implements ExtObjectSchemaLink, UamsInitializable 
{

	
	public static final String PN_OBJECT_TABLE = "object.table";
	public static final String PN_OBJECT_FACTORY= "object.factory";

	/**
	 * Full table name, prefix included once init has run.
	 */
	protected String m_table=null;											  //table for storing key objects

	protected UamsObjectFactory m_factory=null;			                      // Object factory to create objects
    /**
     * Prefix that every table name must carry; defaults to UAMS_.
     */
    protected String m_preffix=null;

	public CryptoKeySchemaLink() {  }

	public	void init(UamsModuleManagmentContext ctx,UamsConfigProperties cfg) throws UamsOperationException{

		m_preffix=cfg.getString("table.preffix","UAMS_");

		m_table = cfg.getString(PN_OBJECT_TABLE,null);
		if (m_table==null)
			throw new UamsConfigurationException("Object table name not configured.");

	    // Example: with the default prefix, object.table CRYPTO_KEYS becomes UAMS_CRYPTO_KEYS,
	    // while UAMS_KEYS is kept; the check is case sensitive.
	    if (!m_table.startsWith(m_preffix)) 
		m_table = m_preffix + m_table;                                          //add preffix automatically    

		String fac = cfg.getString(PN_OBJECT_FACTORY,null);                     
		if (fac==null) throw new UamsConfigurationException("Service "+ PN_OBJECT_FACTORY+" was not configured.");
		// The factory later builds key objects from rows in getObject; a name that resolves to
		// nothing is a configuration error.
		m_factory=(UamsObjectFactory)ctx.lookup(fac);                           //look for a factory to construct objects
		if(m_factory==null) throw new UamsConfigurationException("Service "+ fac +" was not found.");
    }

	//check object type
	private UamsCryptoKey narrow(UamsObject object) throws UamsOperationException{
		// Non-key objects are rejected with 900007, which names the expected class and the actual
		// one.
		if( ! (object instanceof UamsCryptoKey))
			throw new UamsOperationException (900007,
						  new String[]{UamsCryptoKey.class.getName(),
							       object.getClass().getName()});
		return (UamsCryptoKey)object;
	}

	public void addObject(Object  session,Connection conn,UamsObject obj, int dublicate_error_code) throws UamsException {

		UamsCryptoKey key_obj = narrow(obj);
		PreparedStatement ps = null;
		try      {
			try      {
				// Auto-commit is forced on and is not restored, so the connection stays in that
				// mode after the call.
				conn.setAutoCommit(true);      //enable auto commit

				// The insert names no columns, so the eleven values must follow the table's column
				// order exactly.
				ps = conn.prepareStatement("insert into " + m_table + " values(?,?,?,?,?,?,?,?,?,?,?)" );                    //insert  new UAMS crypto key into the table
				ps.setString(1, key_obj.getName() );		                                                                  //name 
				ps.setInt( 2,key_obj.getLength());    //key length
				ps.setString( 3, key_obj.getCryptoAlgorithm() );  //crypt. algorithm, i.e. RSA
				ps.setString( 4, key_obj.getCryptoAlgorithmMode() ); //crypt.alg. mode, i.e. ECB or CBC
				ps.setString( 5, key_obj.getCryptoAlgorithmPadding() );   //padding scheme, i.e. PKCS5Padding
				ps.setString( 6, key_obj.getCryptoFormat() );        //key format,i.e. RAW or X.509
				ps.setLong( 7, key_obj.getCreationDate() );   //key creation date
				ps.setLong( 8, key_obj.getExpiration() );      //key expiration date
				ps.setLong( 9,key_obj.flagsToLong());        //key flags
				ps.setLong( 10, key_obj.getUsageCounter() );						      //key usage counter
				// The key bytes are stored as Base64 text, and getObject decodes them back.
				ps.setString( 11, NonRFCBase64.encode(key_obj.getFormattedKey())); //formatted key, Base64 encoded
				ps.executeUpdate();
			}
			finally   {
				if (ps!=null)
					ps.close();
			}
		}
		catch (SQLException e){
			// Only an SQL error code equal to the caller-supplied duplicate code becomes a
			// duplication error, since such codes differ between databases; any other SQL error
			// becomes 900009 with the table name.
			if(e.getErrorCode()==dublicate_error_code)
			    throw new UamsDuplicationException(UamsException.getNestedMessage(m_table,e));
			else 
			    throw new UamsOperationException(900009,new String[] {m_table}, e);
		}
	}

	public void setObject(Object  session,Connection conn,UamsObject obj) throws UamsException {
		
		UamsCryptoKey key_obj=narrow(obj);
		PreparedStatement ps=null;      
		try      {
			try      {
				conn.setAutoCommit(true);             //enable autocommit
				// Only flags and usage counter change; name, algorithm settings, dates and key
				// bytes keep their inserted values.
				ps=conn.prepareStatement("update " +m_table+ " set flags=?, usage_counter=?  where key_id=?");

				ps.setString(3,key_obj.getName());
				ps.setLong(1,key_obj.flagsToLong());
				ps.setLong(2,key_obj.getUsageCounter());

				int count=ps.executeUpdate();
				// Zero updated rows means no row has this key_id; this exception is not an
				// SQLException, so it passes the catch below unchanged.
				if (count==0) throw new  UamsNotFoundException("UAMS Crypto key " + key_obj.getName() +" was not found in storage "+m_table);
			}
			finally   {
				if (ps!=null)
					ps.close();
			}
		}
		catch(SQLException e){
		    // ResourcePool.checkErrorCode picks the second argument of 900009: 5 when it accepts
		    // the SQL error, 2 otherwise.
		    if(ResourcePool.checkErrorCode(e))           
			throw new UamsOperationException(900009, 5, new String[] {m_table}, e);
		    else
			throw new UamsOperationException(900009, 2, new String[] {m_table}, e);
		}
	}

	public Object getObject(Object  session,Connection conn,String  name) throws UamsException        	{
		PreparedStatement ps=null;
		ResultSet  rs=null;
		try      {
			try      {
				conn.setAutoCommit(true);       //enable auto commit
				
				// The row is read by column name below, so the table needs FORMATTED_KEY, ALGO,
				// ALGORITHM_MODE, ALGORITHM_PADDING, KEY_LENGTH, FORMAT, CREATION_DATE,
				// EXPIRATION_DATE, FLAGS and USAGE_COUNTER columns.
				ps=conn.prepareStatement("select * from " + m_table + " where key_id =?");
				ps.setString(1,name);
				
				UamsObject object=null;                                                                                                              
				rs = ps.executeQuery() ;
			    // Only the first matching row is used; no row raises UamsNotFoundException.
			    if (rs.next() )   {                        //construct new crypto key object from the DB
				// Reverses the Base64 encoding applied in addObject, giving the raw formatted key
				// bytes.
				byte[] buff=NonRFCBase64.decode(rs.getString("FORMATTED_KEY"));

				UamsCryptoKeySpec uamsKeySpec=null;
				uamsKeySpec=new UamsCryptoKeySpec(  rs.getString("ALGO"), 
													rs.getString("ALGORITHM_MODE"), 
													rs.getString("ALGORITHM_PADDING"), 
													rs.getInt("KEY_LENGTH"),  
													rs.getString("FORMAT"), 
													rs.getLong("CREATION_DATE"), 
													rs.getLong("EXPIRATION_DATE"), 
													rs.getLong("FLAGS"), 
													rs.getLong("USAGE_COUNTER"), 
													buff);
				// The factory maps the UamsCryptoKey class name to a type id and builds the object
				// from the spec; the cast fails if it returns another type.
				int typeId = m_factory.getTypeId(UamsCryptoKey.class.getName());
				object=(( UamsCryptoKey) m_factory.newObject(session, name, uamsKeySpec, typeId ));
			    }
			    else  throw new  UamsNotFoundException("UAMS Crypto key " + name +" was not found in storage " + m_table);
			    return object;
			}
			finally             {
				if (ps!=null)
					ps.close();
			}
		}
		catch (SQLException e)          {
			throw new UamsOperationException(900009,new String[] {m_table}, e);
		}
	}

	public void deleteObject(Object  session,Connection conn,String  key_id) throws UamsException {
	    
		PreparedStatement ps=null;
		try      {
			try      {
				conn.setAutoCommit(true);
				ps=conn.prepareStatement("delete from " + m_table + " where key_id =?");  //delete crypto key object from UAMS table
				ps.setString(1,key_id);
				// Zero deleted rows means no key had that key_id.
				if (ps.executeUpdate()==0) throw new  UamsNotFoundException("UAMS Crypto key " + key_id +" was not found in storage " + m_table);
			}
			finally  {
				if (ps!=null)
					ps.close();
			}
		}
		catch (SQLException e){
			throw new UamsOperationException(900009,new String[] {m_table}, e);
		}
	}

	/**
	 * filter is appended verbatim as an SQL WHERE condition, so callers must pass valid SQL for
	 * this table; null selects every row.
	 */
	public Vector getObjectsNames(Object  session,Connection conn, String filter,long limit) throws UamsException      {

		ResultSet rs=null;
		Vector result=new Vector();
		Statement st=null;
		try      	{
		    try      	{
			st = conn.createStatement();
			rs = st.executeQuery("select key_id from " + m_table + (filter!=null?" where " + filter:""));
			int j=0;
			// rs.next() runs before the limit test, so with limit 2 names are added at j=0 and j=1
			// and the loop stops at j=2; a limit of 0 or less returns an empty vector.
			while (rs.next() && j++<limit)
			    result.addElement(rs.getString("key_id") );
		    } finally {
			if (rs!=null)
			    rs.close();
			if (st!=null)
			    st.close();
		    }
		} catch(Exception e) {
		    throw new UamsOperationException(900009, new String[] {m_table}, e );
		}
		return result;
	}

	public UamsEnumeration enumObjects(Object  session,Connection conn, String filter, long limit) throws UamsException   {
		
		// Names come first and then each key is loaded by its own query; a key deleted between the
		// two steps makes getObject throw UamsNotFoundException, which ends the enumeration.
		Vector  keys=getObjectsNames(session,conn, filter, limit);
		Vector  objects=new Vector();	
		Enumeration enum_keys = keys.elements();
		while (enum_keys.hasMoreElements()) {
			String key = (String)enum_keys.nextElement();
			objects.add(getObject(session,conn,key));
		}
		return new UamsArrayEnumeration(objects.toArray());
	}
}
