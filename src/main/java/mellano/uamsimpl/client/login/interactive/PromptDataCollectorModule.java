/*
 * Collects login input from standard input for an interactive login flow. init turns configuration
 * into module fields: a credential lifetime converted from days to milliseconds, the local host
 * name, an access host that defaults to it, and "key : value" pairs stored in inData. The inner
 * PromptCollector reads those fields only when called, so init must finish before any collect
 * call. A first login prompts for user, password and target. A follow-up response is dispatched on
 * the type of its interaction data to a password change, an environment choice or generic
 * parameter prompts, and every answer is read through askQuestion.
 */
package mellano.uamsimpl.client.login.interactive;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.client.login.LoginInputData;
import mellano.uamsimpl.shared.login.CredChangeNotVerifiedAdditionalData;
import mellano.uamsimpl.shared.login.CredExpiredRespAdditionalData;
import mellano.uamsimpl.shared.login.EnvironmentAdditionalData;
import mellano.uamsimpl.shared.login.UamsAdditionalLoginData;
import mellano.uamsimpl.shared.login.UamsAdditionalLoginParameter;

import java.net.InetAddress;
import java.util.Hashtable;
import java.util.Locale;

/**
 *
 * Collect data from the command line.
 *
 */
public class PromptDataCollectorModule extends UamsAbstractModule {

   //***************************************************************************
   // Constants:
   //***************************************************************************   

   //--------------------------------------------
   /* @property new.credential.expiration Time (in days) from now to the expiration of new credential. */
   public static final String PN_NEW_CREDENTIALS_EXPIRATION = "new.credential.expiration";
   //NOTE: default value is 30:
   protected int DEFAULT_NEW_CREDENTIALS_EXPIRATION = 30;
   //--------------------------------------------
   /* @property indata.props Additional data required by the data collector. */
   /* Each String has the format: <key> : <value> User can choose the proper*/
   /* values while deploying the data collector service.                   */
   public static final String PN_IN_DATA_PROPS = "indata.props";
                                               
   /**
    * Filled by init from indata.props and sent with each first-login request; its "Locale" entry,
    * if present, picks the language for parameter messages.
    */
   protected Hashtable inData = null;
   //--------------------------------------------
   /* @property access.host The host name this module is accessed from. */
   public static final String PN_ACCESS_HOST = "access.host";
   //--------------------------------------------

   //***************************************************************************
   // Fields:
   //***************************************************************************   

   /* The new credential expiration time (in milliseconds) */
   protected long credExpiration;
   
   /**
    * Resolved once in init; a failed lookup aborts init.
    */
   protected String localHost;
   
   /**
    * Sent alongside localHost in every request; equals localHost when access.host is not
    * configured.
    */
   protected String accessHost;
   
   /**
    * Built when the module object is constructed, before init, through the overridable
    * createService; because the collector reads module fields at call time, it still sees the
    * values init sets later.
    */
   protected UamsService service = createService();

   //--------------------------------------------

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
      // getInt yields days, 30 if unset; the value lands in a long field so the scaling below
      // stays in long arithmetic.
      credExpiration = config.getInt( PN_NEW_CREDENTIALS_EXPIRATION, DEFAULT_NEW_CREDENTIALS_EXPIRATION );
      // The L suffix keeps the product in long; 30 days gives 30 * 86,400,000 = 2,592,000,000 ms,
      // which is beyond int range.
      credExpiration *= (24 * 60 * 60 * 1000L);
      
      try{
         // Any lookup failure is printed with its nested message and rethrown as
         // UamsOperationException, so the module never starts without a host name.
         localHost = InetAddress.getLocalHost().getHostName();
      }
      catch( Exception ex ){
         String msg = UamsException.getNestedMessage("Failed to obtain host name: ",ex);
         System.out.println(msg);
         throw new UamsOperationException(msg);
      }
      
      accessHost = config.getString(PN_ACCESS_HOST, null);
      if( accessHost == null )
         accessHost = localHost;
      
