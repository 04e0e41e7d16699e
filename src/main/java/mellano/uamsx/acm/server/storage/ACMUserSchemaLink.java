package mellano.uamsx.acm.server.storage;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsUser;
import mellano.uams.UamsUserInfo;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.utils.UamsVectorEnumeration;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;
import mellano.uamsx.acm.shared.obj.ACMUserView;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * The object-schema link, responsible for accessing the DB side for ACMUsers.
 */
public class ACMUserSchemaLink extends ACMObjectSchemaLink {

	/**
	 * Configuration property: the environment-role table name.<br>
	 * Default: "user_lenv_role_r".
	 */
	public static final String PN_USER_ENV_ROLE_TABLE = "user.lenv.role.table";

	/**
	 * Default name for the environment-role table is "user_lenv_role_r".
	 */
	public static final String DEFAULT_USER_ENV_ROLE_TABLE = "user_lenv_role_r";

	/**
	 * The environment-role table name, configured using the
	 * PN_USER_ENV_ROLE_TABLE configuration property. The default is
	 * DEFAULT_USER_ENV_ROLE_TABLE value.
	 */
	protected String m_user_env_role_table = null;


	/**
	 * Reads the configuration for the class(es).
	 *
	 * @param	initCtx	The module management context
	 * @param	props	The configuration properties
	 *
	 * @exception	UamsOperationException
	 */
	public void init(UamsModuleManagmentContext initCtx, UamsConfigProperties props)
		throws UamsOperationException 
	{
		super.init(initCtx, props);

		// The prefix is added only when the name lacks it, so a configured name that already
		// carries it is not doubled. With prefix "P_", the default becomes "P_user_lenv_role_r".
		m_user_env_role_table = props.getString(PN_USER_ENV_ROLE_TABLE,DEFAULT_USER_ENV_ROLE_TABLE);
		if (!m_user_env_role_table.startsWith(m_preffix))
			m_user_env_role_table = m_preffix+m_user_env_role_table;
	}

	/**
	 * Replaces the user/environment/role relationships stored for the user
	 * with the user's current roles.
	 *
	 * @param	context	Session context object.
	 * @param	conn	Database connection on which the method should run.
	 * @param	oid		The user OID to set the environment-role relationship
	 * 			for
	 * @param	obj		The UamsUser object to set the environment-role
	 * 			relationship for
	 *
	 * @exception	SQLException
	 * @exception	Exception
	 */
	protected void setEnvRole(Object context, Connection conn, long oid, UamsObject obj)
		throws SQLException, Exception 
	{
		UamsUser user = (UamsUser)obj;
		PreparedStatement stEnvRole=null,stRemoveRoles=null;

		// Remove all user old roles;
		stRemoveRoles  = conn.prepareStatement("delete from "+
				m_user_env_role_table+" where USER_OID=?");

		// then insert into table:
		Enumeration rls = user.getRoles();
		
		// clear old roles
		stRemoveRoles.setLong(1,oid);
		try 
		{
			// All stored pairs for the user are deleted before inserting, so afterwards the table
			// holds exactly the user's current roles and nothing from earlier saves.
			stRemoveRoles.executeUpdate();
			stEnvRole = conn.prepareStatement("insert into "+
					m_user_env_role_table+" values (?, ?, ?, "+
					m_sysdate+", "+m_sysdate+", ?, ?, ?, ?)");

			while (rls.hasMoreElements()) 
			{
				String rl = (String)rls.nextElement();
				// A role must be "ENV&ROLE", split at the first '&'. "E1&R1" gives env "E1" and
				// role "R1". Strings with no '&', or with an empty side such as "&R1" or "E1&",
				// are skipped silently.
				int n = rl.indexOf("&");
				if (n>0 & n<rl.length()-1) 
				{
					try 
					{
						String env = rl.substring(0,n);
						String role = rl.substring(n+1,rl.length());
						// If the environment or role name cannot be resolved, only this pair is
						// dropped. Other pairs are still inserted.
						long env_oid = getObjectOID(context, conn, env);
						long role_oid = getObjectOID(context, conn, role);
						// Parameters 1-3 are user, environment and role OIDs. The control fields
						// start at 4 and fill the four placeholders after the two sysdate columns.
						fillControlFields(context,stEnvRole,4,true);
						stEnvRole.setLong(1,oid);
						stEnvRole.setLong(2,env_oid);
						stEnvRole.setLong(3,role_oid);
						stEnvRole.executeUpdate();
					} 
					catch (UamsNotFoundException e) 
					{
						// roles whose environment or role is not found are skipped
					}
				}
			}
		} 
		finally 
		{
			if (stRemoveRoles!=null)
				stRemoveRoles.close();
			if (stEnvRole!=null)
				stEnvRole.close();
		}
	}

