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
import mellano.uamsimpl.shared.utils.JoltConnectionPool;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import bea.jolt.JoltRemoteService;
import bea.jolt.JoltSession;

import java.util.Date;
import java.util.HashSet;

/**
 * Runs a daemon thread that sends a stamp to SUM for every unexpired UAMS session holding a SUM
 * session id. getService returns null, so the module offers no service of its own.
 */
public class SumSessionRefreshModule extends UamsAbstractModule {

  /**
   * name of the property containing name of a service that stores session
   * manager.
   */
  public static final String PN_SESSCTRL_SERVICE = "sessctrl.service";

  /** Session control service used to enumerate sessions. */
  protected UamsSessionCtrlService sessCtrService = null;

  /** Secret passed to the session control service. */
  protected Object m_secret = null;

  /**
   * name of the property with the refresh period in seconds.
   */
  public static final String PN_REFRESH_PERIIOD = "refresh.period";

  /**
   * Default refresh period in seconds.
   */
  protected int DEFAULT_REFRESH_PERIIOD = 100;


  /**
   * name of the property indicating whether run quietly or writing activity to
   * STDOUT.
   */
  public static final String PN_RUN_QUIET = "run.quiet";

  /**
   * Default run quiet behaviour is to write all activity details to STDOUT.
   */
  protected boolean DEFAULT_RUN_QUIET = false;

  /**
   * Number of sessions to fetch during one call to storage module, beyond those already met in
   * the pass.
   */
  protected int MAX_FETCH = 5000;

  /**
   * refresh periods in milliseconds.
   */
  protected int refreshPeriod;
  /**
   * Milliseconds; init multiplies the configured seconds by 1000.
   */
  protected int sumRefreshPeriod;

  /** whether to run quietly or to write activity details to STDOUT. */
  protected boolean runQuiet;

  /** set when the module is terminated; stops the refresh thread. */
  protected volatile boolean isTerminated = false;
  //Tuxedo Service used to mark sum session as active
  protected String gnSndStamp = null;

  /**
   * A pool of pre-established Jolt Sessions for Security
   */
  protected JoltConnectionPool jPoolSec;


  // String fields prefix
  protected String prefix = "";

  // Addition calling parameters
  protected byte transactionMode;   // =0x4f
  protected int operatorId;        // =8267


  //these properties describe pereod of refreshing sum session by setting its stamp.
  public static final String PN_SUM_REFRESH_PERIIOD = "sum.refresh.period";

  // Flag indicates that UserId was selected by user
  protected static Byte useId = null;

  /*
   * (non-Javadoc)
   *
   * @see mellano.uams.module.UamsPluggableModule#introduce()
   */
  public UamsModuleDescriptor introduce() {
    return null;
  }

