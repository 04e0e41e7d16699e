package mellano.uamsimpl.server.login.step.sum.log;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uamsimpl.shared.jolt.JoltAccessService;
import mellano.uamsimpl.shared.jolt.JoltDataSet;
import mellano.uamsimpl.shared.login.step.AbstractStepModule;
import mellano.uamsimpl.shared.login.step.StepLoginContext;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.util.Map;

/**
 * Very simple implementation of login step module, which saves in the SUM log 
 * (the same log used for maintainance activities on profile) all login and 
 * logout actions. This implementation using JOLT
 */
public class JoltLogStepModule extends AbstractStepModule {

    /**
     * Property name which defines a reference to UAMS session manager service. 
     * The reference may be relative to current name space or the root name space.
     * @see Context#lookup(String)
     * 
     * This property is required
     */
    public static final String PN_SESSCTRL_SERVICE
                = "session.ctrl.service";
  
    protected JoltAccessService joltAccess;

    public static final String PN_JOLT_ACCESS = "jolt.access";


    protected UamsSessionCtrlService sessCtrService = null;
    protected Object m_secret = null;
    
    /** Tuxedo service name used to insert SUM log records */
    protected String gnInsrtLog = null ;
    /** Prefix for tuxedo service paramaters */
    protected String prefix = "";
    /** Y/N flag read from the "useid" property */
    protected static Byte useId = null;

    /**
     * Property name which defines a SUM event severity. 
     * 
     * This property is optional
     * 
     * Default value is 2
     */
    public static final String PN_EVENT_SEVERITY
                = "event.severity";

    /**
     * Default event severity
     */
    public static final short DEFAULT_EVENT_SEVERITY
                = 2;
    /**
     * Property name which defines a SUM delete indicator. 
     * 
     * This property is optional
     * Default value is N
     */
    public static final String PN_DELETE_INDICATOR = "delete.indicator";
    /**
     * Default indicator value
     */
    public static final boolean DEFAULT_DELETE_INDICATOR = false;

    /**
     * Read as an int and cast, so values outside the short range wrap: 70000 is stored as 4464.
     */
    protected short eventSeverity;
    /**
     * Holds the character byte 'Y' or 'N' (89 or 78), sent as DELETE_INDICATOR.
     */
    protected Byte delInd;
    /**
     * Defaults to 8267 when "operatorid" is absent, and is sent as OPERATOR_ID on every record.
     */
    protected int operatorId;
    /**
     * Parsed with Byte.parseByte, default "79". A value outside -128..127 or a non-numeric one
     * makes init throw NumberFormatException instead of a UAMS exception.
     */
    protected byte transactionMode;
    /**
     * Sent both as APPLICATION_ID and as APPLICATION_NAME; the default is "UAMS".
     */
    protected String applicationId;

