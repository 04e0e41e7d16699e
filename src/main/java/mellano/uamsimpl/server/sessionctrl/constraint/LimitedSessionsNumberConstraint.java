package mellano.uamsimpl.server.sessionctrl.constraint;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPropertiesReader;
import mellano.uams.UamsVerificationException;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionStorageService;
import mellano.uamsimpl.server.sessionctrl.SessionConstraintViolationException;
import mellano.uamsimpl.server.sessionctrl.UamsInitializableSessionConstraint;
import mellano.uamsimpl.server.sessionctrl.UamsSessionCtrlModule;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.util.ArrayList;
import java.util.List;

/**
	The trick of counting number of user session is as follows: in storage, we are keeping created session for a long period of time. 
	When it is time to create a new session, we need to ascertain the number of session proposed to be created. First, we establish 
	who is going to create a session, i.e. retain the user's name. Then we find all sessions that have not been closed, i.e. still open	
	For all those sessions we look at their state. If it is the old session, we don't care. If it is new => multiple active user sessions.
	We refuse to create another session.*/
public class LimitedSessionsNumberConstraint implements UamsInitializableSessionConstraint {
	protected String USER_SESSLIMIT_KEY = "sessions_limit";
	protected int DEFAULT_SESSIONS_LIMIT = 1;
    protected int UNLIMIT_SESSIONS_NUM = 0;
	protected int sessLimit;
	protected int MAX_RETRIEVED_SESSIONS = 10000;
	protected boolean m_ignoreImpersonatedSessionCountLimit = false;

	protected UamsSessionStorageService sessStor = null;

	/** 
		init the constraint with the managment context, and constraint's properties
	 
		Override to configure this session constraint
	*/
	public void init(UamsModuleManagmentContext c, UamsConfigProperties props) 
		throws UamsOperationException
	{
        m_ignoreImpersonatedSessionCountLimit = props.getBoolean("ignore.impersonated.sessioncountlimit", false);
		sessLimit = props.getInt(USER_SESSLIMIT_KEY, DEFAULT_SESSIONS_LIMIT);

        String name = props.getString("storage.service.name", UamsSessionCtrlModule.DEFAULT_SESSION_PERMANENT_STORAGE_SERVICE);
        if (name == null)
            throw new UamsConfigurationException("not configured: storage.service.name");

        sessStor = (UamsSessionStorageService)c.lookup(name);
        if (sessStor == null) throw new UamsOperationException("Not found: cSess. Store service " + name);		
	}


	/**
	 * by default this constraint is react to any session
	 * @param s session
	 * @param policy the policy contains session properties
	 * @return true by default
	 */
	public boolean isApplicableOn(UamsSession s, UamsPropertiesReader policy) throws UamsException { return true ; }

	
	/**
	 * The real logic of the constraint
	 * @param s the session that needs to be created
	 * @param policy additional info about session, contains session props
	 * @exception SessionConstraintViolationException thrown to indicate that policy was violated
	 */
	public void apply(UamsSession s, UamsPropertiesReader policy) 
		throws SessionConstraintViolationException, UamsException
	{
		// A session property MaxSessions overrides the configured limit; zero means no limit.
		Integer initProp = (Integer) s.getProperty("MaxSessions");
		int sessLimitLocal = initProp == null ? sessLimit : initProp.intValue();
		
		if ( sessLimitLocal == UNLIMIT_SESSIONS_NUM ) { // Unlimited number of sessions
			return;
		}
		    
		// With ignore.impersonated.sessioncountlimit set, an impersonated login is never refused
		// by this constraint.
		if ( m_ignoreImpersonatedSessionCountLimit && isImpersonated(s) ) {
			return;
		}
		String whoIAm = s.getUserName();
		long sessDeathTime = System.currentTimeMillis();
		String enbFldName = "log_sid";
		// Interoperability mode marks live sessions by STATUS instead of log_sid.
		Boolean interopMode = (Boolean)s.getProperty("InteroperabilityMode");
		if (Boolean.TRUE.equals(interopMode))
			enbFldName = "STATUS";

		StringBuffer ftrBuff = new StringBuffer();
		// Matches this user's sessions whose expiration is now or later and whose marker field is
		// ENABLED, e.g. "( & (uid = u1)(expiration >= now)(log_sid = ENABLED))".
		ftrBuff.append("( & (").append("uid")
			.append(" = ").append(whoIAm)
			.append(")(").append("expiration")
			.append(" >= ").append(sessDeathTime)
			.append(")(")	   
			.append(enbFldName).append(" = ").append("ENABLED")
			.append("))");  //seeking all live sessions


		String ftr = ftrBuff.toString();

		// Fetches names only, up to 10000, as a cheap first count. Full objects are loaded only
		// when this count reaches the limit.
		UamsEnumeration sessesRetriev = sessStor.getNames(null, ftr, MAX_RETRIEVED_SESSIONS);
		
		List liveSessions = new ArrayList();
		while (sessesRetriev.hasMore()) {
			liveSessions.add(sessesRetriev.next());
		}

		// num of sessions number exceeded
		if (liveSessions.size() >= sessLimitLocal) { 

			// Stored records can still match the filter after they stop being valid, so the final
			// decision uses the verified count.
			int env = getActiveSessionCount(ftr);

			if (env > 0  &&  env >= sessLimitLocal) {
				throw new SessionConstraintViolationException(this.getClass().getName(), new Object[] {
					new Integer(sessLimitLocal)
				});
			}
		}
	}	
	/**
	 * Counts sessions matching the filter that pass verify(). Records that are not UamsSession
	 * objects count as live, and impersonated ones are left out when the option is set.
	 */
	private int getActiveSessionCount( String ftr ) throws UamsException
	{
		UamsEnumeration sessesRetriev2 = sessStor.getObjects(null, ftr, Integer.MAX_VALUE);
		int env = 0;
		while ( sessesRetriev2 != null && sessesRetriev2.hasMore() )
		{
			Object sessO = sessesRetriev2.next();
			if ( !( sessO instanceof UamsSession ) )
				env++;
			else
			{
				UamsSession sess = (UamsSession)sessO;
				boolean verified = isSessionVerified( sess );
				if (verified) {
					env++;
					if ( m_ignoreImpersonatedSessionCountLimit && isImpersonated( sess ) )
						env--;
				}
			}
		}
		return env;
	}
	/**
	 * Any exception from verify() means the session is not counted, so a failing check lets a new
	 * session through.
	 */
	private boolean isSessionVerified( UamsSession sess )
	{
		boolean verified = true;
		try {
			sess.verify();
		}
		catch (UamsVerificationException e) {// means this session is expired - we do not count it.
			verified = false;
			DebugLog.log( UamsLog.S_UAMS_DEBUG, 
					  		UamsLog.F_UAMS_LOGIN_SERVICE,
					  		e
				);
		}
		catch (Exception e) {
			verified = false;
			DebugLog.log( UamsLog.S_UAMS_ERROR, 
					  		UamsLog.F_UAMS_LOGIN_SERVICE,
					  		e
				);
			
		}
		return verified;
	}
	private static boolean isImpersonated( UamsSession s )
	{
    	// A missing property means not impersonated.
    	if ( s.getProperty("ImpersonatedLogin") == null )
    		return false;
    	return ((Boolean)s.getProperty("ImpersonatedLogin")).booleanValue();
	}
}
