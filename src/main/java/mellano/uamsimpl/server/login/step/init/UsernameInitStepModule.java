package mellano.uamsimpl.server.login.step.init;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.obj.UamsObjectNameHelper;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.login.step.AbstractStepModule;
import mellano.uamsimpl.shared.login.step.StepLoginContext;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.util.Hashtable;

/**
 * This module handles name of the subject for login. It puts the user name,
 * in canonical form with its namespace, into the shared state.
 * <p>
 * <b>Properties are:
 * <ol>
 * <li> {@link #PN_OBJECT_NAME_HELPER}
 * </ol></b>
 */
public class UsernameInitStepModule extends AbstractStepModule {
    /**
     * configuration property initialized by Modules Manager to object name helper
     * service name.
     */
    static final public String PN_OBJECT_NAME_HELPER = "object.name.helper";

    /**
     *  a service associated with an implementation
     */
    protected UamsObjectNameHelper helper = null;
    
    /**
     * initialize the instance by populating an object name helper from 
     * {@link #PN_OBJECT_NAME_HELPER} property. Throw configuration exceptions
     * if needed
     * @see mellano.uams.module.UamsModule#init(UamsModuleManagmentContext, UamsConfigProperties)
     */
    public void init(UamsModuleManagmentContext ctx, UamsConfigProperties conf) 
        throws UamsOperationException 
    {
        super.init(ctx, conf);
        
        // Both a missing property and a failed lookup end init with a configuration exception.
        String hName = conf.getString(PN_OBJECT_NAME_HELPER, null);           
        if (hName == null) {
            throw new UamsConfigurationException(
                "Service " + PN_OBJECT_NAME_HELPER + " was not configured.");
        }    
        helper = (UamsObjectNameHelper)ctx.lookup(hName);            
        if (helper == null) {
            throw new UamsConfigurationException(
                "Service " + hName + " was not found.");
        }    
    }
    
    /**
     * Terminates the instance - release the reference to name helper.
     * @see mellano.uams.module.UamsModule#terminate()
     */
    public void terminate() throws UamsOperationException {
        // The helper reference is released before the base class terminates.
        helper = null;
        super.terminate();
    }
       
    /**
     * Creates {@link UsernameInitStep} service
     * @see mellano.uams.module.UamsModule#createService()
     */
    protected UamsService createService() throws UamsOperationException {
        if (toTrace) {
            return new TraceUsernameInitStep();
        }
        return new UsernameInitStep();
    }
    
    
    /**
     *  This implementation does not have state variables 
     */
    protected class UsernameInitStep extends AbstractStep { 
      /**
       * Constructs
       */
      protected UsernameInitStep() {
            super();
        }    
      
      /**
       * Initializes login context with the name of the subject for login.
       * @param ctx shared state login context.
       * @param data input data passed for this operation.
       * @return SPResponse containing context returned to the login engine
       * and the status of the login operation.
       */
      public UamsLoginSPResponse login(
          StepLoginContext ctx, 
          UamsLoginInputData data) 
      {
          // This step works on the incoming context and its shared state. It rewrites
          // "login.username" as set by an earlier step.
          Hashtable shared = getSharedState(ctx);
          String namespaceName = null;
          try {
              // If the namespace cannot be resolved, the step fails with status 3 and error
              // 1400015. The shared state is left untouched in that case.
              namespaceName = getNamespaceName(data);
          } catch (UamsException exc){
            UamsException uamsExc = 
                new UamsException(1400015,
                    new String[] {""}, exc);
            DebugLog.log(
                UamsLog.S_UAMS_ERROR, 
                UamsLog.F_UAMS_LOGIN_SERVICE, 
                uamsExc);
                
            return new SPResponse(
                setStatus(
                    ctx,  
                    3),
                uamsExc);
          }
                
          String targetName = 
              helper.getObjectName(data.getName());
          // A name in the root namespace is stored as the bare object name. Any other name is
          // stored in canonical form, combined with its namespace.
          if (namespaceName.equals(helper.getRootNamespace())){
              shared.put("login.username", targetName);
          } else {
              String targetNamespace = 
                  helper.fromCanonicalForm(namespaceName);
              shared.put(
                  "login.username", 
                  helper.toCanonicalForm(targetNamespace, targetName));
          }
          
          // Success returns ctx with its status unchanged.
          return new SPResponse(
              ctx,
              null);
      }
      
      /**
       * Creates namespace name from the user's input data
       * @param data user's input data.
       * @return newly created namespace name.
       * @throws UamsException if error occurred.
       */
      protected String getNamespaceName(UamsLoginInputData data)
        throws UamsException
      {
          // This is a protected hook, so subclasses can derive the namespace some other way. Any
          // UamsException it throws is reported as error 1400015.
          return helper.getObjectNamespace(data.getName());              
      }
  }
    /**
     *  This implementation does not have state variables
     */
    protected class TraceUsernameInitStep extends UsernameInitStep {

        protected TraceUsernameInitStep() {
            super();
        }
        
        public UamsLoginSPResponse login(
            StepLoginContext ctx, UamsLoginInputData info) 
        {
            // The debug map is built only when level 32 logging is enabled.
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Hashtable debugInfo = new Hashtable();
                debugInfo.put("ctx"  , (ctx == null)  ? "null" : ctx);
                debugInfo.put("data" , (info == null) ? "null" : info);
                DebugLog.log(
                    UamsLog.S_UAMS_DEBUG, 
                    UamsLog.F_UAMS_LOGIN_SERVICE,
                    "method entry", debugInfo);
            }              
            
            UamsLoginSPResponse response = super.login(ctx, info);

            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Hashtable debugInfo = new Hashtable();
                debugInfo.put(
                    "returnObject", (response== null) ? "null" : response);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE,
                    "method exit", debugInfo);
            }          

            return response;
        }

    }
 }