    /**
     * @see AbstractStepModule#init(UamsModuleManagmentContext, UamsConfigProperties)
     */
    public void init(UamsModuleManagmentContext context,
                     UamsConfigProperties properties)
            throws UamsOperationException {
        super.init(context, properties);

        // Get UAMS session manager service
        String sessCtrServiceName = properties.getString(
                                        PN_SESSCTRL_SERVICE,
                                        null);
        if(sessCtrServiceName == null) {
            throw new UamsConfigurationException(
                        "not configured: " + PN_SESSCTRL_SERVICE);
        }

        // A missing property is a configuration error, while a name that does not resolve through
        // the context is an operation error.
        sessCtrService = (UamsSessionCtrlService) context
                            .lookup(sessCtrServiceName);

        if(sessCtrService == null) {
            throw new UamsOperationException(
                "session_ctrl service not found: "+sessCtrServiceName);
        }

        // Get Event severity
        eventSeverity = (short) properties.getInt(
                                PN_EVENT_SEVERITY,
                                DEFAULT_EVENT_SEVERITY);

        // Get Delete Indicator
       	if (properties.getBoolean(PN_DELETE_INDICATOR, DEFAULT_DELETE_INDICATOR))
    	{
    		delInd = new Byte((byte)'Y');
    	}
       	else
       	{
    		delInd = new Byte((byte)'N');
       	}

        // fill up prefix
        String str = "fieldprefix";
        // Prepended to every field name in writeLog. With prefix "X_", the severity goes out as
        // "X_EVENT_SEVERITY"; by default the bare names are used.
        prefix = properties.getString(str, "");

        str = "useid";
        if (properties.getBoolean(str, false))
    	{
        	useId = new Byte((byte)'Y');
    	}
       	else
       	{
    		useId = new Byte((byte)'N');
    	}

        //set other params
        transactionMode = Byte.parseByte(properties.getString("transactionMode", "79"));
        operatorId = properties.getInt("operatorid", 8267);
        applicationId = properties.getString("appid", "UAMS");

        // Tuxedo InsrtLog service name
        gnInsrtLog = properties.getString("insrtlog.servicename", "gnInsrtLog00");
        
        if (gnInsrtLog == null)
        {
        	throw new UamsOperationException("InsrtLog Tuxedo Service Name not defined");
        }
        
        String joltAccessName = properties.getString(PN_JOLT_ACCESS, null);
        if(joltAccessName == null) {
			throw new UamsConfigurationException(
					"Service "
					+PN_JOLT_ACCESS
					+" was not configured.");
		}

        // Both the property and the looked-up service are required; either missing aborts init
        // with a configuration error.
        joltAccess = (JoltAccessService)context.lookup(
        		joltAccessName);
		if (joltAccess == null)
		{
			throw new UamsConfigurationException(
					"JoltAccessService "
					+joltAccessName
					+" was not found.");
		}

    }

    /**
     * @see AbstractStepModule#createService()
     */
    protected UamsService createService() {
        return new JoltLogStep();
    }
    
    /**
     * @see AbstractStepModule#terminate()
     */
    public void terminate() throws UamsOperationException {
        super.terminate();
        // Cleared after the base class terminates, so a writeLog after this point has no access
        // service.
        joltAccess = null;
    }

    /**
     * Implementation of "Login step", which writes to the SUM log all credentilas events 
     */
    protected class JoltLogStep extends AbstractStep {


        /**
         * Writes a successful login event to the SUM log.
         */
        public boolean commit(StepLoginContext context)
                throws UamsException {
            
            // Any of these shared-state values may be null and is passed on as is; only rollback
            // replaces a missing environment.
            String clientHost = (String) getSharedState(context)
                                          .get("login.client.host");

            String userName = (String) getSharedState(context)
                                          .get("login.username");

            String env = (String) getSharedState(context)
                                    .get("sum.login.env");

            // A missing user name is concatenated as text, e.g. "Login for user <null> COMPLETE".
            String description = "Login for user <" + userName
                                 + "> COMPLETE";
            
            short severity = getSeverity(context);
            
            try {
            	// A failed write is only logged. Commit still returns true, so a SUM log failure
            	// never fails the login.
            	writeLog(severity, clientHost, userName, env, description);
            } catch (UamsException e) {
            	DebugLog.log(userName, e);
            }

            return true;

        }


        /**
         * Writes a logout event to the SUM log.
         * @return false if writing the log failed
         */
        public boolean logout(String sessionId, Map properties) {
            Object logoutRes = null;
            // Stays "N/A" in the debug message if getSession throws before a user name is read.
            String userName = "N/A";
            try {
                // m_secret is never assigned in this class, so getSession receives null as its
                // first argument.
                UamsSession session = sessCtrService.getSession(m_secret, sessionId);

                    userName = session.getUserName();

                    String description = "Logout for user <" + userName
                                         + "> COMPLETE";
                    
                    short severity = getSeverity(sessionId, properties);
                    
                    // Host and environment come from the session properties "sum.user.host" and
                    // "sum.login.env", not from the properties map passed to logout.
                    writeLog(severity,
                    		((String) session.getProperty("sum.user.host")),
                    		userName,
                    		((String) session.getProperty("sum.login.env")),
                    		description);

                    // Unlike commit and rollback, logout reports a failed log write by returning
                    // false.
                    return true;
            } catch (UamsException e) {
            	DebugLog.log(userName,"Write to SUM Log in Logout failed: "
                                 + e.getMessage());
                // Nothing could be done
                return false;
            }

        }