  /*
   * (non-Javadoc)
   *
   * @see mellano.uams.module.UamsPluggableModule#init(mellano.uams.module.UamsModuleManagmentContext,
   *      mellano.uams.module.UamsConfigProperties)
   */
  public void init(UamsModuleManagmentContext context,
      UamsConfigProperties properties) throws UamsOperationException {

    // initialize session manager to be used
    String sessCtrlServiceName = properties.getString(PN_SESSCTRL_SERVICE, null);
    if (sessCtrlServiceName == null) {
      throw new UamsConfigurationException("not configured: "
          + PN_SESSCTRL_SERVICE);
    }
    sessCtrService = (UamsSessionCtrlService) context
        .lookup(sessCtrlServiceName);
    if (sessCtrService == null) {
      throw new UamsOperationException("session_ctrl service not found: "
          + sessCtrlServiceName);
    }

    // Seconds are converted to milliseconds in int, so the default 100 gives 100000. Values above
    // 2147483 seconds overflow int.
    refreshPeriod = 1000
    * properties.getInt(PN_REFRESH_PERIIOD, DEFAULT_REFRESH_PERIIOD);
    runQuiet = properties.getBoolean(PN_RUN_QUIET, DEFAULT_RUN_QUIET);

    // The refresh thread sleeps for this period between passes.
    sumRefreshPeriod = 1000 * properties.getInt(PN_SUM_REFRESH_PERIIOD, DEFAULT_REFRESH_PERIIOD);
    isTerminated = false;

    // Byte.parseByte accepts only -128 to 127; the default "79" gives 0x4f, and other text throws
    // NumberFormatException.
    transactionMode = Byte.parseByte(properties.getString("transactionMode", "79"));
    // UAMS shell user operator id
    operatorId = properties.getInt("operatorid", 8267);
    prefix = properties.getString("fieldprefix", "");
    //Tuxedo service names
    gnSndStamp = properties.getString("sesndstamp.servicename", "gnSndStamp00");

    if (gnSndStamp == null)
      throw new UamsOperationException("seSndStamp Tuxedo Service Name not defined");

    String cName= properties.getString("jolt.pool.service", null);
    jPoolSec= (JoltConnectionPool) context.lookup(cName);
    if(jPoolSec== null){
      throw new UamsConfigurationException ("Failed to intialialize JOLT pool object");
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see mellano.uams.module.UamsAbstractModule#activate()
   */
  public void activate() throws UamsOperationException {
    super.activate();
    // The thread is a daemon, so it does not keep the JVM alive. It stops once m_active is false
    // or terminate sets isTerminated.
    SumSessionRefresh troll = createRefresh();
    Thread t = new Thread(troll, "ThSumSessRefresh");
    t.setDaemon(true);
    t.start();
  }

  /*
   * (non-Javadoc)
   *
   * @see mellano.uams.module.UamsAbstractModule#terminate()
   */
  public void terminate() throws UamsOperationException {
    // Only the flag is set here. The thread sees it after its current pass and sleep, up to
    // sumRefreshPeriod later.
    isTerminated = true;
  }

  /*
   * (non-Javadoc)
   *
   * @see mellano.uams.module.UamsAbstractModule#getService()
   */
  public UamsService getService() {
    return null;
  }

  protected SumSessionRefresh createRefresh() {
    return new SumSessionRefresh();
  }

  /**
   * Sessions refreshing thread.
   */
  protected class SumSessionRefresh implements Runnable {
    public void run() {
      while (m_active && !isTerminated) {
        long now = System.currentTimeMillis();
        // Selects sessions not yet expired at the start of this pass. For example, now = 1000
        // gives "( !(expiration <= 1000))".
        String constraint = "( !(expiration <= " + now
            + "))";
        if (!runQuiet) {
          System.out.println("<< UAMS >> Sum Session Refresh: " + new Date(now)
              + "\n");
        }

        // refresh all Sum sessions in UAMS we have in storage.
        try {
          // The sessions met in this pass; the storage has no offset, so each fetch asks for
          // MAX_FETCH more than these and skips them.
          HashSet metSessions = new HashSet();
          while (true) {
            int nSessionObjectsFound = 0;

            UamsSession nextSession;
            UamsEnumeration foundSessions = sessCtrService.getSessions(m_secret,
                constraint, metSessions.size() + MAX_FETCH);
            while (foundSessions.hasMore()) {
              try {
                String sessName = ((UamsSession) foundSessions.next()).getName();
                if (!metSessions.add(sessName))
                  continue;
                 nSessionObjectsFound += 1;
                nextSession = sessCtrService.getSession(null, sessName);
                refreshSession(nextSession);
              }
              catch (UamsNotFoundException ex) {
                // Since this loop is repeated until all batches are fetched
                // NOT_FOUND is a normal situation that can occure when an object
                // was deleted between the fetch and attempt to load it.
                continue;
              }
              catch (Exception ex) {
                // Other errors are logged, and the rest of the batch is still processed.
                DebugLog.log("N/A",this,"run()",ex);
                ex.printStackTrace();
              }
            }
            // A batch of MAX_FETCH or more sessions not met before triggers another fetch, and
            // anything less ends the pass. Sessions whose refresh threw are counted too.
            if (nSessionObjectsFound < MAX_FETCH)
              break;
          }
        } catch (Exception e) {
          DebugLog.log("N/A",e);
          e.printStackTrace();
        }
        try {
          // An interrupt during sleep is ignored and the loop goes on.
          Thread.sleep(sumRefreshPeriod);
        } catch (Exception ignore) {
        }
      }
    }

  private void refreshSession(UamsSession sess) throws UamsException
  {
    // The property must be an Integer or absent; any other type throws ClassCastException, which
    // the caller logs. Sessions with flag 4 set return before any SUM call.
    Integer lSumSessId = (Integer)sess.getProperty("sum.sess.id");
    // Skip the session if flag 4 is set
    if(sess.getFlags(4L))
      return;

    // Flagged sessions have already returned above, so they are never logged as missing a SUM
    // session.
    if (lSumSessId == null) {
      DebugLog.log(sess.getUserName(),getClass().getName(),"refreshSession",
               "There is no SUM session for UAMS session " + sess.getName() );
      return;
    }
    int sumSessId = lSumSessId.intValue();

    JoltSession js = null;
    JoltRemoteService svcStamp;

    boolean isError = true;
    try{
      js = (JoltSession)jPoolSec.getIndividualResource();
      isError = true;
    }catch(Exception e){
      String errMsg = "Failed to get Jolt session: " + e.getMessage();
      throw new UamsException( UamsException.getNestedMessage( errMsg, e) );
    }

    try{
      try{
        svcStamp= new JoltRemoteService(gnSndStamp, js);
      } catch(Exception e){
        String errMsg = "Security Send Stamp service not avaliable : " + e.getMessage();
        throw new UamsException( UamsException.getNestedMessage( errMsg, e) );
      }

      // Service gnSndStmp00 request struct fields
      try{
    	// If any of these fields is not known, the remaining ones are skipped too, but the call is
    	// still made.
    	try{
	        svcStamp.addInt(prefix + "OPERATOR_ID", operatorId);
	        svcStamp.addByte(prefix + "TRANSACTION_MODE", transactionMode);
	        svcStamp.addInt(prefix + "US_SESSION_ID", sumSessId);
    	}
    	catch(NoSuchFieldError ex) {
        	// fields not defined in this SUM version, ignore
        }

        svcStamp.call(null);
        isError = false;
      } catch(Exception e) {
        String errMsg = "Tuxedo service gnSndStmp failed : " + e.getMessage();
        throw new UamsException( UamsException.getNestedMessage( errMsg, e) );
      }

      // This runs inside the try, so the session is released even when the reply reports an error.
      // Since isError is already false by then, such a reply does not mark the session as broken.
      checkError(svcStamp);

    } finally {
        jPoolSec.releaseResource( js,isError );
    }
  }//end refreshSession

  private void  checkError(JoltRemoteService jo ) throws UamsException{
        int iError = jo.getIntDef("ERR_COUNTER", 0);
        // ERR_TEXT is added to the message, and a missing text gives an empty string.
        String strError= jo.getStringDef("ERR_TEXT", "");
        if( iError > 0){
        String msg = this.getClass().getName()
                + " : unexpected error executing "
                        + jo.getName() + " service. The tuxedo msg is: " + strError;
        throw new UamsException( msg );
        }
    }//end checkError

  }// end of SumSessionRefresh

}
