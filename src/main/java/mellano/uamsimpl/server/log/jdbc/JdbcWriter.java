/*
 * Writes each formatted log record as one inserted row of a JDBC table. The constructor reads the
 * table name and connection pool from the Properties and prepares insert text with a leading
 * partition-number placeholder plus one placeholder per storage field. write borrows a connection
 * and binds each field through the LogFormatter getter chosen by its JdbcEntryInfo type code. It
 * then sets the partition from the last date or timestamp field, executes the insert and returns
 * the connection to the pool, flagged as broken when the pool's error-code check matches the SQL
 * error.
 */
package mellano.uamsimpl.server.log.jdbc;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsOperationException;
import mellano.uamsimpl.server.log.LogFormatter;
import mellano.uamsimpl.server.log.LogWriter;
import mellano.uamsimpl.shared.utils.JDBCConnectionPool;
import mellano.uamsimpl.shared.utils.ResourcePool;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Properties;
import java.util.TimeZone;

public class JdbcWriter implements LogWriter {

	/**
	 * Keys under which the constructor expects the table name and the JDBCConnectionPool object;
	 * the pool is stored with put as an object, not as a string property.
	 */
	public static String TABLE = "table";
	public static String JDBC_POOL = "pool";

	private JDBCConnectionPool m_conP = null;
	private String tblname;
	private String m_statementStr;
	/**
	 * Field descriptions in column order: entry k is read from formatter index k and bound to
	 * statement parameter k+2.
	 */
	JdbcEntryInfo[] m_storageInfo;

	/**
	 * Constructor for JdbcWriter.
	 * @throws UamsOperationException 
	 */
	public JdbcWriter(Properties props, JdbcEntryInfo[] jdbcEntryInfo)
		throws UamsOperationException {
		super();

		m_storageInfo = jdbcEntryInfo;

		m_conP = (JDBCConnectionPool) props.get(JdbcWriter.JDBC_POOL);
		tblname = props.getProperty(JdbcWriter.TABLE);

		//build the insert statement: partition number plus one placeholder per storage field
		StringBuffer stmt =
			new StringBuffer("insert into ").append(props.getProperty(JdbcWriter.TABLE)).append(
				" values(?");
		// For example, three storage fields give "insert into T values(?,?,?,?)". There is no
		// column list, so the table's columns must be the partition number followed by the fields
		// in this array's order.
		for (int i = 1; i < m_storageInfo.length + 1; i++) {
			stmt.append(",?");
		}
		stmt.append(")");
		m_statementStr = stmt.toString();
	}

