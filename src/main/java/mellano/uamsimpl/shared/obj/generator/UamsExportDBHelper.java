/*
 * Reads stored objects out of one database table, one page of row numbers at a time, for export.
 * The constructor takes a dedicated connection from the JDBC pool. getObjectsCount then turns the
 * filter into SQL and counts the matching rows. Repeated getNext calls query each range of row
 * numbers and turn each row into an object: either a crypto key built from its columns, or an
 * object read from the blob column by the database-specific helper. The open result set, the
 * current page start and the connection are shared across calls; at the end of the data the cursor
 * is closed, the connection goes back to the pool and getNext returns null.
 */
package mellano.uamsimpl.shared.obj.generator;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.crypto.UamsCryptoKey;
import mellano.uams.storage.UamsObjectFactory;
import mellano.uamsimpl.server.crypto.UamsCryptoKeySpec;
import mellano.uamsimpl.server.storage.rdbms.JDBCObjectPool;
import mellano.uamsimpl.shared.filter.SQLFilterParser;
import mellano.uamsimpl.shared.filter.SymbolTable;
import mellano.uamsimpl.shared.utils.NonRFCBase64;
import mellano.uamsimpl.shared.utils.ResourcePool;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;
import mellano.uamsimpl.shared.utils.rdbms.UamsDBHelper;
import mellano.uamsimpl.shared.utils.rdbms.UamsOracleHelper;
import mellano.uamsimpl.shared.utils.rdbms.UniversalDBHelper;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class UamsExportDBHelper implements ObjectHelper{
	
	private SymbolTable m_symbol_table = null;

	private JDBCObjectPool m_pool = null;

	UamsObjectFactory m_factory = null;

	ResultSet m_rs = null;

	Connection m_con = null;

	String m_table_name = null;

	/**
	 * Row number where the current page starts; getNext moves it forward as pages run out.
	 */
	private long m_startIndex = 0L;

	/**
	 * Last row number to export; zero or less means no upper limit.
	 */
	private long m_endIndex = 0L;

	/**
	 * Added to the page start to get the page end, and ranges are inclusive, so each page spans
	 * bulkSize + 1 rows.
	 */
	private long m_bulkSize = 0L;

	private String m_filter = null;

	private String m_orderField = null;


	protected UamsDBHelper m_DBHelper = null;

	/**
	 * True for crypto-key rows, which are rebuilt column by column; false for rows whose object is
	 * read from m_blobField.
	 */
	private boolean m_isKeyTable = false;

	private String m_blobField = null;

	private int m_dbType = 0; // 0 - Oracle, any other value uses the universal helper
	
	/**
	 * Takes a connection from the pool for reading the given table.
	 *
	 * @throws UamsOperationException
	 */
	public UamsExportDBHelper(SymbolTable symbol_table,
			UamsObjectFactory factory, JDBCObjectPool pool, String table_name, 
			long startIndex, long endIndex, long bulkSize, String filter, String orderField, int dbType, boolean isKeyTable, String blobField)
			throws UamsOperationException {

		m_symbol_table = symbol_table;
		m_factory = factory;
		m_pool = pool;
		m_table_name = table_name;
		m_startIndex = startIndex;
		m_endIndex = endIndex;
		m_filter = filter;
		// A blank filter is treated as no filter, so no where clause is built for it later.
		if (m_filter != null && "".equals(m_filter.trim()))
			m_filter = null;
		m_orderField = orderField;
		m_dbType = dbType;
		m_isKeyTable = isKeyTable;
		m_bulkSize = bulkSize;
		m_blobField = blobField;
		
		m_DBHelper = getDBHelper(m_dbType);

		// This connection is kept for the whole export and is handed back to the pool in getNext
		// once the data runs out. A RemoteException while taking it is logged and rethrown as
		// UamsOperationException.
		try {
			m_con = (Connection) m_pool.getIndividualResource();			
		} catch (RemoteException e) {
			UamsOperationException ex = new UamsOperationException(1500005, e);
			DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_OBJECT_STORAGE, ex);
			throw ex;
		}
	}

	/**
	 * Also stores the helper in m_DBHelper. Code 0 picks the Oracle helper; any other code,
	 * including the 2 and 3 tested in getObjects, picks the universal helper.
	 */
	private UamsDBHelper getDBHelper(int dbType){
		if (dbType == 0)
				m_DBHelper = new UamsOracleHelper();
		else m_DBHelper = new UniversalDBHelper();
	return m_DBHelper;	
	}
	
	/**
	 * finalize
	 */
	@Override
	protected void finalize() throws Throwable {
		// Only drops references; the connection and any open result set are left as they are.
		m_symbol_table = null;
		m_factory = null;
		m_pool = null;
	}

	/*
	 * Constructs the object selection SQL using database specific syntax
	 */
	private void getObjects(long startIndex, long endIndex) throws UamsOperationException {

		String sql = "";
		try {	
			
			// getObjectsCount rewrites m_filter into SQL form, so it must run before getNext for
			// the converted filter to be applied before the rows are numbered.
			String where = m_filter != null ? " where (" + m_filter + ")" : "";
			// Each branch numbers the filtered rows and keeps those numbered inclusively from
			// startIndex to endIndex. Code 3 uses a ROW_NUMBER expression ordered by m_orderField,
			// code 2 uses rownumber() over(), and any other code uses rownum.
			if(m_isKeyTable){
				//new object key selection
				if (m_dbType == 3){
					sql = "WITH [" + m_table_name + " ORDERED BY ROWID] AS" 
					+ "(SELECT ROW_NUMBER() OVER (ORDER BY " + m_orderField + " ASC) AS ROWID, * FROM " 
					+ m_table_name + where + ")"							
					+ "SELECT * FROM [" + m_table_name + " ORDERED BY ROWID] WHERE ROWID between " 
					+ startIndex + " and " + endIndex;
				}else if (m_dbType == 2){
					sql = "select * from " 
					+ "(select " + m_table_name + ".*, rownumber() over() AS rn from " + m_table_name + where + ")" 
					+ " where (rn between " + startIndex 
					+ " and " + endIndex + ") and rn <= " + (endIndex - startIndex + 1);
				}else{				
				// With startIndex 1 and endIndex 101 this keeps row_num 1 to 101 and caps the
				// outer rownum at 101, so at most 101 rows are fetched.
				sql = "select * from " 
					+ "(select " + m_table_name + ".*, rownum row_num from " + m_table_name + where + ")" 
					+ " where (row_num between " + startIndex 
					+ " and " + endIndex + ") and rownum <= " + (endIndex - startIndex + 1);				
				}
			}else{//loading data from the blob field only
				// Blob mode selects only the column holding the serialised object; for code 3 that
				// column is always SER_DATA, for the other codes it is m_blobField.
				if (m_dbType == 3){
					sql = "WITH [" + m_table_name + " ORDERED BY ROWID] AS" 
					+ "(SELECT ROW_NUMBER() OVER (ORDER BY " + m_orderField + " ASC) AS ROWID, SER_DATA FROM " 
					+ m_table_name + where + ")"							
					+ "SELECT SER_DATA FROM [" + m_table_name + " ORDERED BY ROWID] WHERE ROWID between " 
					+ startIndex + " and " + endIndex;					
				}else if (m_dbType == 2){
					sql = "select " + m_blobField 
					+ " from " 
					+ "(select " + m_table_name + ".*, rownumber() over() AS rn from " + m_table_name + where + ")" 
					+ "where (rn between " + startIndex 
				    + " and " + endIndex + ") and rn <= " + (endIndex - startIndex + 1);
				}else{				
				sql = "select " + m_blobField 
					+ " from " 
					+ "(select " + m_table_name + ".*, rownum row_num from " + m_table_name + where + ")" 
					+ "where (row_num between " + startIndex 
					+ " and " + endIndex + ") and rownum <= " + (endIndex - startIndex + 1);						
				}
			}

			// The statement is not kept in a field; closeResultSet reaches it through
			// m_rs.getStatement() and closes it together with the cursor.
			PreparedStatement ps = m_con.prepareStatement(sql);
			DebugLog.log(UamsLog.S_UAMS_INFO, UamsLog.F_UAMS_TOOLS, "SQL is: "
					+ sql);

			m_rs = ps.executeQuery();

		} catch (SQLException e) {
			UamsOperationException ex = null;
			String[] params = { m_table_name };
			// The detail code passed is 5 when ResourcePool.checkErrorCode accepts the SQL
			// exception and 2 otherwise; the other handlers in this class make the same choice.
			if (ResourcePool.checkErrorCode(e))
				ex = new UamsOperationException(900009, 5, params, e);
			else
				ex = new UamsOperationException(900009, 2, params, e);
			DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_TOOLS, ex);
			// Only SQL failures close the result set on the way out; any other exception is
			// wrapped and rethrown directly.
			closeResultSet();
			throw ex;
		} catch (Exception e) {
			String[] params = { m_table_name };
			UamsOperationException ex = new UamsOperationException(900009, params,
					e);
			DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_TOOLS, ex);
			throw ex;
		}

	}

	/*
	 * Constructs the count(*) SQL using database specific syntax
	 */
	@Override
	public long getObjectsCount() throws UamsOperationException {

		long count = -1L;
		String sql = "";
		try {
			// Converts the filter expression to SQL with the symbol table; an expression the
			// parser rejects raises UamsIllegalArgumentException, which is wrapped below.
			m_filter = new SQLFilterParser(m_symbol_table).convert(m_filter);
			
			sql = "select count(*) from " + m_table_name + (m_filter != null ? " where "
					+ m_filter : "");
		
			DebugLog.log(UamsLog.S_UAMS_INFO, UamsLog.F_UAMS_TOOLS, "SQL is: "
					+ sql);
			PreparedStatement ps = m_con.prepareStatement(sql);
			m_rs = ps.executeQuery();
			// count stays -1 if the query returns no row.
			if (m_rs.next())
				count = m_rs.getLong(1);
		} catch (SQLException e) {
			UamsOperationException ex = null;
			String[] params = { m_table_name };
			
			if (ResourcePool.checkErrorCode(e))
				ex = new UamsOperationException(900009, 5, params, e);
			else
				ex = new UamsOperationException(900009, 2, params, e);
			DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_TOOLS, ex);
			throw ex;
		} catch (UamsIllegalArgumentException e) {
			String[] params = { m_table_name };
			UamsOperationException ex = new UamsOperationException(900009, params,
					e);
			DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_TOOLS, ex);
			throw ex;
		} finally {
			// Nulling m_rs after closing it makes the first getNext run a fresh page query instead
			// of reading the count cursor.
			closeResultSet();
			m_rs = null;
		}

		return count;
	}

	/*
	 * Created specially for the new Keys interface.
	 */
	private Object getKeyObject() throws UamsOperationException {
		UamsCryptoKey ret = null;
		UamsCryptoKeySpec objSpec = null;
		String name = null;

		try {
			// KEY_ID becomes the object name, and FORMATTED_KEY holds the key bytes as
			// NonRFCBase64 text, which is decoded into raw_key.
			name = m_rs.getString("KEY_ID");
			String format_key = null;
			byte[] raw_key = null;
			format_key = m_rs.getString("FORMATTED_KEY");
			raw_key = NonRFCBase64.decode(format_key);
			// An expiration date equal to UNEXPIRED_DATE is passed as 0; any other stored value is
			// passed unchanged.
			objSpec = new UamsCryptoKeySpec(m_rs.getString("ALGO"),
					m_rs.getString("ALGORITHM_MODE"), m_rs
							.getString("ALGORITHM_PADDING"), m_rs
							.getInt("KEY_LENGTH"), m_rs
							.getString("FORMAT"), m_rs
							.getLong("CREATION_DATE"),
					m_rs.getLong("EXPIRATION_DATE")==UNEXPIRED_DATE? 0:m_rs.getLong("EXPIRATION_DATE"), m_rs
							.getLong("FLAGS"), m_rs
							.getLong("USAGE_COUNTER"), raw_key);

		} catch (SQLException e) { 
			UamsOperationException ex = null;
			String[] params = { m_table_name };
			if (ResourcePool.checkErrorCode(e))
				ex = new UamsOperationException(900009, 5, params, e);
			else
				ex = new UamsOperationException(900009, 2, params, e);
			DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_TOOLS, ex);
			throw ex;
		} catch (UamsIllegalArgumentException e) {
			UamsOperationException ex = new UamsOperationException(1700236, e);
			DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_TOOLS, ex);
			throw ex;
		}

		int typeId = -1;
		try {
			String clsName = UamsCryptoKey.class.getName();

			// The key is created through the factory with the type id registered for the
			// UamsCryptoKey class name and a null caller.
			typeId = m_factory.getTypeId(clsName);

			ret = (UamsCryptoKey) m_factory.newObject(null, name, objSpec, typeId);

		} catch (UamsException e) {
			UamsOperationException ex = new UamsOperationException(400002, e);
			DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_TOOLS, ex);
			throw ex;
		}

		return ret;
	}

	/*
	 * Returns the next retrieved object (from resultset)
	 */
	@Override
	public UamsObject getNext() throws UamsOperationException {
		// get current row
		UamsObject ret = null;
		
		try {

			// The page end is the start plus the bulk size, clipped to m_endIndex when that is
			// positive. With start 1, bulk 100 and end 150, the first page is rows 1 to 101.
			long endIndex = m_startIndex + m_bulkSize;
			
			if (m_endIndex > 0 && (endIndex >= m_endIndex)){
				endIndex = m_endIndex;
			}
			// m_rs is null on the first call and after getObjectsCount, so the first page is
			// queried lazily here.
			if (m_rs == null){
				getObjects(m_startIndex, endIndex);
			}			
			// When a page runs out, the start moves past that page's end and one more page is queried.
			// An empty page there ends the export.
			boolean hasNext = m_rs.next();
			if(!hasNext){
			// current bulk is exhausted, load the next one
			m_startIndex = endIndex + 1;				
			
			// Continuing the example, the next page starts at 102 and ends at min(202, 150), so it
			// covers rows 102 to 150.
			endIndex = m_startIndex + m_bulkSize;
			if (m_endIndex > 0 && endIndex > m_endIndex){
				endIndex = m_endIndex;
			}
			try{			
				closeResultSet();
				m_rs = null;
				getObjects(m_startIndex, endIndex);
				hasNext = m_rs.next();
			}catch (UamsOperationException ex){
				throw ex;
			}
		
	}
			// This end-of-data branch is the only place in the class that returns the connection
			// to the pool.
			if (!hasNext) {
				/*
				 * should close cursor here because we already reached the end
				 */
				closeResultSet();
				m_pool.releaseResource(m_con, false);
				ret = null;
			} else {

				// Key tables are rebuilt from individual columns; other tables go through
				// m_DBHelper, which reads the object from m_blobField of the current row.
				if (m_isKeyTable){
					ret = (UamsObject) getKeyObject();
				}else{					
					ret = (UamsObject) m_DBHelper.getObject(m_rs, m_blobField);	
				}
			}
		
		} catch (SQLException e) {
			UamsOperationException ex = null;
			if (ResourcePool.checkErrorCode(e))
				ex = new UamsOperationException(5, 1700233, e);
			else
				ex = new UamsOperationException(2, 1700233, e);
			DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_TOOLS, ex);
			throw ex;
		}
		return ret;
	}

	/**
	 * Closes the statement that produced m_rs, then the cursor itself. m_rs is left set, so
	 * callers that reuse the field set it to null afterwards. When m_rs is null, nothing happens.
	 */
	private void closeResultSet() throws UamsOperationException {
		UamsOperationException ex = null;

		if (m_rs != null) {
			try {
				m_rs.getStatement().close();
				m_rs.close();
			} catch (SQLException e) {
				if (!ResourcePool.checkErrorCode(e))
					ex = new UamsOperationException(2, 1700232, e);
				else
					ex = new UamsOperationException(5, 1700232, e);
				DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_TOOLS, ex);
				throw ex;
			}
		}
	}

}
