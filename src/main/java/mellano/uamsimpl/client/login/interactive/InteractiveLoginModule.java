package mellano.uamsimpl.client.login.interactive;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSP;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.login.interactive.InteractiveLoginService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.login.RejectReason;

import java.util.Hashtable;
import java.util.Locale;

/**
 *
 * Generic Interactive Login Service implementation.<br>
 * Collect data and maintain flow with relevant Login SP.
 *
 */
public class InteractiveLoginModule extends UamsAbstractModule {

   //***************************************************************************
   // Fields:
   //***************************************************************************

   protected InteractiveDataCollector dataCollector = null;
   protected UamsLoginSP loginSP = null;
   /**
    * createService runs during field initialization, before init has set dataCollector and
    * loginSP. The service reads them only when called, so a login before init or after terminate
    * hits a NullPointerException and returns failureCtx.
    */
   protected UamsService service = createService();
   protected java.util.Locale locale = null;
   
   //***************************************************************************
   // UamsAbstractModule Implementation:
   //***************************************************************************

   /**
    * Introduces this Module to the system.
    * @return descriptor that defines this module.
    */
   public UamsModuleDescriptor introduce() {
      return null;
   }

   
   /**
    * Initializes the context and configures the service 
    * according to properties sent.
    * @param moduleManagmentContext context of all modules in the system.
    * @param config properties specific to this module instance.
    * @throws mellano.uams.UamsOperationException
    */
   public void init(UamsModuleManagmentContext moduleManagmentContext, UamsConfigProperties config) throws UamsOperationException {
      // Both services are found by name through the management context. A missing name raises a
      // configuration exception, and a name that resolves to nothing raises an operation
      // exception. A service of the wrong type fails the cast with ClassCastException.
      String dcName = config.getString("login.datacollector.interactive.service", null);
      if( dcName == null ) {
         throw new UamsConfigurationException("not configured: login.datacollector.interactive.service");
      }
      dataCollector = (InteractiveDataCollector)moduleManagmentContext.lookup(dcName);
      if( dataCollector == null ) {
         throw new UamsOperationException("DataCollector service not found: " + dcName);
      }
      String loginSPName = config.getString("loginsp.service", null);
      if( loginSPName == null ) {
         throw new UamsConfigurationException("not configured: loginsp.service");
      }
      loginSP = (UamsLoginSP)moduleManagmentContext.lookup(loginSPName);
      if( loginSP == null ) {
         throw new UamsOperationException("LoginSP service not found: " + loginSPName);
      }
      // The locale for reject messages is fixed at init to the JVM default. Later changes to the
      // default are not seen.
      locale = java.util.Locale.getDefault();
   }

   /**
    * Terminates the service.
    * @throws mellano.uams.UamsOperationException
    */
   public void terminate() throws UamsOperationException {
      // After this, both login methods return failureCtx, while isValidTicket and logout throw
      // NullPointerException.
      dataCollector = null;
      loginSP = null;
   }

   /**
    * @return Returns the service of this module.
    */
   public UamsService getService() {
      return service;
   }

   //***************************************************************************
   // protected Methods:
   //***************************************************************************

   /**
    * Creates the login service.
    */
   protected UamsService createService() {
      return new LoginService();
   }

   //***************************************************************************
   // Inner Classes:
   //***************************************************************************   

   static UamsLoginContext ctxREJECT = new UamsLoginContext() {
      public int getStatus() { return 4;}
      public int getAuthLevel() { return 0;}
      public long getUserStatus() { return 0;}
      public String getTicket() { return null;}
      public Hashtable getProfile() { return null; }
   };   

   //---------------------------------------------------------------------------

   protected static UamsLoginContext failureCtx = new UamsLoginContext() {
      public int getStatus() {return 3;};
      public int getAuthLevel() {return 0;};
      public long getUserStatus() {return 0;};
      public String getTicket() {return null;};
      public java.util.Hashtable getProfile() {return null;};
   };

