/*
 * Implements the UAMS manager on top of Jolt remote services, supporting only user lookup with
 * password verification and password change; the other user and role operations throw
 * UamsOperationException. Construction resolves the ticket helper, the credential factory, the
 * field prefix and the configurable service names. openUamsSession and closeUamsSession keep a
 * reference count that holds the shared Jolt pool, and getUser and setUser borrow sessions from
 * that pool, so a session must be open before either is called. getUser either builds a user
 * directly from a ticket's role, or calls the system-date, encrypted-password and verify-user
 * services in turn and maps the verify reply into flags, roles, credentials and properties.
 */
package mellano.uamsimpl.server.sum.storage.sec21;

import mellano.uams.UamsCredential;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsManager;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsProperties;
import mellano.uams.UamsRole;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsUserImpl;
import mellano.uams.UamsVerificationException;
import mellano.uamsimpl.server.sum.storage.SumAccessInfo;
import mellano.uamsimpl.server.sum.storage.UamsUserUpdateFactory;
import mellano.uamsimpl.server.sum.storage.ticket.SumTicketHelper;
import mellano.uamsimpl.server.sum.storage.ticket.SumTicketHelperImpl;
import mellano.uamsimpl.shared.utils.JoltConnectionPool;

import bea.jolt.JoltRemoteService;
import bea.jolt.JoltSession;

import java.security.Principal;
import java.util.Hashtable;

public class SumManagerImpl implements UamsManager {
    /**
     * Sent as the TRANSACTION_MODE field on every remote call made by this class.
     */
    protected final byte transactionMode = 'O';
    /**
     * Sent as the OPERATOR_ID field on every remote call made by this class.
     */
    protected final int operatorId = 8267;
    protected final String applicationId = "UAMS";
    /**
     * Property keys read in init() that override the four service names below.
     */
    public static final String PN_VERUSER_SERVICE_NAME =
        "sum.manager.service.veruser.name";
    public static final String PN_GTSYSDT_SERVICE_NAME =
        "sum.manager.service.gtsystdt.name";
    public static final String PN_GTENCPWD_SERVICE_NAME =
        "sum.manager.service.gtencpwd.name";
    public static final String PN_CHGPASS_SERVICE_NAME =
        "sum.manager.service.chgpass.name";

    /**
     * Defaults for the service names; init() replaces each one with the configured property value,
     * using the same text as its fallback.
     */
    protected String gnGtSystDtName = "gnGtSystDt00";
    protected String gnVerUserName = "gnVerUser00";
    protected String gnGtEncPwdName = "gnGtEncPwd00";
    protected String gnChgPassName = "gnChgPass00";

    /**
     * Key under which getUser stores the per-environment table in the user's properties when no
     * profile id matched.
     */
    public static final String ENV_TABLE_KEY = "env_pairs";

    /**
     * Shared pool, set by the first openUamsSession and cleared by the last closeUamsSession;
     * getUser and setUser dereference it without a null check.
     */
    protected JoltConnectionPool jPoolSec;
    /**
     * Number of open sessions, read and changed only inside synchronized(this) blocks, apart from
     * the trace calls.
     */
    protected long m_refcount = 0;

    protected SumTicketHelper    m_ticketHelper = null;
    /**
     * Passed as the first argument to every ticket helper call.
     */
    protected Object             m_secret = null;
    protected SumCredentialFactory  m_credFactory = null;
    /**
     * Prepended to every request and reply field name except ERR_COUNTER.
     */
    protected String              prefix = "";
    
    /**
     *  Constructor for the Sec21 UAMSManager implementation object.
     *  Initializes the ticket helper, the credential factory and the
     *  Tuxedo service names. In case of fails throws fatal error.
     */
    public SumManagerImpl() {
        init();
    }
    
    /**
     * Any failure here is thrown as an Error rather than a UamsException, so a manager without a
     * ticket helper or credential factory can never be constructed.
     */
    protected void init() {
        try {
            m_ticketHelper = SumTicketHelperImpl.getInstance();
        } catch (Exception e) {
            throw new Error("SumManagerImpl fatal error: invalid SUM ticket helper.");
        }
        if (m_ticketHelper == null) {
            throw new Error("SumManagerImpl fatal error: could not initilaize ticket helper.");
        }
        try {
            m_credFactory = SumCredFactoryCreator.getSumCredentialFactory();
        } catch (UamsException e) {
            throw new Error("SumManagerImpl fatal error: " + e.getMessage());
        }
        prefix = SumAccessInfo.getFieldPrefix();
        gnGtSystDtName = UamsSystem.getProperty(PN_GTSYSDT_SERVICE_NAME, "gnGtSystDt00");
        gnVerUserName  = UamsSystem.getProperty(PN_VERUSER_SERVICE_NAME, "gnVerUser00");
        gnGtEncPwdName = UamsSystem.getProperty(PN_GTENCPWD_SERVICE_NAME, "gnGtEncPwd00");
        gnChgPassName  = UamsSystem.getProperty(PN_CHGPASS_SERVICE_NAME, "gnChgPass00");
    }

