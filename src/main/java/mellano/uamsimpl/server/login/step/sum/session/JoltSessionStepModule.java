/*
 * Opens a Sum user session for each login and closes it again on logout. init reads the request
 * fields and Tuxedo service names, and looks up a session-control service and a Jolt access
 * service, so it must run before any step is used. login takes the user and username from the
 * shared state, calls gnCrUsrSess through the Jolt access service, and stores the returned id on
 * the UAMS session under "sum.sess.id". logout reads that property back and passes it to
 * gnCloseSess.
 */
package mellano.uamsimpl.server.login.step.sum.session;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.UamsUser;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uamsimpl.shared.jolt.JoltAccessService;
import mellano.uamsimpl.shared.jolt.JoltDataSet;
import mellano.uamsimpl.shared.jolt.JoltResult;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.login.step.AbstractStepModule;
import mellano.uamsimpl.shared.login.step.StepLoginContext;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.util.Hashtable;
import java.util.Map;

public class JoltSessionStepModule extends AbstractStepModule {
    // config properties names
    public static final String PN_JOLT_ACCESS              = "jolt.access";
    
    public static final String PN_SESSCTRL_SERVICE         = "session.ctrl.service";
    /**
     * Set by init from the name under session.ctrl.service; login and logout use it to read and
     * write the UAMS session that carries the Sum session id.
     */
    protected UamsSessionCtrlService sessCtrService = null;

    //Module's Secret
    protected Object m_secret = null;   

    /**
     * Both service names fall back to defaults, so their null checks fire only if the config
     * returns null despite the default.
     */
    protected String gnCrUsrSess = null;
    protected String gnCloseSess = null;

    protected byte transactionMode;
    protected int operatorId;
    protected String prefix = "";   
    /**
     * Static, so one value is shared by every instance of the module; init sets it, and
     * openSession reads it to choose how the user is identified.
     */
    protected static   Byte useId = null; 

    protected JoltAccessService joltAccess; 

    public void init(UamsModuleManagmentContext context, UamsConfigProperties config)
               throws UamsOperationException{
        super.init(context, config);
        // session_ctrl service
        String s = config.getString(PN_SESSCTRL_SERVICE, null);
        // A missing name is a configuration error, while a name that lookup cannot resolve is
        // reported as an operation error.
        if (s == null)
            throw new UamsConfigurationException("not configured: " + PN_SESSCTRL_SERVICE);
        sessCtrService = (UamsSessionCtrlService) context.lookup(s);
        if (sessCtrService == null)
            throw new UamsOperationException("session_ctrl service not found: " + s);
        
        // Byte.parseByte turns the default "79" into 79; a non-numeric value or one above 127
        // throws NumberFormatException rather than a Uams exception.
        transactionMode = Byte.parseByte(config.getString("transactionMode", "79"));
        operatorId = config.getInt("operatorid", 8267);
        prefix = config.getString("fieldprefix", "");
        // "Y".getBytes()[0] is 89 under ASCII-compatible charsets, which matches the 'Y' test in
        // openSession.
        useId = new Byte("Y".getBytes()[0]);    //'Y': sessions are opened by user id
        //gnCrUsrSess - Tuxedo service Name
        gnCrUsrSess = config.getString("crusrsess.servicename", "gnCrUsrSess00");
        if (gnCrUsrSess == null)
            throw new UamsOperationException("gnCrUsrSess Tuxedo Service Name not defined");
        //gnCloseSess - Tuxedo service Name
        gnCloseSess = config.getString("closesess.servicename", "gnCloseSess00");
        if (gnCloseSess == null)
            throw new UamsOperationException("gnCloseSess Tuxedo Service Name not defined");

        String jAccServName = config.getString(PN_JOLT_ACCESS, null);
        if (jAccServName == null)
            throw new UamsConfigurationException("Service " + PN_JOLT_ACCESS + " was not configured.");

        joltAccess = (JoltAccessService)context.lookup(jAccServName);
        if (joltAccess == null)
            throw new UamsConfigurationException("JoltAccessService " + jAccServName + " was not found.");

    }
    
    /**
     * Creates a new service.
     * @return A new instance of AbstractStep.
     */
    protected UamsService createService() {
        return new JoltSessionStep();
    }
    
    public void terminate() throws UamsOperationException {
        super.terminate();
        // After this, openSession and closeSess fail on the null reference, and their catch blocks
        // wrap that failure as error 100016.
        joltAccess = null;
    }


