/*
 * Implements a login step that accepts only token credentials and checks each token through a
 * master native callback, which init resolves by name through a multi-backend callback manager.
 * init must run before any login because login dereferences m_master, and terminate clears both
 * references. On success the step stores the token, the master name and a token-login flag in the
 * step's shared state for later processing. A missing or wrong credential and a callback failure
 * end with status 3 and an exception, while a token the callback rejects ends with status 4 and a
 * reject reason. createService returns a tracing variant when toTrace is set, and that variant
 * only adds entry and exit logging around the same login.
 */
package mellano.uamsimpl.server.login.external.step;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsCredential;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.cred.external.UamsTokenCredential;
import mellano.uams.external.callback.SecurityCallbackHandler;
import mellano.uams.external.callback.SecurityCallbackManagementService;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.server.login.external.WrapperRejectReason;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.login.step.AbstractStepModule;
import mellano.uamsimpl.shared.login.step.StepLoginContext;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;
import mellano.uamsx.external.OperationException;
import mellano.uamsx.external.login.SecurityLoginContext;

import java.util.Hashtable;
import java.util.Map;

public class TokenAuthStepModule extends AbstractStepModule
{

   // Configuration property name for master native callback
   public static final String PN_MASTER_NAME= "master.name";

   // Configuration property name for multi backend service
   public static final String PN_MULTI_BACKEND_MANAGER= "multi.backend.manager";

   // master native callback
   protected SecurityCallbackHandler m_master = null;

   // multi backend service
   protected SecurityCallbackManagementService m_multiBackendManager = null;


// core module
   public void init(UamsModuleManagmentContext context, UamsConfigProperties props)
                                                                throws UamsOperationException
   {
      super.init(context, props);
      String svc_name = props.getString(PN_MULTI_BACKEND_MANAGER, null);

      if(svc_name == null)
         throw new UamsConfigurationException("Not configured: " + PN_MULTI_BACKEND_MANAGER);

      // The manager must resolve first, because the master handler is looked up through it. A
      // missing property or a failed lookup aborts init with an exception.
      m_multiBackendManager = (SecurityCallbackManagementService)context.lookup(svc_name);

      if(m_multiBackendManager == null)
         throw new UamsOperationException("Service " + svc_name + " not found");

      svc_name = props.getString(PN_MASTER_NAME, null);

      if(svc_name == null)
         throw new UamsConfigurationException("Not configured: " + PN_MASTER_NAME);

      // The master handler is fetched from the manager by the configured name, and a null result
      // aborts init.
      m_master = m_multiBackendManager.getHandler(svc_name);

      if(m_master == null)
        throw new UamsOperationException("Callback not found: " + svc_name);
   }


   public void terminate() throws UamsOperationException
   {
      // After terminate, a login call would fail on the null m_master.
      m_multiBackendManager = null;
      m_master=null;
   }


   protected UamsService createService() throws UamsOperationException
   {
      // Both variants validate tokens the same way, and the trace variant differs only in its
      // logging.
      if(toTrace)
         return new TraceTokenAuthStepImpl();
      else
         return new TokenAuthStepImpl();
   }


// inner classes
   public class TokenAuthStepImpl extends AbstractStepModule.AbstractStep
   {

      /**
       * Checks run in this order: credential type, then token presence, then callback validation,
       * then recording the shared state. Each failure returns at once, so shared state is written
       * only for a valid token.
       */
      public UamsLoginSPResponse login(StepLoginContext ctx, UamsLoginInputData in_data)
      {
         //Get input credentials
         UamsCredential cred = in_data.getCredential();
         if (cred instanceof UamsTokenCredential)
         {
            String token = ((UamsTokenCredential)cred).getToken();
            if (toTrace)
            {
               DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "Validating the input token");
            }

            //Validate token.
            if ((token == null) || (token.length() == 0))
            {
               // A null or empty token is rejected without calling the callback. Error 1700002
               // receives the field name "token" as its argument.
               String[] iarr = {"token"};
               UamsOperationException ex = new UamsOperationException(1700002, iarr);
               DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, ex);
               return new SPResponse(setStatus(ctx, 3), ex);
            }


            boolean validationStatus = false;
            try
            {
               // If the callback throws an OperationException, it becomes error 1800005 with the
               // master name and a message as arguments, and the status becomes 3.
               validationStatus = m_master.getCallback().isTokenValid(token);
            } catch (OperationException oe)
            {
               String [] iarr = {m_master.getName(), "Token validation failed"};
               UamsOperationException ex = new UamsOperationException(1800005, iarr, oe);
               DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, ex);
               return new SPResponse(setStatus(ctx, 3), ex);
            }

            // A false result counts as a rejection rather than an error. The message travels in a
            // SecurityLoginContext wrapped as the reject reason, and the status becomes 4.
            if(!validationStatus)
            {//Log in not accepted
               String txt = "The token is not valid";
               if(toTrace )
                  DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, "Token login was rejected: " + txt);

               SecurityLoginContext slc = new SecurityLoginContext();
               slc.setErrorMessage(txt);
               SPResponse sp_res = new SPResponse(setStatus(ctx, 4),
                                                 new WrapperRejectReason(slc));
               return sp_res;
            }

            //Save tokens and send back ctx.
            Map tokens = new Hashtable();
            // The map is keyed by callback name and here holds exactly one entry, the master's
            // token.
            tokens.put(m_master.getName(), token);
            getSharedState(ctx).put("native.tokens", tokens);
            getSharedState(ctx).put(PN_MASTER_NAME, m_master.getName() );
            getSharedState(ctx).put("token.login", new Boolean(true));
            // The context is returned without setStatus, together with a null exception.
            return new SPResponse(ctx, null);
         }
         else
         {
            // A null credential also ends here, because instanceof is false for null.
            UamsOperationException exc = new UamsOperationException("UAMS Credential is not instance of UamsTokenCredential.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, exc);
            return new SPResponse(setStatus(ctx, 3), exc);
         }
      }
   }

   protected class TraceTokenAuthStepImpl extends TokenAuthStepImpl
   {

      protected TraceTokenAuthStepImpl()
      {
         super();
      }

      public UamsLoginSPResponse login(StepLoginContext ctx, UamsLoginInputData in_data)
      {
         // The parameter tables are built only when debug logging is enabled. Null arguments are
         // logged as the string "null".
         if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE))
         {
            Hashtable params = new Hashtable();
            params.put("ctx",  ctx == null ? "null" : ctx);
            params.put("data", in_data == null ? "null" : in_data);

            DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE,
                                          "method entry", params);
         }

         // The actual work is delegated to the parent, and its response is returned unchanged
         // after the exit log.
         UamsLoginSPResponse retObj = super.login(ctx, in_data);

         if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE))
         {
            Hashtable params = new Hashtable();
            params.put("returnObject", retObj == null ? "null" : retObj);

            DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE,
                                         "method exit", params);
         }
         return retObj;
      }
   }


}