    public Object openUamsSession(Principal principal) throws UamsException {
        TRACE("openUamsSession", new Long(m_refcount));
        synchronized (this) {
            // Only the first opener fetches the pool; later opens just raise the count. The method
            // always returns null as the session handle.
            if (m_refcount++ == 0) {
                jPoolSec = SumAccessInfo.getJoltPool();
            }
        }
        return null;
    }

    public void closeUamsSession(Object session) throws UamsException {
        TRACE("closeUamsSession", new Long(m_refcount));
        synchronized (this) {
            // The count never drops below zero, so surplus closes are ignored; the pool reference
            // is dropped when the last session closes.
            if (m_refcount > 0 && --m_refcount == 0) {
                jPoolSec = null;
            }
        }
    }

    public void addUser(Object session, UamsUser user) throws UamsException {
        throw new UamsOperationException(
            "SumManagerImpl error: there are no Tuxedo services to support addUser method.");
    }

    public void removeUser(Object session, String name) throws UamsException {
        throw new UamsOperationException(
            "SumManagerImpl error: there are no Tuxedo services to support removeUser method.");
    }

    public void removeUser(Object session, Principal principal)
        throws UamsException {
        removeUser(session, principal.getName());
    }

    public UamsUser getUser(Object session, Principal principal)
        throws UamsException {
        return getUser(session, principal.getName());
    }