	protected void myAddObject(Object context, Connection conn, long oid, UamsObject obj)
		throws UamsException, SQLException, Exception 
	{
		PreparedStatement st=null;
		try {
			// Parameter 1 is the OID, control fields take 2-5, and fillUserData fills the nine
			// parameters 6-14.
			st = conn.prepareStatement("insert into "+
					m_table+" values( ?, "+m_sysdate+", "+m_sysdate+", ?, ?, ?, "+
					"?, ?, ?, ?, ?, ?, ?, ?, ?, ?, null )");

			UamsUser ou = (UamsUser)obj;
			// This runs before the row data is read, so a missing OperatorID is already defaulted
			// when fillUserData builds the user view.
			setUserOperatorId(context, conn, oid, ou);

			// set up control fields
			fillControlFields(context,st,2,true);
			
			fillUserData(st,oid,6,ou);

			st.setLong(1,oid);
			st.executeUpdate();

			// SER_DATA is written by OID after the row insert, so the row must exist first. The
			// stored object includes any OperatorID and expiration set above.
			m_DBHelper.updateObject(conn, m_table,
					"OID",
					new Long(oid),
					"SER_DATA", obj,
					m_serdata
					);
		} finally {
			if (st!=null) st.close();
		}
		// Relationships are written after the user row and its statement are finished. This call
		// replaces every stored pair for the user.
		setEnvRole(context,conn,oid,obj);
	}

	protected void setUserOperatorId(Object context, Connection conn, long oid, UamsUser ou) throws UamsException 
	{
		Object operatorId = ou.getProperty("OperatorID");
		// Only a missing OperatorID is defaulted, to the OID. The int cast keeps only the low 32
		// bits of the OID.
		if (operatorId == null)
			ou.setProperty("OperatorID", new Integer((int)oid));
	}

	protected void mySetObject(Object context, Connection conn, long oid, UamsObject obj)
		throws UamsException, SQLException, Exception 
	{
		PreparedStatement st=null;
		try 
		{
			// Control fields take parameters 1-4, fillUserData fills 5-13, and the OID for the
			// where clause is parameter 14.
			st = conn.prepareStatement(
					new StringBuilder().
							append("update ").append(m_table).append(" set SYS_UPDATE_DATE=").append(m_sysdate).append(", ").
							append("OPERATOR_ID=?, ").
							append("APPLICATION_ID=?, ").
							append("DL_SERVICE_CODE=?, ").
							append("DL_UPDATE_STAMP=?, ").
							append("ACCOUNT_LOCKED=?,").
							append("ACCOUNT_DISABLED=?,").
							append("ACCOUNT_ACTIVE=?,").
							append("EXPIRATION_DATE=?,").
							append("EFFECTIVE_DATE=?,").
							append("LAST_LOGIN_DATE=?,").
							append("USER_OPERATOR_ID=?,").
							append("FULL_NAME=?,").
							append("WORKPOSITION=?").
							append(" where OID=?").
							toString());

			UamsUser ou = (UamsUser)obj;
			setUserOperatorId(context,conn,oid,ou);

			fillControlFields(context, st, 1 ,false);
			fillUserData(st,oid,5,ou);

			st.setLong(14, oid);
			st.executeUpdate();

			m_DBHelper.updateObject(conn, m_table, "OID", new Long(
					oid), "SER_DATA", obj,
					m_serdata
					);
		} 
		finally 
		{
			if (st!=null) 
				st.close();
		}
		setEnvRole(context, conn, oid, obj);
	}