   //---------------------------------------------------------------------------

   protected class LoginService implements InteractiveLoginService {
      /**
       * Collect user input and LoginSP response data and escort the user until
       * the process ends, returning the end context.
       * @return final login context, or null in case of transmission error or
       * other problem, where there is no data to return context.
       */
      public UamsLoginContext login() {
         try {
            // start the process
            UamsLoginInputData loginData = dataCollector.collectLoginData();
            // A null first collection returns null here, whereas login(ctx) returns ctxREJECT in
            // the same case.
            if (loginData == null) return null;
            UamsLoginSPResponse loginSPResponse = loginSP.login(null,loginData);
            // iterate if more input is needed (status 2)
            while (loginSPResponse.getLoginCtx().getStatus() == 2) {
               loginData = dataCollector.collectLoginData(loginSPResponse);
               if (loginData == null) {
                  // data collector terminated, probably by user dismiss.
                  // answer with reject context
                  return ctxREJECT;
               }
               loginSPResponse = loginSP.login(loginSPResponse.getLoginCtx(),loginData);
            }
            // 4: rejected, 3: failed
            if (loginSPResponse.getLoginCtx().getStatus() == 4){
               // The cast assumes a status-4 response carries a RejectReason. Any other type, or
               // null, throws and the caller gets failureCtx instead.
               String errMsg = ((RejectReason) loginSPResponse.getInteractionData()).getMessage(locale);
               dataCollector.sendErrorMessage(errMsg);
            } else if (loginSPResponse.getLoginCtx().getStatus() == 3){
               // The cast likewise assumes status 3 carries a UamsException.
               String errMsg = ((UamsException) loginSPResponse.getInteractionData()).toString();
               dataCollector.sendErrorMessage(errMsg);
            }
            // Any status other than 2 ends here, after the error message (if any) has been shown.
            return loginSPResponse.getLoginCtx();
         }
         catch (Exception ex) {
            // Exceptions are printed to standard output, not propagated.
            String msg = UamsException.getNestedMessage("failed: ",ex);
            System.out.println(msg);
            return failureCtx;
         }
      }

      public UamsLoginContext login(UamsLoginContext ctx) {
         try {
            // start the process
            UamsLoginInputData loginData = dataCollector.collectLoginData(ctx);
            if (loginData == null) return ctxREJECT;
            // Unlike login(), the caller's context is passed to the LoginSP on the first call.
            UamsLoginSPResponse loginSPResponse = loginSP.login(ctx,loginData);
            // iterate if more input is needed (status 2)
            while (loginSPResponse.getLoginCtx().getStatus() == 2) {

               loginData = dataCollector.collectLoginData(loginSPResponse);
               if (loginData == null) {
                  // data collector terminated, probably by user dismiss.
                  // answer with reject context
                  return ctxREJECT;
               }
               loginSPResponse = loginSP.login(loginSPResponse.getLoginCtx(),loginData);
            }
            // 4: rejected, 3: failed
            if (loginSPResponse.getLoginCtx().getStatus() == 4){
               String errMsg = ((RejectReason) loginSPResponse.getInteractionData()).getMessage(locale);
               dataCollector.sendErrorMessage(errMsg);
            } else if (loginSPResponse.getLoginCtx().getStatus() == 3){
               String errMsg = ((UamsException) loginSPResponse.getInteractionData()).toString();
               dataCollector.sendErrorMessage(errMsg);
            }
            return loginSPResponse.getLoginCtx();
         }
         catch (Exception ex) {
            String msg = UamsException.getNestedMessage("failed: ",ex);
            System.out.println(msg);
            return failureCtx;
         }
      }
      
      public boolean isValidTicket(String ticket){
         // These delegate with no try block, so they throw rather than return false when the
         // module is not initialized.
         return loginSP.isValidTicket(ticket);
      }

      public boolean logout(String ticket) {
         return loginSP.logout(ticket);
      }

   }
   //---------------------------------------------------------------------------

}