    /**
     * A ticket is decoded locally first; if it carries a non-blank role, the user is returned
     * without any remote call. Otherwise three services are called on one borrowed Jolt session,
     * and the verify reply decides the outcome.
     */
    public UamsUser getUser(Object session, String user)
        throws UamsNotFoundException, UamsException {
        TRACE("GetUser", user);
        String principalName;
        String uid;
        String environment = null;
        String password = null;
        String role = null;
    
        boolean isTicket = m_ticketHelper.isTicket(m_secret, user);
        // A string the helper recognises as a ticket but rejects as invalid is reported as not
        // found rather than being treated as a plain user name.
        if (isTicket && !m_ticketHelper.isValid(m_secret, user)) {
            throw new UamsNotFoundException("Illegal ticket.");
        }
        principalName = isTicket ? m_ticketHelper.getPrincipalName(m_secret, user) : user;
        uid = principalName;
        // The remote user id is whatever follows the last slash, e.g. "env/12345" gives uid
        // "12345"; a name without a slash is used whole.
        int lastSlashIndex = uid.lastIndexOf('/');
        if (lastSlashIndex != -1) {
            uid = uid.substring(lastSlashIndex+1, uid.length());
        }
        if (isTicket) {
            environment = m_ticketHelper.getEnvironment(m_secret, user);
            password = m_ticketHelper.getCredentialString(m_secret, user);
    
            role = m_ticketHelper.getRole(m_secret, user);
        }
        UamsUser uamsUser = null;
        // Ticket shortcut: when the role is blank or there is no ticket, control falls through to
        // remote verification.
        if (role != null && !role.trim().equals("")) {
            uamsUser = new UamsUserImpl(principalName);
            ((UamsUserImpl)uamsUser).addRole(role.trim());
            if (password != null && !password.trim().equals("")) {
                uamsUser.setCredentials(m_credFactory.getInstance(password, false));
            } else {
                uamsUser.setCredentials(new UamsPasswordCredential("password"));
            }
            return uamsUser;
        }
        JoltRemoteService encpwdService = null;
        JoltRemoteService verUserService = null;
 
        // An environment from the ticket takes precedence; otherwise it is looked up from the
        // original user string, which may itself be a ticket.
        if(environment == null || environment.equals("")) {
    	    environment = SumAccessInfo.getEnvironment(user);
        }  
        JoltRemoteService gtSysDtService = null;
        boolean releaseError = false;
        JoltSession joltSession = null;
        try {
            // Once a session is obtained, releaseError is true and stays true unless the steps
            // below succeed, which determines the flag handed to releaseResource in the finally
            // block.
            joltSession = (JoltSession)jPoolSec.getIndividualResource();
            releaseError = true;
        } catch(Exception e) {
            throw new UamsOperationException("SunManagerImpl error: failed to get Jolt session: " + e.getMessage());
        }
        String systemDate;
        try {
            try {
                gtSysDtService=new JoltRemoteService(gnGtSystDtName, joltSession);
                verUserService=new JoltRemoteService(gnVerUserName, joltSession);
                // The encrypted-password service is needed only when no password came from a
                // ticket; the same test guards its use further down.
                if(password == null  ||  password.equals("")) {
                    encpwdService=new JoltRemoteService(gnGtEncPwdName, joltSession);
                }
            } catch(Exception e) {
                throw new UamsOperationException("SumManagerImpl error: security environment service(s) not avaliable");
            }
            try {
                try {
                        // A NoSuchFieldError from adding the two header fields is ignored, so the
                        // date call is still made without them.
                        gtSysDtService.addInt(prefix + "OPERATOR_ID", operatorId);
                        gtSysDtService.addByte(prefix + "TRANSACTION_MODE", transactionMode);
                } catch (NoSuchFieldError e) {
                }
                gtSysDtService.call(null);
            } catch (Exception e) {
                throw new UamsOperationException("SunManagerImpl error: Tuxedo service gnGtSystDt failed");
            }
            // Runs outside the call's try block, so a service-reported error surfaces with
            // checkError's own message.
            checkError(gtSysDtService);
    
            // The system date defaults to an empty string and is passed to the verify service as
            // RUN_DATE.
            systemDate = gtSysDtService.getStringDef(prefix + "SYSTEM_DATE",""); 
    
            if(password == null  ||  password.equals("")) {
                try {
                    encpwdService.addInt(prefix + "OPERATOR_ID", operatorId);
                    encpwdService.addByte(prefix + "TRANSACTION_MODE",transactionMode);
                    // USEID decides how the user is identified: when it equals 89 the uid must
                    // parse as an integer and is sent as USERID, otherwise the uid is sent as
                    // USER_SHORT_NAME text.
                    encpwdService.addByte(prefix + "USEID", SumAccessInfo.getUseId());
                    if(SumAccessInfo.getUseId()==89) {
                        encpwdService.addInt(prefix + "USERID", Integer.parseInt(uid));
                    } else {
                        encpwdService.addString(prefix + "USER_SHORT_NAME", uid);
                    }
                    encpwdService.call(null);
                } catch(NumberFormatException e) {
                    releaseError = false;
                    throw new UamsOperationException("SunManagerImpl error: String "+uid+" is invalid user id");
                } catch (Exception e) {
                        throw new UamsOperationException("SunManagerImpl error: Tuxedo service gnGtEncPwd failed");
                }
                // If the encrypted-password service reports an error, verification goes ahead with
                // an empty password instead of failing here.
                try {
                    checkError(encpwdService);
                    password = encpwdService.getStringDef(prefix + "USER_PASSWORD","");
                } catch (UamsException e) {
                    password = "";
                }
            }
            try {
                verUserService.addInt(prefix + "OPERATOR_ID",  operatorId);
                verUserService.addByte(prefix + "TRANSACTION_MODE",transactionMode);
                verUserService.addString(prefix + "RUN_DATE",     systemDate);
                verUserService.addByte(prefix + "USEID",    SumAccessInfo.getUseId());
                verUserService.addString(prefix + "USERPASSWORD",  password);
                if(SumAccessInfo.getUseId()==89) {
                    verUserService.addInt(prefix + "USERID", Integer.parseInt(uid));
                } else {
                    verUserService.addString(prefix + "USER_SHORT_NAME", uid);
                }
                verUserService.call(null);
            } catch(NumberFormatException e) {
                releaseError = false;
                throw new UamsOperationException("SunManagerImpl error: String "+uid+" is invalid user id");
            } catch (Exception e) {
                throw new UamsOperationException("SunManagerImpl error: Tuxedo service gnVerUser failed");
            }
            // Reached only when the verify call returned without throwing; a service-level error
            // from checkError on the next line still propagates after the release.
            releaseError = false;
            checkError(verUserService);
        } finally {
            // The session is returned to the pool on every path; the verify reply fields used
            // below are read from the service object after this release.
            jPoolSec.releaseResource(joltSession, releaseError);
        }

        // A missing indicator defaults to a blank, which counts as not 'N' in the flag tests
        // below.
        byte userStat = verUserService.getByteDef(prefix + "USERVALIDIND",(byte)' '); 
        byte passStat = verUserService.getByteDef(prefix + "PASSVALIDIND",(byte)' ');
        byte expiStat = verUserService.getByteDef(prefix + "PASSEXPIREIND",(byte)' ');
        byte lockStat = verUserService.getByteDef(prefix + "LOCKIND", (byte)' ');
    
        // Both indicators must be exactly 'Y'; any other combination, including defaults, is
        // reported as a wrong user or password.
        if(userStat == 'Y' && passStat == 'Y') {
            // Flag bits are combined from the indicators, e.g. expiry 'Y' and lock 'N' give 32 |
            // 0x200 = 544, and blank defaults for both give 32 | 0x200 | 2 = 546.
            long uamsStat = 32L;
            if(expiStat != 'N') 
                uamsStat |= 0x200L;
            if(lockStat != 'N') 
                uamsStat |= 2L;
    
            String market_code = "";
            String profile_id = "";
            if(environment != null && !environment.equals("")) {
                // The environment code selects one occurrence of the environment array, and that
                // occurrence's market code and profile id are used.
                int envInd = checkEnv(environment, verUserService);
                if(envInd != -1) {   
                    market_code = verUserService.getStringItemDef(prefix + "ENV_MARKET_CODE", envInd, "");
                    profile_id = verUserService.getStringItemDef(prefix + "PROFILE_ID", envInd, "");
                }
            }
    
            String userFullName = verUserService.getStringDef(prefix + "USERFULLNAME", "");
            uamsUser = new UamsUserImpl(principalName);
            ((UamsUserImpl)uamsUser).setFlags(uamsStat);
    
            Hashtable envTable = null;
            // With a matched profile id it becomes the user's single role; otherwise every
            // environment occurrence is copied into a table instead.
            if(profile_id != null && !profile_id.equals("")) {   
                ((UamsUserImpl)uamsUser).addRole(profile_id);
            } else {
                envTable = new Hashtable();
                String envName="";
                int counter = verUserService.getOccurrenceCount(prefix + "ENVARRAYENV_CODE");
                for(int i=0; i < counter; i++) {      
                    String prof_data[] = new String[3];
                    envName = verUserService.getStringItemDef(prefix + "ENVARRAYENV_CODE",i,"");
                    prof_data[0] = verUserService.getStringItemDef(prefix + "ENV_DESCRIPTION", i,"");
                    prof_data[1] = verUserService.getStringItemDef(prefix + "PROFILE_ID", i,"");
                    prof_data[2] = verUserService.getStringItemDef(prefix + "ENV_WSNADDR", i,"");
                    // Each entry maps an environment code to [description, profile id, WSNADDR]; a
                    // repeated code overwrites the earlier entry.
                    envTable.put(envName, prof_data);
                }
            }
            // The expiry argument is true only for an exact 'Y', while the flag bit above is also
            // set for blank, e.g. a blank expiry indicator sets 0x200 but passes false here.
            uamsUser.setCredentials(m_credFactory.getInstance(password, expiStat == 'Y'));
            UamsProperties attrs = new UamsProperties();
    	    attrs.put(prefix + "USERFULLNAME",  (Object)userFullName);
            attrs.put(prefix + "ENV_MARKET_CODE",  (Object)market_code);
            // The environment is stored as a property only when non-null; the market code is
            // always stored, possibly empty.
            if (environment != null)
              attrs.put("environment",(Object)environment);
               
            if(envTable != null)
                attrs.put(ENV_TABLE_KEY, (Object)envTable);
    
            uamsUser.setProperties(attrs);
    
            // Receives the same verify service object so it can read further reply fields after
            // the session has been released.
            UamsUserUpdateFactory.updateUser(uamsUser, systemDate, environment, verUserService);
        } else { 
            // Only the failed user or password indicators reach this point; service and
            // communication errors have already been thrown above.
            throw new UamsNotFoundException("Wrong user/password.");
        }
        return uamsUser;
    }

