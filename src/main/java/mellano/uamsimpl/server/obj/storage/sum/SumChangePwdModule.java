package mellano.uamsimpl.server.obj.storage.sum;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.UamsVerificationException;
import mellano.uams.cred.UamsPasswordCredentialService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.utils.JoltConnectionPool;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import bea.jolt.JoltRemoteService;
import bea.jolt.JoltSession;

/**
 * Password credential module backed by SUM.
 * The service object of this module verifies the user and the old password
 * in SUM and then sets the new password in SUM through Tuxedo services.
 * Only changing an existing password is supported.
 */

public class SumChangePwdModule extends UamsAbstractModule {

   // Tuxedo service names
   protected String gnGtSystDtName = null;
   protected String gnVerUserName = null;
   protected String gnChgPassName = null;

   // String fields prefix
   protected String prefix = "";

   // Addition calling parameters
   protected byte   transactionMode;   // =0x4f
   protected int    operatorId;        // =8267

   protected String applicationId;

   // Flag indicates that UserId was selected by user
   protected Byte useId = null;

    /**
    * A pool of pre-established Jolt Sessions for Security
    */
   protected JoltConnectionPool jPoolSec;



  /**
   * initialize module with field values read from configuration
   * parameters.
   */
  public void init( UamsModuleManagmentContext context,
                    UamsConfigProperties properties )
        throws UamsOperationException
  {

      prefix = properties.getString("fieldprefix","");
      // Byte.parseByte accepts only -128 to 127, and the default "79" gives 79, which is 0x4f. Any
      // other text throws NumberFormatException instead of a UamsOperationException.
      transactionMode = Byte.parseByte( properties.getString("transactionMode", "79") );
      // UAMS shell user operator id
      operatorId = properties.getInt( "operatorid", 8267 );

      applicationId=properties.getString("appid","UAMS");

      // Tuxedo service names
      gnGtSystDtName = properties.getString("gtsystdt.servicename", "seGtSystDt00");
      if (gnGtSystDtName == null)
         throw new UamsOperationException("GtSystDtName Tuxedo Service Name not defined");

      gnVerUserName = properties.getString("veruser.servicename", "seVerUser00");
      if (gnVerUserName == null)
         throw new UamsOperationException("VerUserName Tuxedo Service Name not defined");

      gnChgPassName = properties.getString("chgpass.servicename", "seChgPass00");
      if (gnChgPassName == null)
         throw new UamsOperationException("ChgPassName Tuxedo Service Name not defined");

      // The pool is looked up by the name in jolt.pool.service. init stops with
      // UamsConfigurationException if that lookup returns null.
      String cName= properties.getString("jolt.pool.service", null);
      jPoolSec= (JoltConnectionPool) context.lookup(cName);
      if(jPoolSec== null) {
          throw new UamsConfigurationException ("Failed to intialialize JOLT pool object");
      }

      // useId belongs to this instance and is set by its own init. It decides below whether the
      // user name goes out as a numeric USERID or as
      // USER_SHORT_NAME.
      if (properties.getBoolean("useid", false)) {
          useId = new Byte((byte)0x59);
      }
      else {
          useId = new Byte((byte)0x4e);
      }
  }

  /**
   * returns a meta-information describing this object
   * @return an object implementing <code>UamsModuleDescriptor</code> interface
   */
  public UamsModuleDescriptor introduce(){
      return null;
  }

  /**
   * marks an object as active.
   * @throws UamsOperationException
   */
  public void activate() throws UamsOperationException {
      super.activate();
  }

  /**
   * Marks an object as not active and drops the Jolt pool reference.
   * @throws UamsOperationException
   */
  public void terminate() throws UamsOperationException {
      jPoolSec = null;
  }

  /**
   * returns the password credential service of this module.
   */
  public UamsService getService() {
    // A new service object is returned on each call, and all of them read this module's fields.
    return new SumPasswordService();
  }








  protected class SumPasswordService implements UamsPasswordCredentialService{



	  /* (non-Javadoc)
	     * @see mellano.uams.UamsService#changeCredentials(java.lang.Object, java.lang.String, mellano.uams.UamsCredential, mellano.uams.UamsCredential)
	     */
	    public void changeCredentials(Object secret, String userName, UamsCredential oldValue,
	            UamsCredential newValue) throws UamsSecurityException, UamsNotFoundException,
	            UamsVerificationException, UamsOperationException {
	        // Both values must be password credentials. A null also fails instanceof, so a missing
	        // credential is rejected here with UamsVerificationException.
	        if( !(newValue instanceof UamsPasswordCredential)){
	            throw new UamsVerificationException ("Can not change password to not password credentials.");
	        }
	        if( !(oldValue instanceof UamsPasswordCredential)){
	            throw new UamsVerificationException ("Can not change password to not password credentials.");
	        }

	        String newPwd=((UamsPasswordCredential)newValue).getPassword();
	        String oldPwd=((UamsPasswordCredential)oldValue).getPassword();

	        changePassword(secret,userName,oldPwd, newPwd);

	    }