	protected void fillUserData(PreparedStatement st,long oid,int startIndex,UamsUser ou) throws SQLException, UamsException, UamsIllegalArgumentException 
	{
		// This writes exactly nine consecutive parameters from startIndex, which both callers'
		// column orders depend on.
		int i1=startIndex;
		// Flag bits 2, 1 and 32 become 1 or 0 in the locked, disabled and active columns.
		st.setInt(i1++, ou.getFlags(UamsUserInfo.ACCOUNT_LOCKED) ? 1:0); // ACCOUNT_LOCKED
		st.setInt(i1++, ou.getFlags(UamsUserInfo.ACCOUNT_DISABLED) ? 1:0); // ACCOUNT_DISABLED
		st.setInt(i1++, ou.getFlags(UamsUserInfo.ACCOUNT_ACTIVE) ? 1:0); // ACCOUNT_ACTIVE
		long exp = ou.getExpiration();
		// An expiration of 0 or one beyond the maximum is stored as the maximum. It is also
		// written back to the user, so the serialized object matches the column.
		if (exp==0 || exp>UamsUserInfo.MAX_EXPIRATION) 
		{
			DebugLog.log(UamsLog.S_UAMS_WARNING, UamsLog.F_UAMS_OBJECT_STORAGE, "User's expiration replaced with 31 Dec 3000, the maximum allowed expiration date in ASM");
			exp = UamsUserInfo.MAX_EXPIRATION;
			ou.setExpiration(exp);
		}
		
		st.setDate(i1++, new Date(exp)); // EXPIRATION_DATE
		st.setDate(i1++, new Date(ou.getEffectiveDate())); // EFFECTIVE_DATE
		st.setDate(i1++, new Date(ou.getLoginDate(true))); // LAST_LOGIN_DATE

		// operator id, full name and work position come from the user view
		ACMUserView usr = new ACMUserView();
		usr.get(ou);

		st.setInt(i1++, usr.getOperatorID());

		String name=usr.getFullName();
		// Empty or null name fields are stored as a single space, so these two columns never
		// receive null or an empty string.
		if (name==null || "".equals(name))
			name=" ";
		st.setString(i1++, name);
		
		name=usr.getWorkposition();
		if (name==null || "".equals(name))
			name=" ";
		st.setString(i1++, name);
	}

	/**
	 * Replaces the user's roles with the environment/role pairs stored for
	 * the user in the environment-role table.
	 *
	 * @param	context	Session context object.
	 * @param	conn	Database connection on which the method should run.
	 * @param	oid		The user OID to set the roles relationship for
	 * @param	name	The user name to set the roles relationship for
	 * @param	u		The UamsUser object to set the roles relationship for
	 *
	 * @exception	SQLException
	 * @exception	Exception	The loading of user roles from the DB failed.
	 */
	protected void setUserRoles(Object context, Connection conn, long oid,
			String name, UamsUser u) throws UamsException, SQLException, Exception 
	{
		//	We need to fill users role list
		// first remove it all
		Enumeration rl = u.getRoles();
		// The roles are copied into a list first, so none are removed while their enumeration is
		// still being walked.
		List v = new ArrayList();
		while (rl.hasMoreElements()) 
		{
			v.add(rl.nextElement());
		}
		for (Iterator it = v.iterator(); it.hasNext();) 
		{
			String s = (String)it.next();
			u.removeRole(s);
		}

		// then load them from the table:
		PreparedStatement stEnvRole=null,stRoleName=null;
		ResultSet rs=null,rs1=null;

		try 
		{
			stEnvRole = conn.prepareStatement(
					"select LENV_OID, ROLE_OID from "+m_user_env_role_table+" where USER_OID=?");

			stEnvRole.setLong(1,oid);
			// One statement resolves both OIDs to paths. rs1 is closed and nulled after each
			// lookup, so a failure cannot leave it open or close it twice.
			stRoleName = conn.prepareStatement("select PATH from "+m_name_table+" where OID=?");
			rs=stEnvRole.executeQuery();
			while (rs.next()) 
			{
				String envName=null,roleName=null;
				long envOid = rs.getLong("LENV_OID");
				long roleOid = rs.getLong("ROLE_OID");
				try 
				{
					stRoleName.setLong(1,envOid);
					rs1=stRoleName.executeQuery();
					if (rs1.next())
						envName = rs1.getString("PATH");
				} 
				finally 
				{
					if (rs1!=null) 
					{
						rs1.close();
						rs1=null;
					}
				}
				try 
				{
					stRoleName.setLong(1,roleOid);
					rs1=stRoleName.executeQuery();
					if (rs1.next()) 
					{
						roleName = rs1.getString("PATH");
					}
				} 
				finally 
				{
					if (rs1!=null) 
					{
						rs1.close();
						rs1=null;
					}
				}
				// A pair is added only when both OIDs resolve to a path, so rows pointing at
				// missing names are dropped. The "ENV&ROLE" form is what setEnvRole parses.
				if (envName!=null & roleName!=null) 
				{
					// roles are stored in the object as ENV&ROLE concatenation
					u.addRole(envName+"&"+roleName);
				}
			}
		} 
		finally 
		{
			if (rs!=null) 
				rs.close();
			if (stEnvRole!=null)
				stEnvRole.close();
			if (stRoleName!=null)
				stRoleName.close();
		}
	}