    /**
     * Step implementation.
     */
    protected class JoltSessionStep extends AbstractStep {
        protected JoltSessionStep() { 
        }
        
      
    @Override
    public UamsLoginSPResponse login (final StepLoginContext ctx, final UamsLoginInputData inData)  {
        
        // Earlier steps are expected to have put "login.username" and "login.user" here.
        Hashtable sstate = getSharedState(ctx);
        String location = inData.getClientHost();
        String uname = (String)sstate.get("login.username");
 
        int sumSessId = 0;
        // The "sum.operator.id" user property must be a decimal string; a NumberFormatException is
        // not a UamsException, so this catch does not handle it.
        try  {
            //user
            UamsUser usr = (UamsUser)sstate.get("login.user");
            //Sum stuff
            int userId = Integer.parseInt((String)usr.getProperties().get("sum.operator.id"));
            
            UamsSession ourSess = sessCtrService.getSession(m_secret, ctx.getTicket());            
           
            // The Sum session is opened before the UAMS session is changed, so a failure leaves
            // the UAMS session untouched.
            sumSessId = openSession(location, uname, userId);

            ourSess.setProperty("sum.sess.id", new Integer(sumSessId));            
            // setProperty alone is not enough here; setSession writes the changed session back to
            // the session-control service.
            sessCtrService.setSession(m_secret, ourSess);            
        }
        catch (UamsException f) {
            DebugLog.log(uname, f);
            // Status 3 marks this step as failed, and 505 returns status 1 for success.
            return new SPResponse(setStatus(ctx, 3), f);
        }

        return new SPResponse(setStatus(ctx, 1), null);
    }

    @Override
    public boolean logout(String ticket, Map cookies) {
        Integer sumSessionId = null;
        try {
            UamsSession ourSess = sessCtrService.getSession(m_secret, ticket);
            // Depends on login having stored an Integer here; it is unboxed to int when passed to
            // closeSess.
            sumSessionId = (Integer)ourSess.getProperty("sum.sess.id");

            closeSess(sumSessionId);

            return true;
        }
        catch (UamsException ex) {
            // Failures are printed rather than rethrown, and false tells the caller that logout
            // did not complete.
            System.out.println("Sum Session Logout failed");
            ex.printStackTrace();
            return false;
        }
    }
    
    
    /** 
     * Opens a Sum user session via the gnCrUsrSess service.
     * @return the Sum session id
     */
    protected int openSession(final String locat, final String uSN, final int userId)    
                                                        throws UamsException {
        JoltDataSet ds = null;
        JoltResult res = null;
        try {//creating future service call
            ds = new JoltDataSet(gnCrUsrSess);
            ds.setCacheable(false);

            ds.addInt   (prefix + "OPERATOR_ID", operatorId);
            ds.addByte  (prefix + "TRANSACTION_MODE", transactionMode);

            // With useId 'Y' the request sends US_USER_ID = userId; any other value sends the
            // short name instead.
            if (useId.byteValue() == 'Y')
                ds.addInt  (prefix + "US_USER_ID", userId);
            else
                ds.addString(prefix + "USER_SHORT_NAME", uSN);

            ds.addString(prefix + "US_LOCATION", locat);

            // Every field name carries the prefix; for example, prefix "X_" turns OPERATOR_ID into
            // X_OPERATOR_ID.
            res = joltAccess.callService(gnCrUsrSess, ds);
        }
        catch (UamsException f) {
            // A UamsException passes through unchanged, so only other exceptions are wrapped with
            // code 100016 and logged.
            throw f;
        }
        catch (Exception f) {
            UamsOperationException ee = new UamsOperationException(100016, new String[]{gnCrUsrSess}, f);
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, ee);
            throw ee;
        }

        // Yields 0 when the reply has no US_SESSION_ID, and login then stores 0 as the session id.
        return res.getIntDef(prefix + "US_SESSION_ID", 0);
    }

    /**
     * Unlike openSession, this wraps every exception, including a UamsException from callService,
     * as error 100016.
     */
    protected void closeSess(final int sId)  throws UamsException {
        JoltDataSet ds = null;
        try { //creating future service call
            ds = new JoltDataSet(gnCloseSess);
            ds.setCacheable(false);
            ds.addInt(prefix + "OPERATOR_ID", operatorId);
            ds.addByte(prefix + "TRANSACTION_MODE", transactionMode);
            ds.addInt(prefix + "US_SESSION_ID", sId);

            // The reply is not read; success means only that no exception was thrown.
            joltAccess.callService(gnCloseSess, ds);
        }
        catch (Exception f) {
            UamsOperationException ee = new UamsOperationException(100016, new String[]{gnCloseSess}, f);
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, ee);
            throw ee;
        }
    }


    } //end of inner class
    
    
}//end of class
