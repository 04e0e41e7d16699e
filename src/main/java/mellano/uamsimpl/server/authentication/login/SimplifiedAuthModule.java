/*
 * Authenticates a user id and credential against user objects held by storage services. init
 * resolves a read manager and a write manager, with the write manager falling back to the read
 * one. It also loads an optional event bundle and reads the reject delay, readonly switch and
 * inactivity timeout. For each call, the inner SimplifiedAuth picks managers, loads the user,
 * checks impersonation or credentials, and evaluates the account flags. Unless readonly or
 * impersonating, it records the failed or successful login on the user and returns an AuthContext
 * whose status and user flags describe the outcome. Managers for explicit targets are cached per
 * SimplifiedAuth instance.
 */
package mellano.uamsimpl.server.authentication.login;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsOptimisticLockException;
import mellano.uams.UamsService;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;
import mellano.uams.auth.UamsAuthenticationContext;
import mellano.uams.auth.UamsAuthenticationService;
import mellano.uams.auth.UamsTicketCredential;
import mellano.uams.log.UamsLogEventBundle;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.shared.log.UamsEvents;
import mellano.uamsimpl.shared.login.AuthContext;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import java.util.Hashtable;

public class SimplifiedAuthModule extends UamsAbstractModule {
	public static final String USERS_MANAGER_READ = "users.manager.read";
	public static final String USERS_MANAGER_WRITE = "users.manager.write";
	public static final String PN_READONLY = "readonly";
	public static final String PN_REJECT_DELAY = "rejectDelay";
	protected boolean DEFAULT_READONLY = false;
	/**
	 * Given in seconds; init multiplies it by 1000, so the default sleep is 1000 ms.
	 */
	protected int DEFAULT_REJECT_DELAY = 1;//(sec)
	public static final String PN_INACTIVE_TIMEOUT = "inactive.timeout";
	protected int DEFAULT_INACTIVE_TIMEOUT = 0; // in days, 0 - disabled
	/**
	 * Stays -1 until init; only a positive value enables the inactivity expiry.
	 */
	protected int inactiveTimeOut = -1;
	public static final String PN_EVENT_BUNDLE	= "event.bundle";

	protected UamsConfigProperties moduleProps = null;
	protected UamsModuleManagmentContext moduleCtx = null;
	protected UamsObjectManager defaultReadManager;
	protected UamsObjectManager defaultWriteManager;

	protected boolean readOnly;
	protected int     rejectDelay;
	/**
	 * Passed as the first argument to every storage call and to UamsSystem.getService.
	 */
	protected Object  m_secret;
	/**
	 * Built during construction, before init, so SimplifiedAuth reads module fields such as
	 * rejectDelay and readOnly only at call time.
	 */
	protected UamsService service = createService();

	public SimplifiedAuthModule() {
	}

   	//	Methods of UamsModule:
	public UamsModuleDescriptor introduce() {
		return null;
	}
	
	/**
	 * properties:
	 *  users.manager.read=storage.service.name
	 *  users.manager.write=storage.service.name
	 *  readonly=true|false
	 *  rejectDelay=int
	 *  inactive.timeout=int
	 */
	public void init(UamsModuleManagmentContext moduleCtx,
                     UamsConfigProperties moduleProps) throws UamsOperationException {
		this.moduleCtx = moduleCtx;
		this.moduleProps = moduleProps;
        String serviceName = moduleProps.getString(USERS_MANAGER_READ, null);
        if (null == serviceName) throw new UamsConfigurationException(
        "not configured: "+USERS_MANAGER_READ);
        defaultReadManager = (UamsObjectManager) moduleCtx.lookup(serviceName);
        if (null == defaultReadManager) throw new UamsOperationException(
        "Default reading users manager service not found: "+serviceName);
        serviceName = moduleProps.getString(USERS_MANAGER_WRITE, null);
        if (null != serviceName) {
            defaultWriteManager = (UamsObjectManager) moduleCtx.lookup(serviceName);
            if (null == defaultWriteManager) throw new UamsOperationException(
            "Writing users manager service not found: "+serviceName);
        }
        else defaultWriteManager = defaultReadManager;
		serviceName = moduleProps.getString(PN_EVENT_BUNDLE, null);
		if (null != serviceName) {
            try {
                // The bundle is cast to UamsEvents; any failure is printed and aborts init with
                // UamsOperationException.
                logEvents = (UamsEvents) UamsLogEventBundle.getBundle(serviceName);
            }
            catch (Exception ex) {
                String msg = UamsException.getNestedMessage("failed: ", ex);
                System.out.println(msg);
       			throw new UamsOperationException(msg);
            }
		}
        // For example, rejectDelay=3 makes each rejected attempt sleep 3000 ms.
        rejectDelay  = 1000*moduleProps.getInt(PN_REJECT_DELAY, DEFAULT_REJECT_DELAY);
        readOnly     = moduleProps.getBoolean(PN_READONLY, DEFAULT_READONLY);
		inactiveTimeOut= moduleProps.getInt(PN_INACTIVE_TIMEOUT, DEFAULT_INACTIVE_TIMEOUT);
	}
	public void terminate() throws UamsOperationException {
		service            = null;
		// After terminate, getService returns null.
		defaultReadManager = null;
	}
	public UamsService getService () {
		return service;
	}
	protected UamsService createService() {
		return new SimplifiedAuth();
	}

