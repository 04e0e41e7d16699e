package mellano.uamsimpl.server.login.step.init;

import mellano.uams.UamsCredential;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsService;
import mellano.uams.UamsVerificationException;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.login.AuthReason;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.login.step.AbstractStepModule;
import mellano.uamsimpl.shared.login.step.StepLoginContext;
import mellano.uamsimpl.shared.utils.FieldLengthValidator;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.util.Hashtable;

/**
 * <p>
 *  Service provider of step login subsystem. It creates a new login context
 *  and initializes its shared state with the name of the subject and the
 *  other parameters passed as login input data.
 * <p>
 * This server implementation of the service provider does not support
 * any configurable property.
 * </p>
 */

public class InitStepModule extends AbstractStepModule {

    /**
     * initialize the instance
     */
    public void init(UamsModuleManagmentContext ctx, UamsConfigProperties conf) 
        throws UamsOperationException 
    {
        super.init(ctx, conf);
     
    }

    /**
     * Creates {@link InitStep} service
     * @see mellano.uams.module.UamsModule#createService()
     */
    protected UamsService createService() throws UamsOperationException {
        if (toTrace) {
            return new TraceInitStep();
        }
        return new InitStep();
    }
    
    
    /**
     *  This implementation does not have state variables
     */
    protected class InitStep extends AbstractStep {
         
      /**
       * Constructs
       */
      protected InitStep() {
            super();
        }    

      /**
       * Initializes login context with the name of the subject for login.
       * It also initializes all the other fixed parameters for a transaction,
       * such as target, client host and access host.
       * @param ctx shared state login context.
       * @param data input data passed for this operation.
       * @return SPResponse containing context returned to the login engine
       * and the status of the login operation.
       */
      public UamsLoginSPResponse login(
          StepLoginContext ctx, 
          UamsLoginInputData data) 
      {
          // The incoming ctx is ignored. Every login starts from a new context with an empty
          // shared state, so nothing from earlier steps carries over.
          StepLoginContext freshCtx = new StepLoginContext(
              1,
              -1,
              0L,
              null,
              new Hashtable()); 
          // Lengths are checked before anything is written. On failure the fresh context is
          // returned with status 3 and the verification exception.
          try{
              checkLength(data);
          } catch (UamsVerificationException exc) {
              return new SPResponse(setStatus(freshCtx, 3), exc);
          }
          Hashtable shared = getSharedState(freshCtx);
          // Null inputs are stored as empty strings, so these four keys are always present for
          // later steps.
          String val = data.getName();
          shared.put(
              "login.username", 
              (val == null) ? "" : val);
          shared.put(
              "login.target",
              data.getTarget() == null ? "" : data.getTarget());
          shared.put(
              "login.client.host", 
              data.getClientHost() == null ? "" : data.getClientHost());
          shared.put(
              "login.access.host", 
              data.getAccessPointHost() == null ? "" : data.getAccessPointHost());

          // Only "appId" and "loginsp.name" are copied from the extra input data. Other entries
          // are ignored, and a null map is allowed.
          Hashtable indata = data.getIndata();
          
          if (indata != null && indata.containsKey("appId")) {
          	shared.put("appId", indata.get("appId"));
          }

          if (indata != null && indata.containsKey("loginsp.name")) {
          	shared.put(
          	    "loginsp.name", 
          	    indata.get("loginsp.name"));
          }
          
          // Any profile starts out empty.
          setProfile(freshCtx,new Hashtable());
          
          // A null or whitespace-only name gives status 4 with AuthReason(0L). The shared state
          // has still been filled in by this point.
          if (val == null || val.trim().length() == 0) { //must not be an empty string
              return new SPResponse(
                  setStatus(freshCtx, 4),
                  new AuthReason(0L));
          } else {
              // On success the context is returned with the status it was constructed with, since
              // setStatus is not called.
              return new SPResponse(
                  freshCtx,
                  null);
          }
      }
      
      /**
       * Verifies that the input strings do not exceed the maximum field length.
       * @param data input data passed for this operation.
       */
      private void checkLength(UamsLoginInputData data) throws UamsVerificationException {
        // checkStrMaxLen returns true when the string is too long. The fields are checked in this
        // order, and only the first failure is reported.
        if ( FieldLengthValidator.checkStrMaxLen( data.getName() ) ) {
          throw new UamsVerificationException(
            "User name string is too long." );
        }
        if ( FieldLengthValidator.checkStrMaxLen( data.getTarget() ) ) {
          throw new UamsVerificationException(
            "Target string is too long." );
        }
        if ( FieldLengthValidator.checkStrMaxLen( data.getClientHost() ) ) {
          throw new UamsVerificationException(
            "Client Host string is too long." );
        }
        if ( FieldLengthValidator.checkStrMaxLen( data.getAccessPointHost() ) ) {
          throw new UamsVerificationException(
            "Access Host string is too long." );
        }
        UamsCredential cred = data.getCredential(); 
        // Only password credentials have their length checked. Other credential types, and a null
        // credential, pass through.
        if ( cred instanceof UamsPasswordCredential ){
            UamsPasswordCredential passCred = (UamsPasswordCredential)cred;
            if ( FieldLengthValidator.checkStrMaxLen( passCred.getPassword() ) ) {
              throw new UamsVerificationException(
                "Password string is too long." );
            }
        }
      
    }
  }
  
    /**
     *  This implementation does not have state variables
     */
    protected class TraceInitStep extends InitStep {

        protected TraceInitStep() {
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