	  /* (non-Javadoc)
	   * @see mellano.uams.cred.UamsPasswordCredentialService#changePassword(java.lang.Object, java.lang.String, java.lang.String, java.lang.String)
	   */
	  public void changePassword(Object secret, String userName, String oldPwd, String newPwd)
	          throws UamsSecurityException, UamsNotFoundException, UamsVerificationException,
	          UamsOperationException {
	      // This is checked before any Jolt session is taken from the pool.
	      if( !isActive()){
	          throw new UamsNotActiveException();
	      }
	      JoltRemoteService secResp = null;

	      //try to get user credentials ,and fields USERVALIDIND and PASSVALIDIND
	      try {
	          secResp = getSumUser(oldPwd, userName);
	      } catch (UamsException e1) {
	          DebugLog.log(userName,e1);
	          throw new UamsOperationException(e1.getMessage());
	      }

	      // Checking user and password
	      byte userValid = secResp.getByteDef(prefix + "USERVALIDIND", (byte) 0x20);
	      // A reply without an indicator reads as 0x20, which differs from 0x59, so a missing
	      // field counts as not valid.
	      byte passValid = secResp.getByteDef(prefix + "PASSVALIDIND", (byte) 0x20);

	      // The user is checked before the password, so an unknown user gives
	      // UamsNotFoundException even when the password indicator is also bad. setNewCred runs
	      // only after both checks pass.
	      if (userValid != (byte) 0x59)
	          throw new UamsNotFoundException("User is not valid");
	      if (passValid != (byte) 0x59)
	          throw new UamsVerificationException( "Not valid password");


	      try {
	          setNewCred(newPwd, userName);
	      } catch (UamsVerificationException ex) {
	          throw ex;
	      } catch (UamsOperationException ex) {
	          throw ex;
	      }
	  }

	  /* (non-Javadoc)
	   * @see mellano.uams.cred.UamsPasswordCredentialService#validatePassword(java.lang.Object, java.lang.String, java.lang.String, java.lang.String)
	   */
	  public boolean validatePassword(Object secret, String userName, String oldPwd, String newPwd)
	          throws UamsSecurityException, UamsNotFoundException, UamsOperationException {
	      JoltRemoteService secResp = null;
	      try {
	          secResp = getSumUser(oldPwd, userName);
	      } catch (UamsException e1) {
	          DebugLog.log(userName,e1);
	          throw new UamsOperationException(e1.getMessage());
	      }
	      return secResp.getByteDef(prefix + "USERVALIDIND", (byte) 0x20) == (byte) 0x59
	          && secResp.getByteDef(prefix + "PASSVALIDIND", (byte) 0x20) == (byte) 0x59;
	  }

	  /* (non-Javadoc)
	   * @see mellano.uams.cred.UamsPasswordCredentialService#createPasswordCredential(java.lang.Object, java.lang.String)
	   */
	  public UamsCredential createPasswordCredential(Object secret, String password)
	          throws UamsSecurityException, UamsVerificationException, UamsOperationException {
	      return null;
	  }

	  /* (non-Javadoc)
	   * @see mellano.uams.cred.UamsPasswordCredentialService#createPasswordCredential(java.lang.Object, java.lang.String, long)
	   */
	  public UamsCredential createPasswordCredential(Object secret, String password, long expiration)
	          throws UamsSecurityException, UamsVerificationException, UamsOperationException {
	      return null;
	  }