      // Created before the early return, so inData is an empty table, never null, when
      // indata.props is absent.
      inData = new Hashtable();
      String[] propsStrings = config.getStringArray(PN_IN_DATA_PROPS, null);      
      String key = null, value = null;
      int indx = -1;
      if( propsStrings == null ){
         return;
      }
      for(int i=0;i<propsStrings.length;i++){
         // Only the first colon splits: "Locale : fr" gives key "Locale" and value "fr", while
         // "a:b:c" gives key "a" and value "b:c".
         indx = propsStrings[i].indexOf(":");
         // An entry with no colon aborts init with a configuration error; an entry ending in a
         // colon, such as "key:", is stored with an empty value.
         if( indx == -1 || indx >= propsStrings[i].length() ){
            throw new UamsConfigurationException("Invalid configuration: " + propsStrings[i]);
         }
         key = propsStrings[i].substring(0,indx).trim();
         value = propsStrings[i].substring(indx+1,propsStrings[i].length()).trim();
         // For a repeated key, the later entry overwrites the earlier one.
         inData.put(key, value);
      }
   }

   /**
    * Terminates the service.
    * @throws mellano.uams.UamsOperationException
    */
   public void terminate() throws UamsOperationException {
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
    * Creates a collector that works with command line.
    */
   protected UamsService createService() {
      return new PromptCollector();
   }

   //***************************************************************************
   // Inner Classes:
   //***************************************************************************   

   protected class PromptCollector implements InteractiveDataCollector {
      
      /* For use with the standard input reading */
      protected java.io.BufferedReader lineReader;

      public PromptCollector() {
         // One reader wraps System.in for the collector's whole life, and every prompt reads from
         // it, so answers are consumed in prompt order.
         lineReader = new java.io.BufferedReader( new java.io.InputStreamReader( System.in ) );
      }

      //------------------------------------------

      public UamsLoginInputData collectLoginData() throws UamsOperationException {
         try {
            // User name and password are mandatory and re-read until non-empty; target is optional
            // and becomes null when left blank.
            String userName = askQuestion( "User name", true );
            String userPwd = askQuestion( "Password", true );
            UamsPasswordCredential userCred = new UamsPasswordCredential(userPwd);
            String targetName = askQuestion( "Target", false );
            // A fourth argument of 0L marks a plain login, whereas collectNewPwdData passes
            // SET_CREDENTIALS; the module's configured inData table goes along.
            return (new LoginInputData(userName, userCred, targetName, 0L, localHost, accessHost, inData));
         }
         catch (Exception ex) {
            // This also catches end of input: readLine returns null, the trim in askQuestion then
            // throws NullPointerException, and it surfaces here as UamsOperationException.
            String msg = UamsException.getNestedMessage("failed: ",ex);
            System.out.println(msg);
            throw new UamsOperationException(msg);
         }
      }

      /**
       * helper method, check whether the response data is of a known type.
       */
      protected boolean checkKnownResponseTypes(UamsLoginSPResponse loginSPResponse) {
         Object respData = loginSPResponse.getInteractionData();
         // Null interaction data fails every instanceof test and counts as unknown.
         return (respData instanceof CredExpiredRespAdditionalData ||
                 respData instanceof CredChangeNotVerifiedAdditionalData ||
                 respData instanceof EnvironmentAdditionalData ||
                 respData instanceof UamsAdditionalLoginData);
      }

      public UamsLoginInputData collectLoginData(UamsLoginSPResponse loginSPResponse) throws UamsOperationException {
         try {
            Object respData = loginSPResponse.getInteractionData();
            // An unknown type throws here; the catch for UamsOperationException below rethrows it
            // unchanged instead of wrapping it again.
            if (!checkKnownResponseTypes(loginSPResponse)) {
               throw new mellano.uams.UamsOperationException("unknown response");
            }

            if( respData instanceof CredExpiredRespAdditionalData ){
               System.out.println("Old cred expired and must be replaced.");
            }
            else if( respData instanceof CredChangeNotVerifiedAdditionalData ){
               System.out.println("Invalid new password value. Try another.");
            }
            else if( respData instanceof EnvironmentAdditionalData ){
               System.out.println("Login environment should be chosen.");
            }
            else if (respData instanceof UamsAdditionalLoginData) {
               // The configured value becomes the language argument of Locale, so "fr" selects
               // French messages; without the entry, the JVM default locale is used.
               if (inData.containsKey("Locale")) {
                  System.out.println(((UamsAdditionalLoginData) respData).getMessage(new Locale((String)inData.get("Locale"))));
               } else {
                  System.out.println(((UamsAdditionalLoginData) respData).getMessage(Locale.getDefault()));
               }
            }
            else{
               return null;
            }

            // An expired credential and a rejected new password both lead to the same full
            // password-change prompt.
            if( respData instanceof CredExpiredRespAdditionalData || respData instanceof CredChangeNotVerifiedAdditionalData ){
               return collectNewPwdData();
            }
            else if( respData instanceof EnvironmentAdditionalData ){
               return collectEnvData((EnvironmentAdditionalData)respData);
            }
            else if (respData instanceof UamsAdditionalLoginData) {
               return collectUamsAdditionalLoginData((UamsAdditionalLoginData)respData);
            }
         }
         catch (UamsOperationException ex) { throw ex; }
         catch( Exception ex ){
            String msg = UamsException.getNestedMessage("failed: ",ex);
            System.out.println(msg);
            throw new UamsOperationException(msg);
         }
         return null;
      }

      /**
       * Prompts for each parameter in array order and keys each answer by the parameter's name id;
       * the request carries no user, credential or target, only the answers.
       */
      private UamsLoginInputData collectUamsAdditionalLoginData(UamsAdditionalLoginData parametersData) throws Exception {
         UamsAdditionalLoginParameter[] parameters;
         if (inData.containsKey("Locale")) {
            parameters = parametersData.getParameters(new Locale((String) inData.get("Locale")));
         } else {
            parameters = parametersData.getParameters(Locale.getDefault());
         }

         String selectedChoice = "";
         // The initial capacity of 1 is only a hint, and the table grows for more parameters.
         Hashtable returnHashTable = new Hashtable(1);

         for (int i=0; i< parameters.length; i++) {
            String name = parameters[i].getName();
            // A parameter with options lists them with indexes; the user may type either an index
            // or the option text.
            if (parameters[i].getOptions() != null) {
               String[] choices = parameters[i].getOptions();
               for (int j=0; j<choices.length; j++) {
                  System.out.println("\t"+j+") "+choices[j]);
               }
               try {
                  selectedChoice = askQuestion("Select "+name, true, choices);
               } catch (Exception ex) {
                  String msg = UamsException.getNestedMessage("failed: ",ex);
                  System.out.println(msg);
                  throw new UamsOperationException(msg);
               }
            }
            else {
               selectedChoice = askQuestion(name, true);
            }
            // When two parameters share a name id, the later answer replaces the earlier one.
            returnHashTable.put(parameters[i].getNameId(),selectedChoice);
         }

         return new LoginInputData(null, null, null, 0, localHost, accessHost, returnHashTable);
      }

      /* (non-Javadoc)
       * @see mellano.uams.login.interactive.InteractiveDataCollector#collectLoginData(mellano.uams.login.UamsLoginContext)
       */
      public UamsLoginInputData collectLoginData(UamsLoginContext context) throws UamsOperationException {
         // The context is ignored, so this restarts the complete user, password and target
         // prompting.
         return collectLoginData();
      }


      public void sendErrorMessage(String errorM_in) throws UamsOperationException {
         // Errors go to standard output with a "Failure: " prefix rather than to standard error.
         System.out.println("Failure: " + errorM_in);
      }

      //-----------------------------------

      protected UamsLoginInputData collectNewPwdData() throws Exception {
         String userName = askQuestion( "User name", true );
         String userPwd = askQuestion( "Old password", true );
         UamsPasswordCredential oldUserCred = new UamsPasswordCredential(userPwd);
         userPwd = askQuestion( "New password", true );
         // Expiry is now plus credExpiration; with the default 30 days, that is the current time
         // plus 2,592,000,000 ms.
         UamsPasswordCredential newUserCred = new UamsPasswordCredential(userPwd, System.currentTimeMillis()+credExpiration);
         String targetName = askQuestion( "Target", false );
         // This local table hides the module's inData, so the configured indata.props pairs are
         // not sent with a password change; only new_credential is sent.
         Hashtable inData = new Hashtable();
         inData.put("new_credential", newUserCred);
         // This passes SET_CREDENTIALS as the fourth argument, where the first login passes 0L.
         return (new LoginInputData(userName, oldUserCred, targetName, UamsLoginInputData.SET_CREDENTIALS, localHost, accessHost, inData));
      }

      //-----------------------------------

      protected UamsLoginInputData collectEnvData(EnvironmentAdditionalData respData) throws UamsOperationException {
         // Each environment is printed next to its index so the user can answer with a number.
         String[] environments = respData.getEnvironments();
         System.out.println("Avalable environments: ");
         for (int i=0; i<environments.length; i++) {
            System.out.println("\t"+i+") "+environments[i]);
         }
         String selectedEnv;
         try {
            selectedEnv = askQuestion( "Select login environment", true, environments );
         } catch (Exception ex) {
            String msg = UamsException.getNestedMessage("failed: ",ex);
            System.out.println(msg);
            throw new UamsOperationException(msg);
         }
         Hashtable inData = new Hashtable(1);
         // The chosen environment name, or the literal text typed, is sent under the key the login
         // side reads for the user's selection.
         inData.put(EnvironmentAdditionalData.SELECTED_USER_ENV_KEY,selectedEnv);
         return (new LoginInputData(null, null, null, 0, localHost, accessHost, inData));
      }
      //-----------------------------------

      protected String askQuestion( String question, boolean isMandatory ) throws Exception {
         // Passing null choices means numeric answers are kept exactly as typed.
         return askQuestion(question, isMandatory, null);
      }

      protected String askQuestion( String question, boolean isMandatory, String[] choices ) throws Exception {
         String answ = null;
         // The prompt is printed once; when a mandatory answer is blank, the next line is read
         // without printing the prompt again.
         System.out.print( question + " : " );
         do{
           // At end of input readLine returns null and trim throws, so callers see an exception
           // rather than a null answer.
           answ = lineReader.readLine().trim();
           // if an index was given, will pick according
           int idx=-1;
           try {
               // Non-numeric input leaves idx at -1, which matches no choice.
               idx = Integer.parseInt(answ);
           } catch (NumberFormatException ex) {}
           // With choices {"dev","prod"}, "1" becomes "prod", while "5" or "-1" stay literal; when
           // choices is null the upper bound is 0, so no number is mapped.
           if (idx>=0 && idx<(choices==null?0:choices.length)) {
               answ = choices[idx];
           }
         } while( isMandatory && (answ == null || answ.length() == 0) );
         if (answ == null) return answ;
         // A blank optional answer is returned as null instead of an empty string.
         return ( answ.equals("") ? null : answ );
      }

      //-----------------------------------

   }

}