	/* 
	 * @see mellano.uamsimpl.server.log.LogWriter#write(mellano.uamsimpl.server.log.LogFormatter)
	 */
	@Override
	public void write(LogFormatter strFmt) throws UamsOperationException {
		Connection con = null;
		boolean savedcmt = false;
		PreparedStatement ps = null;
		boolean broken = false;
		try {
			Date dat = null;
			// Auto-commit is forced on so the single insert commits by itself; the finally block
			// restores the previous setting.
			con = (Connection) m_conP.getIndividualResource();
			savedcmt = con.getAutoCommit();
			if (!savedcmt)
				con.setAutoCommit(true); //temporarily
			ps = con.prepareStatement(m_statementStr);
			int cntr;
			int cntl = m_storageInfo.length;
			for (int i = 1; i < cntl + 1; i++) {
				cntr = i + 1; //counter for setting key in prepared statement
				// sqlType stays -1 for an unknown type code. Any UamsIllegalArgumentException in
				// this try, from the default case or a getter, binds SQL NULL with the sqlType set
				// so far.
				int sqlType = -1;
				try {
					// case labels are JdbcEntryInfo type codes
					switch (m_storageInfo[i - 1].getType()) {
						case 6 : // binary
							{
								sqlType = Types.BINARY;
								byte[] bval = strFmt.getByteArray(i - 1);
								if (bval == null)
									ps.setNull(cntr, sqlType);
								else
									ps.setBytes(cntr, bval);
								break;
							}

						case 8 : // double
							sqlType = Types.DOUBLE;
							ps.setDouble(cntr, strFmt.getDouble(i - 1));
							break;

						case 10 : // integer
							sqlType = Types.INTEGER;
							ps.setInt(cntr, strFmt.getInt(i - 1));
							break;

						case 11 : // long
							sqlType = Types.NUMERIC;
							ps.setLong(cntr, strFmt.getLong(i - 1));
							break;

						// Code 16 is stored as raw milliseconds, while code 7 is stored as a
						// Timestamp. Both record the date for the partition number, and the last
						// such field in array order decides it.
						case 16 : // date
							{
								sqlType = Types.TIMESTAMP;
								long lval = strFmt.getLong(i - 1);
								dat = new Date(lval); //for putting partition number
								ps.setLong(cntr, lval);
								break;
							}

						case 12 : // object
							{
								sqlType = Types.JAVA_OBJECT;
								Object obval = strFmt.getObject(i - 1);
								if (obval == null)
									ps.setNull(cntr, sqlType);
								else
									ps.setObject(cntr, obval);
								break;
							}

						case 7 : // timestamp
							{
								sqlType = Types.TIMESTAMP;
								long lval = strFmt.getLong(i - 1);
								dat = new Date(lval); //for putting partition number
								ps.setTimestamp(cntr, new Timestamp(lval));
								break;
							}

						case 14 : // string
							{
								sqlType = Types.VARCHAR;
								String sval = strFmt.getString(i - 1);
								if (sval == null)
									ps.setNull(cntr, sqlType);
								else
									ps.setString(cntr, sval);
								break;
							}

						default :
							throw new UamsIllegalArgumentException(); //will be handled below
					}
				} catch (UamsIllegalArgumentException ilae) {
					ps.setNull(cntr, sqlType);
				} catch (SQLException sqle) {
					String sqMessage =
						UamsException.getNestedMessage("JdbcWriter.write failure: ", sqle);
					if (ResourcePool.checkErrorCode(sqle)) {
						broken = true;
						throw new UamsOperationException(
							UamsOperationException.RAC_ERROR,
							tblname + ":" + sqMessage);
					} else {
						throw new UamsOperationException(
							UamsOperationException.JDBC_ERROR,
							tblname + ":" + sqMessage);
					}
				}
			}
			ps.setInt(1, setPartitionNumber(dat)); //set the partition number
			ps.executeUpdate();
		} catch (UamsOperationException uoe) {
			// Rethrown unchanged so the generic catch below does not wrap it a second time.
			throw uoe;
		} catch (Exception e) {
			// Other failures, including those from prepareStatement and executeUpdate, are wrapped
			// without an error code; a matching SQLException still marks the connection broken.
			if (e instanceof SQLException && ResourcePool.checkErrorCode((SQLException) e))
				broken = true;
			String exMessage =
				UamsException.getNestedMessage("JdbcWriter.write failure: ", e);
			throw new UamsOperationException(tblname + ":" + exMessage);

		} finally {
			if (ps != null)
				try {
					ps.close();
				} catch (Exception e) {
				}
			// Auto-commit is reset to false only if it was false before, and a failure there is
			// ignored. The connection goes back to the pool with the broken flag either way.
			if (con != null) {
				if (savedcmt == false)
					try {
						con.setAutoCommit(false);
					} catch (Exception e) {
					};
				m_conP.releaseResource(con, broken);
			}
		}
	}
	/**
	 * This method sets the partition number as per the date.
	 */
	private int setPartitionNumber(Date dat) {
		// Calendar.MONTH is zero-based in GMT, so a record dated in March gives 2 and one in
		// December gives 11. With no date or timestamp field the result is 1.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		if (dat == null)
			return 1;
		else {
			cal.setTime(dat);
			return cal.get(Calendar.MONTH);
		}
	}
}
