/*
 * Fakes a direct login service: every login answers with one shared, fixed context that reports
 * status 1 and a constant ticket, whatever the inputs. Each of the four shorter login overloads
 * drops its arguments and delegates to the eight-argument form, and that form returns completeCtx.
 * isValidTicket and logout accept any ticket. createService builds the service as an inner-class
 * instance tied to this module instance.
 */
package mellano.uamsimpl.client.login.direct;

import mellano.uams.UamsCredential;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.direct.UamsDirectLoginContext;
import mellano.uams.module.UamsAbstractModule;

import java.util.Hashtable;

public class StubCredDirectLoginModule extends UamsAbstractModule {

   //***************************************************************************
   // UamsAbstractModule implementation:
   //***************************************************************************

   protected UamsService createService() throws UamsOperationException {
      return new StubCredDirectModule();
   }


   //***************************************************************************
   // Inner Classes:
   //***************************************************************************

   protected class StubCredDirectModule implements CredDirectLoginService {
      
      public UamsDirectLoginContext login(String ouName, java.io.File credentialsFile) {
         // The file argument is never opened or read, so any file, including one that does not
         // exist, yields the same context.
         return login(null,ouName,null,null,0L,null,null,null);
      }
      
      public UamsDirectLoginContext login(String ouName, UamsCredential ouAuthCred) {
         return login(null,ouName,null,null,0L,null,null,null);
      }
       
      public UamsDirectLoginContext login(String ouName, java.io.File credentialsFile, String target, String environment) {
         return login(null,ouName,null,null,0L,null,null,null);         
      }
      
      public UamsDirectLoginContext login(String ouName, UamsCredential ouAuthCred, String target, String environment) {
         return login(null,ouName,null,null,0L,null,null,null);
      }


      /**
       * Every parameter, context and authLevel included, is ignored, and the same static
       * completeCtx object is handed to every caller.
       */
      public UamsDirectLoginContext login(UamsLoginContext context, String ouName, UamsCredential ouAuthCred, String target, long authLevel, String interfaceName, String methodName, Hashtable otherParameters) {
         return completeCtx;
      }

      /**
       * Returns true for any ticket, including null or one that completeCtx never issued.
       */
      public boolean isValidTicket(String ticket){
         return true;
      }
      
      public boolean logout(String ticket) {
         return true;
      }      
      
   }
   
   /**
    * Every getter returns a constant, so sharing this one instance across logins carries no
    * per-user state; profile and error message are null, so callers must tolerate nulls.
    */
   protected final static UamsDirectLoginContext completeCtx = new UamsDirectLoginContext() {
      // 1: login completed
      public int getStatus() { return 1;}
      
      public int getAuthLevel(){ return 0;}
      
      public long getUserStatus(){return 0;}
      
      public String getTicket() {return "Tk{stub.cred.direct.login.ticket}";}
      
      public Hashtable getProfile(){return null;}
      
      public java.lang.String getErrorMessage(){return null;} 
      
   };

}