    /**
     * Linear search of the environment array; returns the first index whose code equals env, or -1
     * when none matches or the array is empty.
     */
    protected int checkEnv(String env, JoltRemoteService vUService)
        throws UamsException {
        int counter =
            vUService.getOccurrenceCount(prefix + "ENVARRAYENV_CODE");
        int i = 0;
        for(i=0; i < counter && !env.equals(vUService.getStringItemDef(prefix + "ENVARRAYENV_CODE",i,"")); i++);
        if(i >= counter)
            return -1;
        else
            return i;
    }
    /**
     * Only a password change is supported: credentials that are still factory instances, as
     * produced by getUser, mean nothing changed, and the call returns without contacting the
     * service.
     */
    public void setUser(Object session, UamsUser user)
        throws UamsVerificationException, UamsException {
        TRACE("setUser", user);

        UamsCredential credentials = user.getCredentials();
        if (m_credFactory.isInstanceOf(credentials)) {
            // do not change password for this user because credentials have not been changed.
            return;
        }
        String credentialString = m_credFactory.getCredentialString(credentials);
        // A null credential string means the factory could not turn this credential type into
        // text, so no call is made.
        if (credentialString == null) {
            throw new UamsVerificationException("SumManagerImpl error: illegal credential type for setUser() method.");
        }
        
        JoltRemoteService chgPassService=null;
        boolean releaseError = false;
        JoltSession joltSession = null;
        try {
            joltSession = (JoltSession)jPoolSec.getIndividualResource();
            releaseError = true;
        } catch(Exception e) {
            throw new UamsOperationException("SunManagerImpl error: failed to get Jolt session: " + e.getMessage());
        }
        try {
            chgPassService=new JoltRemoteService(gnChgPassName, joltSession);
        } catch(Exception e) {
            throw new UamsOperationException("SunManagerImpl error: security environment service gnChgPass not avaliable");
        }
        try {
            chgPassService.addInt(prefix + "OPERATOR_ID",operatorId);
            chgPassService.addByte(prefix + "TRANSACTION_MODE", transactionMode);
            chgPassService.addByte(prefix + "USEID",  SumAccessInfo.getUseId());
            chgPassService.addString(prefix + "USERPASSWORD", credentialString);
            String uid = user.getName();
            // Adding one to lastIndexOf handles a name without a slash, since -1 + 1 = 0 keeps the
            // whole name.
            uid = uid.substring(uid.lastIndexOf('/') + 1);
            if(SumAccessInfo.getUseId()==89) {
                chgPassService.addInt(prefix + "USERID", Integer.parseInt(uid));
            } else {
                chgPassService.addString(prefix + "USER_SHORT_NAME", uid);
            }
            chgPassService.call(null);       
            // Cleared only after the call returns; any failure above, including a non-numeric uid
            // when USEID is 89, leaves it true for the release below.
            releaseError = false;
        } catch (Exception e) {
            throw new UamsOperationException("SunManagerImpl error: Tuxedo service gnChgPass failed");
        } finally {
            jPoolSec.releaseResource(joltSession, releaseError);
        }
        checkError(chgPassService);
        // A missing indicator defaults to 'Y', so a reply without PASSEXSTIND is treated as reuse
        // of an earlier password and rejected.
        if(chgPassService.getByteDef(prefix + "PASSEXSTIND", (byte)'Y') == 'Y')
            throw new UamsVerificationException("SumManagerImpl error: new credentials for user "+user.getName()+" were in use before.");
    }

