package mellano.uamsimpl.server.obj.storage.sum;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uamsimpl.shared.jolt.JoltAccessService;
import mellano.uamsimpl.shared.jolt.JoltDataSet;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.util.Date;
import java.util.HashSet;

/**
 * class to check sum sessions and refresh them if needed
 * Initialization parameters:
 * <ul>
 * <li> 'refresh.period' - refreshing period in seconds. Class will sleep for this time and the refresh.
 * <li> 'run.quiet' - (true/false) quietly or printing debug prints.
 * <li> 'jolt.access' - configuration of access to jolt pool
 * <li> 'sessctrl.service' - session controler service
 * </ul>
 */
public class JoltSessionRefreshModule extends UamsAbstractModule
{
  // comfiguration property names
  /**
   * configuration property name
   */
  public static final String PN_JOLT_ACCESS = "jolt.access";
  /**
   * configuration property name for pool/session controler
   */
  public static final String PN_SESSCTRL_SERVICE = "sessctrl.service";

  /**
   * sessions controler service
   */
  protected UamsSessionCtrlService sessCtrService = null;

  /**
   * secret to pass to controling services
   */
  protected Object m_secret = null;
  /**
   * configuration property name - how often to go to sleep for refreshing period
   */
  public static final String PN_REFRESH_PERIIOD = "refresh.period";
  /**
   * default value of the refreshing period
   */
  protected int DEFAULT_REFRESH_PERIIOD = 100; //seconds

  /**
   * configuraiton property name - run or silently
   */
  public static final String PN_RUN_QUIET = "run.quiet";
  /**
   * default value of a flag
   */
  protected boolean DEFAULT_RUN_QUIET = false;

  /**
   * Page size for each getSessions call; the run loop fetches again, MAX_FETCH more than it has
   * met, only while a fetch yields this many sessions not met before in the pass.
   */
  protected int MAX_FETCH = 5000;
  /**
   * refreshing period
   */
  protected int refreshPeriod;

 /**
   * refreshing period for sum
   */
  protected int sumRefreshPeriod;
  
  /**
   * quiet run flag
   */
  protected boolean runQuiet;
  /**
   * termination flag
   */
  protected volatile boolean isTerminated = false;

  protected String gnSndStamp = null;
  protected JoltAccessService joltAccess;
  protected String prefix = "";
  protected byte transactionMode;
  protected int operatorId;
  /**
   * configuration property name - how often to go to sleep for sum refreshing period
   */
  public static final String PN_SUM_REFRESH_PERIIOD = "sum.refresh.period";

  protected static Byte useId = null;




  @Override
  public UamsModuleDescriptor introduce()
  {
    return null;
  }


  @Override
  public void init(UamsModuleManagmentContext ctx,
                   UamsConfigProperties properties)
  throws UamsOperationException
  {
    String service_name = properties.getString(PN_SESSCTRL_SERVICE, null);
    if (service_name == null) {
      throw new UamsConfigurationException("not configured: " + PN_SESSCTRL_SERVICE);
    }
    this.sessCtrService = (UamsSessionCtrlService)ctx.lookup(service_name);
    if (this.sessCtrService == null) {
      throw new UamsOperationException("session_ctrl service not found: " + service_name);
    }

    // Configured in seconds and stored in milliseconds, so the default 100 becomes 100000.
    this.refreshPeriod= properties.getInt(PN_REFRESH_PERIIOD, DEFAULT_REFRESH_PERIIOD)*1000;
    this.runQuiet = properties.getBoolean(PN_RUN_QUIET, DEFAULT_RUN_QUIET);

    // The refresh thread sleeps for this value, not refreshPeriod; when unset it uses the same
    // default, giving 100000 ms.
    this.sumRefreshPeriod = properties.getInt(PN_SUM_REFRESH_PERIIOD, DEFAULT_REFRESH_PERIIOD) * 1000;

    this.isTerminated = false;

    // Parsed as a byte, so the configured text must be a number from -128 to 127, otherwise
    // NumberFormatException ends init.
    this.transactionMode = Byte.parseByte(properties.getString("transactionMode", "79"));
    this.operatorId = properties.getInt("operatorid", 8267);
    this.prefix = properties.getString("fieldprefix", "");

    // The same name is used both as the data set name and as the service called in refreshSession.
    this.gnSndStamp = properties.getString("sesndstamp.servicename", "gnSndStamp00");
    if (gnSndStamp == null)
    {
        throw new UamsOperationException("seSndStamp Tuxedo Service Name not defined");
    }

        String joltServiceName = properties.getString(PN_JOLT_ACCESS, null);
        if (joltServiceName == null) {
          throw new UamsConfigurationException("Service " + PN_JOLT_ACCESS +" was not configured.");
        }

        // Both services are looked up here so that a missing one fails module start rather than
        // the background thread.
        joltAccess = (JoltAccessService)ctx.lookup(joltServiceName);

        if (joltAccess == null) {
          throw new UamsConfigurationException("JoltAccessService " + joltServiceName + " was not found.");

        }
  }

