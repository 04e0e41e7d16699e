/*
 * Extends the inherited prompt collector in two ways: it adds a configured application id under
 * "appId" to the login indata table, and it handles a server response carrying
 * EnvironmentAdditionalData by letting the user pick one of the offered environments. init reads
 * the id from the module properties, and the inner collector reads it from the enclosing module.
 * Each collector method first delegates to the parent and only adds its own behaviour to what the
 * parent returns.
 */
package mellano.uamsx.acm.client.login.interactive;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.client.login.LoginInputData;
import mellano.uamsimpl.shared.login.EnvironmentAdditionalData;

import java.util.Hashtable;

public class PromptACMDataCollectorModule
    extends
      mellano.uamsimpl.client.login.interactive.PromptDataCollectorModule
{
    /**
     * Property name for the application Id.
     * 
     */
    public static final String PN_APPLICATION_ID = "application.id";

    /**
     * The application Id
     */
    protected String applicationId = null;

    public void init(UamsModuleManagmentContext uamsModuleManagmentContext,
                     UamsConfigProperties configProperties)
        throws UamsOperationException
    {
        super.init(uamsModuleManagmentContext, configProperties);
        // Stays null when the property is absent, and then both collectLoginData methods return
        // the parent's data unchanged.
        applicationId = configProperties.getString(PN_APPLICATION_ID, null);
    }

    /**
     * Create a prompt collector.
     */
    protected UamsService createService()
    {
        // The inner class is non-static, so it reads applicationId from this module each time it
        // collects data.
        return new PromptACMDataCollector();
    }

    protected class PromptACMDataCollector
        extends
          mellano.uamsimpl.client.login.interactive.PromptDataCollectorModule.PromptCollector
    {
        protected PromptACMDataCollector()
        {
            super();
        }
        
        protected boolean checkKnownResponseTypes(UamsLoginSPResponse previousResponse)
        {
            Object interactionData = previousResponse.getInteractionData();
            // A response is accepted if the parent recognises it or if it carries environment
            // data, which the second collectLoginData answers.
            return super.checkKnownResponseTypes(previousResponse) ||
                   interactionData instanceof EnvironmentAdditionalData;
        }
        
        /**
         * Collect the initial login data, adding the configured application id
         */
        public UamsLoginInputData collectLoginData()
            throws UamsOperationException
        {
            UamsLoginInputData loginInputData = super.collectLoginData();
            if(applicationId == null) {
                return loginInputData;
            }
            // Without an indata table, a new LoginInputData is built with the same fields plus an
            // empty table so the id has somewhere to go; otherwise the existing table is filled in
            // place.
            if(loginInputData.getIndata() == null) {
                Hashtable indata = new Hashtable();
                loginInputData = new LoginInputData(loginInputData.getName(),
                                              loginInputData.getCredential(),
                                              loginInputData.getTarget(), loginInputData
                                                  .getRequestedFlags(),
                                              loginInputData.getClientHost(),
                                              loginInputData.getAccessPointHost(), indata);
            }
            
            loginInputData.getIndata().put("appId", applicationId);
            
            return loginInputData;
        }

        /**
         * Collect data based on a previous login attempt
         */
        public UamsLoginInputData collectLoginData(UamsLoginSPResponse response)
            throws UamsOperationException
        {
            // The parent's answer takes priority; environment selection is only tried when it
            // returns null.
            UamsLoginInputData loginInputData = super.collectLoginData(response);
            if(loginInputData != null) {
                if(applicationId == null) {
                    return loginInputData;
                }
                Hashtable indata = loginInputData.getIndata();
                // If the parent's data has no indata table, it is returned without the application
                // id.
                if(indata != null) {
                    indata.put("appId", applicationId);
                }
                return loginInputData;
            }
            Object interactionData = response.getInteractionData();
            //interacting
            if(interactionData instanceof EnvironmentAdditionalData) {
                String[] envs = (((EnvironmentAdditionalData)interactionData).getEnvironments());
                // Each environment is printed with its array index, e.g. a list of two prints
                // lines numbered 0 and 1.
                System.out.println("Avalable environments: ");
                for(int i = 0; i < envs.length; i++) {
                    System.out.println("\t" + i + ") " + envs[i]);
                }
                String selectedEnv;
                try {
                    selectedEnv = askQuestion("Select login environment", true, envs);
                }
                catch(Exception e) {
                    // Any failure of the prompt, including non-UAMS exceptions, is printed and
                    // then rethrown as UamsOperationException with the nested message.
                    String errorMsg = UamsException.getNestedMessage("failed: ", e);
                    System.out.println(errorMsg);
                    throw new UamsOperationException(errorMsg);
                }
                Hashtable inDataHashRet = new Hashtable(1);
                inDataHashRet.put(EnvironmentAdditionalData.SELECTED_USER_ENV_KEY, selectedEnv);

                // The reply carries only the chosen environment under SELECTED_USER_ENV_KEY; name,
                // credential and target are null, flags are 0, and the inherited localHost fills
                // both host fields.
                return (UamsLoginInputData)new LoginInputData(null, // userName
                                                              null, // credentials
                                                              null, // token
                                                              0, // requestedFlags
                                                              localHost, // clientHost
                                                              localHost, // accessPointHost
                                                              inDataHashRet);
            }

            // Reached when neither the parent nor the environment case produced data.
            return null;
        }

        

    }

}