        /**
         * calculates a SUM severity according to login context, <br>
         * as defined in derived classes
         * 
         * @param context
         * @return event severity
         */
        protected short getSeverity(StepLoginContext context)
        {
            // Both overloads return the configured severity; subclasses may override them to vary
            // it per login or per session.
            return eventSeverity;
        }

        /**
         * calculates a SUM severity according to session, <br>
         * as defined in derived classes
         * 
         * @param sessionId
         * @param properties
         * @return event severity
         */
        protected short getSeverity(
            String sessionId,
            Map properties)
        {
            return eventSeverity;
        }

        /**
         * Writes a single event to the SUM log through the Tuxedo InsrtLog service.
         */
        protected void writeLog(
            short severity,
            String computerLocation,
            String effectedUserId,
            String effectedEnvironment,
            String description)
            throws UamsException
        {
        	
        	JoltDataSet joltDataSet = null;
        	
        	try {
				// A new data set is built for every event.
				joltDataSet = new JoltDataSet(gnInsrtLog);
				joltDataSet.setCacheable(false);
				joltDataSet.addInt((prefix+"OPERATOR_ID"), operatorId);
				joltDataSet.addByte((prefix+"TRANSACTION_MODE"), transactionMode);
				joltDataSet.addString((prefix+"EFFECTED_USER_ID"), effectedUserId);
				joltDataSet.addString((prefix+"APPLICATION_ID"), applicationId);
				joltDataSet.addString((prefix+"APPLICATION_NAME"), applicationId);
				joltDataSet.addString((prefix+"COMPUTER_LOCATION"), computerLocation);
				joltDataSet.addString((prefix+"EFFECTED_ENVIRONMENT"), effectedEnvironment);
				// The profile id is always sent as the fixed text "****".
				joltDataSet.addString((prefix+"EFFECTED_PROFILE_ID"), "****");
				joltDataSet.addString((prefix+"EVENT_DESCRIPTION"), description);
				joltDataSet.addShort((prefix+"EVENT_SEVERITY"), severity);
				joltDataSet.addByte((prefix+"DELETE_INDICATOR"), delInd);
        		joltAccess.callService(gnInsrtLog,joltDataSet);
			} catch (UamsException uae) {
				// UAMS exceptions pass through unchanged, so they are not wrapped twice. Any other
				// exception becomes a UamsOperationException with code 100016 and the service name
				// as its argument, and is logged before being thrown.
				throw uae;
            }  catch (Exception e)  {
            	String[] args = { gnInsrtLog };
            	UamsOperationException uae = new UamsOperationException(
            			100016, 
            			args, e);
            	DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, uae);
            	throw uae;
            }
        }


        /**
         * <p><strong>Title:</strong> Rollback login</p>
         * <p><strong>Description:</strong>
         * This method is called when this module has been committed, but other
         * modules rolled back the transaction.
         * The method should preforme the rollback process.
         * Log message should be more specific that in normal failure case
         * </p>
         * @param context  The <code>StepLoginContext</code> of this login
         * @return true on success
         */
        public boolean rollback(StepLoginContext context) throws UamsException {
            String clientHost = (String) getSharedState(context)
                                          .get("login.client.host");

            String userName = (String) getSharedState(context)
                                       .get("login.username");

            String env = (String) getSharedState(context)
                                    .get("sum.login.env");

            // Only rollback substitutes a single space for a missing environment; host and user
            // name may still be null.
            if(env == null) {
                env = " ";
            }
            
            short severity = getSeverity(context);

            String description = getErrorLogMessage(context, userName);
            try {
            	// As in commit, a failed write is only logged, and rollback still returns true.
            	writeLog(severity, clientHost, userName, env, description);
            } catch (UamsException e) {
            	DebugLog.log(userName, "Write to SUM Log in rollback failed: "
                                 + e.getMessage());
                // Nothing could be done
            }

            return true;
        }

        /**
         * Override point for a more specific failure text; the default gives e.g. "Login for user
         * <admin> FAILED".
         */
        protected String getErrorLogMessage(StepLoginContext context, String userName)
        {        
        	return "Login for user <" + userName
            + "> FAILED";
        }

    }

}