  /**
   * initialization and run thread
   * @throws UamsOperationException
   */
  @Override
  public void activate() throws UamsOperationException
  {
    super.activate();
    SumSessionRefresh sumSession = this.createRefresh();
    // Daemon thread, so it does not keep the JVM alive; it exits when m_active or isTerminated is
    // checked at the top of a pass.
    Thread th = new Thread(sumSession, "ThSumSessRefresh");
    th.setDaemon(true);
    th.start();
  }


  @Override
  public void terminate() throws UamsOperationException
  {
    // Only signals the refresh thread; it is not joined, and a pass in progress continues.
    this.isTerminated = true;
    joltAccess = null;
  }

  @Override
    public UamsService getService()
  {
    return null;
  }

  /**
   * factory - method to wrap implementation namely to run refreshing
   * in background or by request.
   */
  protected SumSessionRefresh createRefresh()
  {
    return new SumSessionRefresh();
  }

  /**
   * runnable class that implements session refreshing logic.
   */
  protected class SumSessionRefresh implements Runnable
  {

    /**
     * main run method invoked in separate thread
     */
    public void run()
    {
      while ((m_active) && !isTerminated) {
        // A fresh timestamp is taken for each pass, so the filter selects sessions whose
        // expiration is later than this pass's start.
        long current = System.currentTimeMillis();
        //not expired
        String filter = "( !(expiration <= " + current + "))";
        if (!runQuiet) {
          System.out.println("<< UAMS >> Sum Session Refresh: " + new java.util.Date(current)+ "\n");
        }
        //loop through all not expired sessions
        try {
        	// pagingiation over all the sessions
        	// repeat the loop until get full proppulated array, which means there is still more to iterate over
        	int j = 0;
        	// The sessions met in this pass; the storage has no offset, so each fetch asks for
        	// MAX_FETCH more than these and skips them.
        	HashSet met = new HashSet();
        	do {
	          // The loop repeats only while the previous call gave MAX_FETCH or more sessions not
	          // met before.
	          UamsEnumeration enumer = sessCtrService.getSessions(m_secret, filter, met.size() + MAX_FETCH);
	          // j counts the sessions new to this pass, whether or not their refresh succeeds.
	          j = 0;
	          while (enumer.hasMore() && !isTerminated) {
	            try {
		              // Sessions come back; each is read again by its id, with a null secret, unlike
		              // getSessions.
		              String session_id = ((UamsSession)enumer.next()).getName();
		              if (!met.add(session_id)) {
		                continue;
		              }
		              j++;
		              UamsSession session = sessCtrService.getSession(null, session_id);
		              refreshSession(session);
		            } catch (UamsNotFoundException ex1) {
		            	// do nothing the session exists in the enumeration but does not exists in getSession function
		            } catch (Exception ex) {
		            	// Any other failure for one session is logged and the loop moves on to the
		            	// next session.
		            	DebugLog.log("N/A", this, "run()", ex);
		                ex.printStackTrace();
		              }
	          }
	          
        	} while(j >= MAX_FETCH);
          
        } catch (Exception ex2) {
          // A failure in getSessions itself ends this pass; the thread still sleeps and tries
          // again on the next pass.
          DebugLog.log("N/A", ex2);
          ex2.printStackTrace();
        }

        // sleep for some time
        try {
          // An interruption is swallowed; the loop then rechecks its flags and may start another
          // pass at once.
          Thread.sleep(sumRefreshPeriod);
        } catch (Exception ex) { }
      }
    }

    private void refreshSession(UamsSession session) throws UamsException {
    	
    	// Read before the flag check; a non-Integer value throws ClassCastException, which the
    	// per-session handler in run logs.
    	Integer sumSessI = (Integer)session.getProperty("sum.sess.id");

        if (session.getFlags(4L)) {
          // No need to refresh an expired session
          return;
        }
        
        // Sessions without a SUM session id are logged and skipped without any Jolt call.
        if (sumSessI == null) {
          DebugLog.log(session.getUserName(), getClass().getName(),
                       "refreshSession", "There is no SUM session for UAMS session " + session.getName());
          return;
        }

        int sumSessId = sumSessI.intValue();
        JoltDataSet jdsGnSndStamp = null;
        JoltAccessService access = joltAccess;
        if (access == null) {
          return;
        }
        
        try {
        	
        	// A new, non-cached data set is built per call; prefix is prepended to every field
        	// name and is empty by default.
        	jdsGnSndStamp = new JoltDataSet(gnSndStamp);

            jdsGnSndStamp.setCacheable(false);
            //Don't Change the row order
            //Start
            jdsGnSndStamp.addInt(prefix+"OPERATOR_ID", operatorId);
            jdsGnSndStamp.addByte(prefix+"TRANSACTION_MODE", transactionMode);
            jdsGnSndStamp.addInt(prefix+"US_SESSION_ID", sumSessId);
            //End
            //Don't Change the row order

            access.callService(gnSndStamp, jdsGnSndStamp);
                       
        } catch (UamsException u) {
        	// UamsException from the call passes through unchanged; anything else is wrapped
        	// below.
        	throw u;
        } catch (Exception ex) {
        	String details[] = {gnSndStamp};
        	// Wrapped with code 100016 and the service name as detail, logged, then thrown to the
        	// per-session handler in run.
        	UamsOperationException t = new UamsOperationException(100016, details, ex);
        	DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, t);
        	throw t;
        }
    }
  }

}
