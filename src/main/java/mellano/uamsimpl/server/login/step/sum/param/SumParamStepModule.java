package mellano.uamsimpl.server.login.step.sum.param;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.login.step.AbstractStepModule;
import mellano.uamsimpl.shared.login.step.StepLoginContext;
import mellano.uamsimpl.shared.utils.JoltConnectionPool;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import bea.jolt.JoltRemoteService;
import bea.jolt.JoltSession;

/**
 * This module and it's services help a Sum login step module by doing the following:
 * 1. Gets simple parameters (like "use user id") only one time per system activation, rather than for every user,
 *    unless configured otherwise.
 * 2. Calculates several request fields that are constant and can be calculated only once during initialization.
 */
public class SumParamStepModule extends AbstractStepModule {
    
    protected String seGtSecPrmName;
    protected JoltConnectionPool jPoolSec; 
    
    protected String prefix = "";

    protected boolean readSecPrmForEachUser = false; //if false then read parameter only once during activation

    //calculated fields that will be passed to Sum service
    protected int operatorId;
    protected byte transactionMode;
    protected byte useIdValue;

    protected static final String SEC_PARAM_SECTION_LOGIN  = "login"; 
    protected static final String SEC_PARAM_NAME_USE_ID    = "use_id"; 

    /**
     * Configuration parameters are
     * <ul>
     * <li> segtsecprm.servicename - name of seGtSecPrm00 Tuxedo service
     * <li> fieldprefix - fields prefix; if not defined then ignored
     * <li> segtsecprm.for.each.user - if "false" then seGtSecPrm is called only once (during activation)
     *       and <code>use_id</code> parameter is calculated and cached for all users
     * <li> transactionMode, operatorid - request fields passed to seGtSecPrm
     * <li> jolt.pool.service - name of the Jolt connection pool service
     * </ul>
     * @throws UamsOperationException
     */
    public void init(UamsModuleManagmentContext context, UamsConfigProperties config) throws UamsOperationException {
        super.init(context, config);

        //service seGtSecPrm
        seGtSecPrmName = config.getString("segtsecprm.servicename", "seGtSecPrm00");
        if (seGtSecPrmName == null)
            throw new UamsOperationException("seGtSecPrm Tuxedo Service Name not defined");
        
        prefix = config.getString("fieldprefix", "");

        readSecPrmForEachUser = config.getBoolean("segtsecprm.for.each.user", false);

        transactionMode = Byte.parseByte(config.getString("transactionMode", "79"));
        operatorId = config.getInt("operatorid", 8267);
        
        //Jolt connection pool service
        jPoolSec = (JoltConnectionPool)context.lookup(config.getString("jolt.pool.service", null));
        if (jPoolSec == null)
            throw new UamsConfigurationException("Failed to intialialize JOLT pool object");
    }

    /**
     * Reads the <code>use_id</code> parameter once, when it is not read for each user,
     * and marks the module as active.
     * @throws UamsOperationException
     */
    public void activate() throws UamsOperationException {
        if(!readSecPrmForEachUser) {    //do it once only
            useIdValue = 0;
            try {
                JoltRemoteService seGtSecPrm = callSeGtSecPrm();
                int count = seGtSecPrm.getIntDef("ROWCOUNT", 0);
                for (int i = 0; i < count; i++)
                    if (seGtSecPrm.getStringItemDef("SP_SECTION", i, "").equals(SEC_PARAM_SECTION_LOGIN)) {//found!
                        String pval = seGtSecPrm.getStringItemDef("SP_PARAM_VALUE", i, "");
                        if (pval != null && pval.length() > 0) useIdValue = pval.getBytes()[0];
                        break;
                    }
            }
            catch (UamsException e) {
                throw new UamsOperationException("seGtSecPrm Tuxedo Service failed: " + e);
            }
            if (useIdValue == 0) {//failed
                String msg = "Failed to get " + SEC_PARAM_NAME_USE_ID + " parameter via " +  
                  seGtSecPrmName + " service";
                throw new UamsOperationException(msg);
            }
        }

        m_active = true;
    }
    
    /**
     * Creates a new service instance.
     * @return Uams Service.
     */
    protected UamsService createService() {
        return new SumParamStep();
    }
    
    public void terminate() throws UamsOperationException {
        super.terminate();
        jPoolSec = null;
    }