	    /**
	     * get user info from SUM
	     * @param sumPwd
	     * @param sumUserName
	     * @throws UamsException
	     */
	     public JoltRemoteService  getSumUser(String sumPwd, String sumUserName)
	    		 throws UamsException {
	        // Calls the date service and then the verify service on one pooled session. It returns
	        // the verify service object so the caller can read its reply fields.
	        JoltSession js = null;
	        JoltRemoteService secResp = null;
	        // isError is passed to releaseResource and stays true only when creating or calling a
	        // service failed, meaning the session itself may be unusable.
	        boolean isError = true;
	        try {
	            js = (JoltSession)jPoolSec.getIndividualResource();
	            isError = true;
	        } catch(Exception e) {
	            throw new UamsException("SunManagerImpl error: failed to get Jolt session: " + e.getMessage());
	        }

	        try {
	            JoltRemoteService svcDate;
	            // Tuxedo service invocation
	            try {
	                // Service to calling date and time
	                svcDate = new JoltRemoteService(gnGtSystDtName, js);
	                // Service to verify user name and password
	                secResp = new JoltRemoteService(gnVerUserName, js);
	            } catch(Exception e) {
	                throw new UamsException("SumManagerImpl error: security environment service(s) not avaliable");
	            }

	            try {
	                // If OPERATOR_ID is not a known field, TRANSACTION_MODE is skipped too, but
	                // the call below is still made.
	                try{
	                	// Service gnGtSystDt request fields
		                svcDate.addInt(prefix + "OPERATOR_ID", operatorId);
		                svcDate.addByte(prefix + "TRANSACTION_MODE", transactionMode);
	                }
	                catch(NoSuchFieldError ex)
	                {
	                    // fields not defined in this SUM version, ignore
	                }

	                svcDate.call(null);
	                isError = false;
	            } catch(Exception e) {
	                throw new UamsException("SunManagerImpl error: Tuxedo service gnGtSystDt failed");
	            }
	            checkError(svcDate);

	            // The date from the first call is sent as RUN_DATE in the verify call, so the date
	            // service must run first. A missing SYSTEM_DATE sends an empty string.
	            String runDate = svcDate.getStringDef( prefix + "SYSTEM_DATE" , "");

	            try {
	            	// Service gnVerUser request fields
	                secResp.addInt (prefix + "OPERATOR_ID", operatorId);
	                secResp.addByte(prefix + "TRANSACTION_MODE", transactionMode);
	                secResp.addString(prefix + "RUN_DATE", runDate);
	                secResp.addByte(prefix + "USEID", useId.byteValue());

	                secResp.addString(prefix + "USERPASSWORD", sumPwd);

	                if(useId.byteValue() == (byte) 0x59) {
	                    // With useid set, the user name must parse as a decimal int. For example,
	                    // "1234" is sent as 1234, while "abc" ends in NumberFormatException.
	                    int lUserId = Integer.parseInt(sumUserName);
	                    secResp.addInt(prefix + "USERID", lUserId);
	                }
	                else {
	                    secResp.addString(prefix + "USER_SHORT_NAME", sumUserName);
	                }

	                secResp.call(null);
	            }
	            catch(NumberFormatException ex){
	                // A user name that does not parse is not a session fault, so the session goes
	                // back to the pool as healthy.
	                isError = false;
	                throw new UamsException( ex.getMessage() );
	            }
	            catch(Exception e) {
	                isError = true;
	                throw new UamsException("SunManagerImpl error: Tuxedo service gnVerUser failed");
	            }
	            isError = false;
	            checkError(secResp);
	        } finally {
	            // This runs on every exit once a session was obtained, so the session always
	            // returns to the pool.
	            jPoolSec.releaseResource( js,isError );
	        }

	        return secResp;
	    }

	     /**
	      * set new cred.
	      * @param sumPwd
	      * @param sumUserName
	      * @throws UamsVerificationException
	      * @throws UamsOperationException
	      */
	     public void setNewCred(String sumPwd, String sumUserName)
	    		 throws UamsVerificationException, UamsOperationException {
	         // setNewCred does not check the old password; changePassword does that before calling
	         // here.
	         JoltSession js = null;
	         JoltRemoteService secResp = null;
	         boolean isError = true;
	         try {
	             js = (JoltSession)jPoolSec.getIndividualResource();
	             isError = true;
	         } catch(Exception e) {
	             throw new UamsOperationException("SunManagerImpl error: failed to get Jolt session: " + e.getMessage());
	         }

	         try {
	             // Service to change user password
	             secResp = new JoltRemoteService(gnChgPassName, js);
	         } catch(Exception e) {
	             throw new UamsOperationException("SunManagerImpl error: security environment service gnChgPass not avaliable");
	         }

	         try {
	             secResp.addInt(prefix + "OPERATOR_ID", operatorId);
	             secResp.addByte(prefix + "TRANSACTION_MODE", transactionMode);
	             secResp.addByte(prefix + "USEID", useId.byteValue());
	             secResp.addString(prefix + "USERPASSWORD", sumPwd);

	             // The same rule as the verify call applies: with useid set, the user name must be
	             // a decimal int.
	             if(useId.byteValue() == (byte) 0x59) {
	                 int lUserId = Integer.parseInt(sumUserName);
	                 secResp.addInt(prefix + "USERID", lUserId);
	             }
	             else {
	                 secResp.addString(prefix + "USER_SHORT_NAME", sumUserName);
	             }

	             secResp.call(null);
	             isError = false;
	         } catch(Exception e) {
	             throw new UamsOperationException("SunManagerImpl error: Tuxedo service gnChgPass failed");
	         } finally {
	             // The session goes back to the pool here, before the reply fields below are read.
	             jPoolSec.releaseResource(js,isError);
	         }

	         try{
	             checkError(secResp);
	         }
	         catch(UamsOperationException ex){
	             throw ex;
	         }

	         // A missing PASSEXSTIND defaults to 0x59 and is treated as a reused password. The
	         // reply must carry another value for this method to return normally.
	         byte existed = secResp.getByteDef(prefix + "PASSEXSTIND", (byte) 0x59);
	         if (existed == (byte) 0x59)
	             throw new UamsVerificationException(
	                 "SumManagerImpl error: new credentials for user " +
	                 sumUserName + " were in use before.");
	     }


	    private void checkError(JoltRemoteService jo)
	    		throws UamsOperationException {
	            // ERR_COUNTER is read without the field prefix, unlike the request fields. Any
	            // value above 0 fails, and an absent field reads as 0.
	            int iError = jo.getIntDef("ERR_COUNTER", 0);
	            if( iError > 0)
	                throw new UamsOperationException(
	                        "SumManagerImpl: unexpected error executing " +
	                        jo.getName() + " service.");
	        }
  } //end of inner class SumPasswordService
} //end of class