	protected UamsEvents logEvents = null;

	protected class SimplifiedAuth implements UamsAuthenticationService {
		/**
		 * Maps a target service name to its object manager; a failed lookup is not stored, so the
		 * next call with that target retries it.
		 */
		protected Hashtable knownManagers = new Hashtable();
        SimplifiedAuth(){
        }
        
		protected class CheckFlagsRes {
			protected int status;
			protected long userStatus;
		}

		public UamsAuthenticationContext authenticate(UamsAuthenticationContext context,
                                                      String uid,
		                                              UamsCredential credential, String target,
		                                              long req_flags, long lockTime, Object extra) {

			UamsUser user             = null;
			UamsObjectManager readObjectManager;
			UamsObjectManager writeObjectManager;
			boolean success           = false;
			String  e_l_t             = null; // exception or log text.
			// Bit 4 of req_flags requests impersonation, and bit 1 requests a credential change,
			// which is ignored while impersonating.
			boolean impersonating     = (req_flags & 4L) != 0L;
			UamsCredential new_credential= null;
// NOTE!!!   new credential data will only be passed in extra,
//		otherwise - featured request will fail.
			if ((req_flags & 1L) != 0L && !impersonating) {
				// Detect new credential
				if (extra instanceof UamsCredential) new_credential = (UamsCredential)extra;
				if (extra instanceof Hashtable)      new_credential =
                           (UamsCredential)((Hashtable)extra).get("new_credential");
				// When a change is requested, the new credential must arrive in extra, either
				// directly or under "new_credential"; without it the call returns VERIF_FAILED_CTX
				// before any user lookup.
				if (null == new_credential) return AuthContext.VERIF_FAILED_CTX;
			}
			if ( target != null){
                // An explicit target uses one manager for both reading and writing, and a target
                // whose service lookup throws is rejected outright.
                UamsObjectManager ret = (UamsObjectManager)knownManagers.get(target);
                if (null == ret) {
                    try {
                        writeObjectManager = readObjectManager = (UamsObjectManager)
                        UamsSystem.getService(m_secret, target);
                    }
                    catch (Exception ex) {
                        return AuthContext.REJECTED_CTX;
                    }
                    knownManagers.put(target,readObjectManager);
                }
                else {
                    writeObjectManager = readObjectManager = ret;                    	
                }
            }
            else {
                readObjectManager  = defaultReadManager;
                writeObjectManager = defaultWriteManager;                
            }

			try {
                user = (UamsUser)readObjectManager.getObject(m_secret,uid);
            }
            catch (UamsNotFoundException exx) {
                // An unknown user waits the same rejectDelay as a failed credential check before
                // REJECTED_CTX is returned.
                try {Thread.currentThread().sleep(rejectDelay);} catch (InterruptedException ex) {};
                return AuthContext.REJECTED_CTX;
            }
            catch (UamsException exx) {
                // Other storage errors return status 3 with the exception; non-Uams exceptions are
                // wrapped in UamsOperationException first.
                return new AuthContext(3, 0L, null, exx);
            }
            catch (Exception exx) {
                e_l_t = UamsException.getNestedMessage(
						" FAILED: ", exx);
                return new AuthContext(3, 0L, null,
                        new UamsOperationException(e_l_t));
            }
            // Impersonation needs a UamsTicketCredential and a true result from
            // checkImpersonationAccess, which returns false here, so in this class every
            // impersonation attempt is rejected.
            if (impersonating && (!(credential instanceof UamsTicketCredential) || !checkImpersonationAccess(user, ((UamsTicketCredential)credential).getTicket(), null, uid, credential, target, req_flags, lockTime, extra))) return AuthContext.REJECTED_CTX;
			// Impersonation skips the credential check entirely.
			success = impersonating || user.checkCredentials(credential);
			if (!success && logEvents!=null) {
				 try{
					String uamsID= "N/A";
					String authModID		= "UAMS";
					String roleName		= "N/A";
					String appID			= "N/A";
					String sourceIP 		= "UAMS";
					// appId comes from an extra Hashtable, defaulting to "N/A". A failure to
					// report the event is only printed and does not change the result.
					if (extra!=null && extra instanceof Hashtable) {
						appID 			= (String)((Hashtable)extra).get("appId");
						if (appID == null) appID = "N/A";
					}
					String	memberKey		= "N/A";
					long userStatus = user.flagsToLong();
					logEvents.reportLOGIN_FAILUREEvent(authModID, uamsID, sourceIP, roleName, memberKey, appID.trim(), userStatus, uid );
				 }
				 catch(Exception ex){
					 e_l_t = UamsException.getNestedMessage(
						 "<< UAMS >> Warning: failed to report reportLOGIN_FAILUREEvent event : ", ex);
					 System.out.println(e_l_t);
				 }
			}
			long fl = user.flagsToLong();
			boolean blockFlag= (fl & 2L) != 0L;
			boolean disabledFlag= (fl & 1L) != 0L;
			boolean forcedFlag= (fl & 4L) != 0L;
			boolean changePasswordFlag= (fl & (0x200L|0x800L)) != 0L;
			boolean lockOutFlag= (fl & 0x40L) != 0L;
			// inactivity is measured in days since the last successful login
			boolean expired = success && (1L & fl) == 0L && inactiveTimeOut > 0 &&
                              (fl & 0x20L) != 0L &&
                              (((System.currentTimeMillis()-user.getLoginDate(true))/(1000.0*3600*24)) > inactiveTimeOut);
			// expired requires success, bit 1 clear, a positive timeout, bit 0x20 set, and more
			// days since the last successful login than the timeout. For example, a timeout of 30
			// and a last login 31.5 days ago gives 31.5 > 30, so the call takes this rejection
			// branch.
			if (!success
					||blockFlag
					||expired
					||disabledFlag
					||lockOutFlag
					||forcedFlag
			) {
				// Failed attempts bump the bad-login count and call setLoginDate(false). An
				// expired account calls setFlags(1L) and rereads fl, and the result is saved
				// through the write manager.
				if (!readOnly && !impersonating) {
					if (!success) {
                        user.setLoginDate(false);
                        user.setBadLoginCount(user.getBadLoginCount()+1);
                    }
					if (expired) {
                        user.setFlags(1L);
						fl = user.flagsToLong();
					}
					try { writeObjectManager.setObject(m_secret,user); }
					catch (UamsOptimisticLockException exx) {
                        DebugLog.log(user.getName(), getClass().getName(), "authenticate():reject", "optimistic lock");
						// A concurrent update detected at save returns status 4 with the lock
						// exception.
						return new AuthContext(4, 0L, null, (Exception)exx);
					}
					catch (UamsException exx) {
						e_l_t = UamsException.getNestedMessage(
								"FAILED: ", exx);
						System.out.println(e_l_t);
						return new AuthContext(3, 0L, null, exx);
					}
					catch (Exception exx) {
						e_l_t = UamsException.getNestedMessage(
								"FAILED: ", exx);
						System.out.println(e_l_t);
						return new AuthContext(3, 0L, null,
								new UamsOperationException(e_l_t));
					}
				}
				
				// Rejections return status 4. The user status is 2 when blocked, the full flags
				// when the credential matched but another condition applied, and 0 on a credential
				// mismatch. For example, success with only the forced bit gives fl=4 and user
				// status 4.
				AuthContext ret = new AuthContext(4,
						blockFlag
							? 2L
							: success
								? fl
								: 0L, null, null);
				if (!success) {try {Thread.currentThread().sleep(rejectDelay);} catch (InterruptedException ex) {};}
				return ret;
			}
			// Either change-password bit, 0x200 or 0x800, without a new credential yields status 2
			// with the flags, and nothing is saved.
			if (changePasswordFlag
			&& null == new_credential) return new AuthContext(2,
					fl, null, null);
			// Readonly mode and impersonation return success without updating the stored user.
			if (readOnly || impersonating) return new AuthContext(1,
					fl, null, null);

			// A successful login resets the bad count and marks the account active. A supplied new
			// credential replaces the old one and clears bit 2048 (0x800), one of the
			// change-password bits.
			user.setLoginDate(true);
			user.setBadLoginCount(0);
			user.setFlags(UamsUser.ACCOUNT_ACTIVE);
			if (null != new_credential) {
				user.setCredentials(new_credential);
				user.clearFlags(2048L);
			}
			try { writeObjectManager.setObject(m_secret,user); }
			catch (UamsOptimisticLockException exx) {
                DebugLog.log(user.getName(), getClass().getName(), "authenticate():complete", "optimistic lock");
				return new AuthContext(
                4,
                0L, null, (Exception)exx); }
			catch (UamsVerificationException exx) {
				// A UamsVerificationException raised while saving is reported as VERIF_FAILED_CTX
				// rather than as an operation error.
				return AuthContext.VERIF_FAILED_CTX; }
			catch (UamsException exx) {
				e_l_t = UamsException.getNestedMessage(
						"FAILED: ", exx);
				System.out.println(e_l_t);
				return new AuthContext(3, 0L, null, exx);
			}
			catch (Exception exx) {
				e_l_t = UamsException.getNestedMessage(
						"FAILED: ", exx);
				System.out.println(e_l_t);
				return new AuthContext(3, 0L, null,
						new UamsOperationException(e_l_t));
			}
			// The flags are reread after the save so that the returned user status reflects the
			// updates above.
			fl = user.flagsToLong();
			return new AuthContext(1, fl, null, null);
		}


		protected boolean checkImpersonationAccess(UamsUser user, String ticket, UamsAuthenticationContext context, String uid,
                                                   UamsCredential credential, String target,
                                                   long req_flags, long lockTime, Object extra){
			return false; // override for impersonation support
		}

		protected boolean checkUser(UamsUser user) { // override for additional restrictions
			return true;
		}
	}

}