	/**
	 * Loads the user object and sets its roles from the roles table.
	 *
	 * @param	context	Session context object.
	 * @param	conn	Database connection on which the method should run.
	 * @param	oid		The user OID for which the UamsUser object should be loaded
	 * @param	name	The user name for which the UamsUser object should be loaded
	 *
	 * @return	The loaded UamsUser object.
	 *
	 * @exception	UamsException
	 * @exception	SQLException
	 * @exception	Exception	The user object loading from the connected
	 * 			database failed, or the loading of roles from DB for the user
	 * 			failed.
	 */
	protected UamsObject myGetObject(Object context, Connection conn, long oid, String name)
		throws UamsException, SQLException, Exception 
	{
		UamsUser u = (UamsUser)super.myGetObject(context, conn, oid, name);
		setUserRoles(context,conn,oid,name,u);
		return u;
	}

	/**
	 * The users enumeration method implementation. Enumerates all the users
	 * with users roles set as in the roles table.
	 *
	 * @param	context	Session context object.
	 * @param	conn	Database connection on which the method should run.
	 * @param	ifcName	The interface name for the enumeration
	 * @param	oid		The OID to use in enumeration
	 *
	 * @return	The enumeration for the ACMUser objects loaded from the connected
	 * 			database.
	 *
	 * @exception	UamsException	Enumeration of users or of users roles failed.
	 */
	public UamsEnumeration enumObjects(Object context, Connection conn, String ifcName, long oid)
		throws UamsException 
	{
		UamsEnumeration enum1 = super.enumObjects(context, conn, ifcName, oid);
		Vector<UamsUser> v = new Vector<UamsUser>();
		while (enum1.hasMore()) 
		{
			UamsUser u = (UamsUser)enum1.next();
			// The oid argument is replaced by each user's own OID, looked up by name, so roles are
			// read for the right user.
			oid = getObjectOID(context, conn, u.getName());
			try 
			{
				setUserRoles(context,conn,oid,u.getName(),u);
			} 
			catch (UamsException e) 
			{
				throw e;
			} 
			catch (SQLException e) 
			{
				UamsException ue = new UamsOperationException(800011,e);
				DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_USER_STORAGE,ue);
				throw ue;
			} 
			catch (Exception e) 
			{
				UamsException ue = new UamsOperationException(800010,e);
				DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_USER_STORAGE, ue);
				throw ue;
			}
			v.add(u);
		}
		// Every user and their roles are loaded before the enumeration is returned.
		return new UamsVectorEnumeration(v);
	}

	/**
	 * Deletes the user's environment-role relationships and then the user
	 * object itself.
	 *
	 * @param	context	Session context object.
	 * @param	conn	Database connection on which the method should run.
	 * @param	oid		The user OID to delete the object from storage for
	 * @param	name	The user name to delete the object from storage for
	 *
	 * @exception	UamsException
	 * @exception	SQLException
	 * @exception	Exception
	 */
	protected void myDelObject(Object context, Connection conn, long oid, String name)
		throws UamsException, SQLException, Exception 
	{
		// clear old roles if any
		PreparedStatement st = conn.prepareStatement("delete from "+
				m_user_env_role_table+" where USER_OID=?");
		st.setLong(1,oid);
		// Relationship rows are deleted before the user object itself is deleted.
		try 
		{
			st.executeUpdate();
		}
		finally {st.close();}
		super.myDelObject(context, conn, oid, name);
	}
}