    public UamsEnumeration getUsers(Object session, String name, long status)
        throws UamsException {
        throw new UamsOperationException("SumManagerImpl error: there are no Tuxedo services to support getUsers method");
    }

    public void addRole(Object session, UamsRole role) throws UamsException {
        throw new UamsOperationException("SumManagerImpl error: there are no Tuxedo services to support addRole method");
    }

    public void removeRole(Object session, Principal principal)
        throws UamsException {
        removeRole(session, principal.getName());
    }

    public void removeRole(Object session, String name) throws UamsException {
        throw new UamsOperationException("SumManagerImpl error: there are no Tuxedo services to support removeRole method");
    }

    public UamsRole getRole(Object session, Principal principal)
        throws UamsException {
        return getRole(session, principal.getName());
    }

    public UamsRole getRole(Object session, String name) throws UamsException {
        throw new UamsOperationException("SumManagerImpl error: there are no Tuxedo services to support getRole method");
    }

    public void setRole(Object session, UamsRole role) throws UamsException {
        throw new UamsOperationException("SumManagerImpl error: there are no Tuxedo services to support setRole method");
    }

    public UamsEnumeration getRoles(Object session, String name, long status)
        throws UamsException {
        throw new UamsOperationException("SumManagerImpl error: there are no Tuxedo services to support getRoles method");
    }

    /**
     * Reads the unprefixed ERR_COUNTER field, so a reply that omits it counts as success; any
     * positive count raises an exception naming the service.
     */
    private void checkError(JoltRemoteService srv) throws UamsException {
        if (srv.getIntDef("ERR_COUNTER", 0) > 0) {
            throw new UamsOperationException("SumManagerImpl: unexpected error executing "+srv.getName()+" service.");
        }
    }

    /**
     * Called with the method name and its argument or the current reference count; the body is
     * empty, so tracing has no effect.
     */
    protected void TRACE(String msg, Object obj) {

    }
}