    /**
     * Step implementation.
     */
    protected class SumParamStep extends AbstractStep {
        protected SumParamStep() { 
        }
        
        
    public UamsLoginSPResponse login (StepLoginContext ctx,
                                      UamsLoginInputData inData)  {
        String uname = (String)getSharedState(ctx).get("login.username");
        JoltRemoteService seGtSecPrm;

        try {
            if (readSecPrmForEachUser) {    //call Sum to get the parameter for this user
                byte pvalByte = 0;
                seGtSecPrm = callSeGtSecPrm();
                int count = seGtSecPrm.getIntDef("ROWCOUNT", 0);
                for (int i = 0; i < count; i++) {
                    String section = seGtSecPrm.getStringItemDef("SP_SECTION", i, "");
                    if (section.equals(SEC_PARAM_SECTION_LOGIN)) {//found!
                        String pval = seGtSecPrm.getStringItemDef("SP_PARAM_VALUE", i, "");
                        if (pval != null && pval.length() > 0) pvalByte = pval.getBytes()[0];
                        break;
                    }
                }
                if (pvalByte == 0) {//failed
                    String msg = "Failed to get " + SEC_PARAM_NAME_USE_ID + " parameter via " +
                      seGtSecPrmName + " service";
                    throw new UamsException(msg);
                }
                getSharedState(ctx).put("sec.use.user.id", new Byte(pvalByte));
            }
            else { //should have been calculated during module activation - see activate() method
                getSharedState(ctx).put("sec.use.user.id", new Byte(useIdValue));
            }
        }
        catch (UamsException e) {
            DebugLog.log(uname, e);
            return new SPResponse(setStatus(ctx, 3), e);
        }
        
        return new SPResponse(setStatus(ctx, 1), null);
        }
    } //end of inner class
    
    
    /**
     * Calls "seGtSecPrm" Sum Tuxedo Service.
     * @return SE_REMOTE_SERVICE Output
     * @throws UamsException
     */
    protected JoltRemoteService callSeGtSecPrm() throws UamsException {
        JoltSession session = null;
        boolean ok = true;
        try {
            //take jolt connection from the pool
            session = (JoltSession)jPoolSec.getIndividualResource();
        } 
        catch (Exception e) {
            String msg = "Failed to get Jolt session: " + e.getMessage();
            throw new UamsException(UamsException.getNestedMessage(msg, e));
        }
        JoltRemoteService seGtSecPrm;
        try {
            try { //@creating jolt service on the pooled session
                seGtSecPrm = new JoltRemoteService(seGtSecPrmName, session);
            }
            catch (Exception e) {
                String msg = "Security " + seGtSecPrmName + " service not avaliable : " + e.getMessage();
                throw new UamsException(UamsException.getNestedMessage(msg, e));
            }

            try {//@calling seGtSecPrm service
                try {//@adding params to request
                    seGtSecPrm.addInt   ("OPERATOR_ID", operatorId);
                    seGtSecPrm.addByte  ("TRANSACTION_MODE", transactionMode);
                    seGtSecPrm.addString("SEC_PARAM_SELECT_TYPE", "name");
                    seGtSecPrm.addString("SP_PARAM_NAME", SEC_PARAM_NAME_USE_ID); 
                }
                catch (NoSuchFieldError e) {
                    ok = false;
                    throw new UamsOperationException(UamsException.getNestedMessage(e));
                }            

                seGtSecPrm.call(null);
            }
            catch (UamsException e) {//just forward nested exceptions
                throw e;
            }
            catch (Exception e) {
                String msg = "Tuxedo service seGtSecPrm failed : " + e.getMessage();
                throw new UamsException(UamsException.getNestedMessage(msg, e));
            }

            ok = false;
            checkError(seGtSecPrm);

        } finally {
            jPoolSec.releaseResource(session, ok); 
        }
        return seGtSecPrm;
    }


  /* @checking errors to ERR_COUNTER field*/
  private void checkError(final JoltRemoteService joltRS) throws UamsException {
    int count = joltRS.getIntDef("ERR_COUNTER", 0);
    //check errors
    if (count > 0) {
      StringBuffer errBuff = new StringBuffer();

      for (int i = 0; i < count; i++)
        errBuff.append(" error #").append(i).append(" : ").append(joltRS.getStringItemDef("ERR_TEXT", i, ""));

      String msg = "Unexpected Tuxedo error executing " + joltRS.getName() + " service. " + errBuff.toString();

      throw new UamsOperationException(msg);
    }
  }

    
}//end of class
