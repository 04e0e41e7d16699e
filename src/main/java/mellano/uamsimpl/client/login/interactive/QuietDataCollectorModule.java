package mellano.uamsimpl.client.login.interactive;

import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.client.login.LoginInputData;

/**
 * "Silent" implementation of DataCollector.
 * This module provides DataCollector service that relies on System Properties
 * to collect the login data.<br>
 * This version just passes in the system properties as configuration properties.
 * Login attempt involving additional data query will never succeed.
 * Also, if the LoginSP to which this Module is bound, requires additional data,
 * or a choice between user local environments, login attempt will fail.
 */
public class QuietDataCollectorModule extends PromptDataCollectorModule{ 

   /* @property user The user name. A system property named <code>user</code>,
      if set, takes precedence over it. */
   public static final String PN_USER_NAME = "user";

   /* @property password The user password. A system property named
      <code>password</code>, if set, takes precedence over it. */
   public static final String PN_PASSWORD = "password";

   /* @property target The target name. A system property named
      <code>target</code>, if set, takes precedence over it. */
   public static final String PN_TARGET = "target";

   protected String m_user;
   protected String m_password;
   protected String m_target;


   public void init( UamsModuleManagmentContext modMgmtCtx_in, UamsConfigProperties cfgProps_in ) throws UamsOperationException {
      // The parent init runs first, so localHost and inData are set before these fallback values
      // are read.
      super.init( modMgmtCtx_in, cfgProps_in );
      m_user = cfgProps_in.getString( PN_USER_NAME, null );
      m_password = cfgProps_in.getString( PN_PASSWORD, null );
      m_target = cfgProps_in.getString( PN_TARGET, null );
   }

   protected UamsService createService() {
      // The inherited service field holds this collector. It is built during construction, before
      // m_user and the others are set, but it reads them only when called.
      return new QuietCollector();
   }

   //***************************************************************************
   // Inner Classes:
   //***************************************************************************   

   protected class QuietCollector implements InteractiveDataCollector {

      public UamsLoginInputData collectLoginData() throws UamsOperationException {
         try {
            String user = getUserName();
            UamsCredential password = getCredentials();
            String target = getTarget();
            // localHost is passed for both host arguments, ignoring access.host, and no additional
            // data is sent.
            return (new LoginInputData( user, password, target, 0L, localHost, localHost, null ));
         }
         catch( UamsNotFoundException ex ) {
            // A missing user name or password becomes an operation exception, so
            // InteractiveLoginModule returns failureCtx.
            throw new UamsOperationException( UamsException.getNestedMessage( null, ex ) );
         }
      }
      
      protected String getUserName() throws UamsNotFoundException {
         return ( getProperty( PN_USER_NAME, m_user ) );
      }
      
      protected UamsCredential getCredentials() throws UamsNotFoundException {
         return new UamsPasswordCredential( getProperty( PN_PASSWORD, m_password ) );
      }
      
      /**
       * Target is optional; when it is not found, null is used.
       */
      protected String getTarget() {
         String target = null;
         try{
            target = getProperty( PN_TARGET, m_target );
         }
         catch( UamsNotFoundException ex ) {
            target = null;
         }
         return target;
      }

      protected String getProperty( String propName_in, String currVal_in ) throws UamsNotFoundException {
         // A system property with this name takes precedence over the configured value. If neither
         // is set, UamsNotFoundException is thrown.
         String value = System.getProperty( propName_in, currVal_in );
         if( value == null ) {
            throw new UamsNotFoundException( "Property " + propName_in + " was not found." );
         }
         return value;
      }

      /**
       * "Silent implementation implies this mehod won't do anything.
       * (non-Javadoc)
       * @see mellano.uams.login.interactive.InteractiveDataCollector#collectLoginData(mellano.uams.login.UamsLoginSPResponse)
       */
      public UamsLoginInputData collectLoginData(UamsLoginSPResponse response) throws UamsOperationException {
         // Returning null makes any request for more input end the login with ctxREJECT.
         return null;
      }

      /* (non-Javadoc)
       * @see mellano.uams.login.interactive.InteractiveDataCollector#collectLoginData(mellano.uams.login.UamsLoginContext)
       */
      public UamsLoginInputData collectLoginData(UamsLoginContext context) throws UamsOperationException {
         return collectLoginData();
      }


      public void sendErrorMessage(String errorMsg) throws UamsOperationException {
         // Errors go to standard error, whereas the prompt collector writes to standard output.
         System.err.println(errorMsg);
      }
   }
}
