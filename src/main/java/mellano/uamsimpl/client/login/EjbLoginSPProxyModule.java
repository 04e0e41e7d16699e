/*
 * Forwards login, logout and ticket-validation requests to a remote EJB found through JNDI, and
 * maps the results and exceptions to UAMS login responses. init reads the provider URL, context
 * factory, JNDI name, profile handler classes and the profile-retrieval switch into module fields
 * and a JNDI environment table. createService then returns either the plain implementation or a
 * tracing subclass. Each remote call is wrapped in a PrivilegedAction and run under a shared
 * Subject through WebLogic's or WebSphere's runAs, picked by the configured factory class name.
 * The action returns either the result or the caught exception, and the caller turns that object
 * back into a typed exception. The bean stub, InitialContext and Subject are cached lazily in
 * module fields and cleared by terminate, so init must come before any service call.
 */
package mellano.uamsimpl.client.login;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsCredential;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsService;
import mellano.uams.cred.external.UamsTokenCredential;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSP;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.server.profile.ProfileCreHandler;
import mellano.uamsimpl.shared.login.AuthReason;
import mellano.uamsimpl.shared.login.CredChangeNotVerifiedAdditionalData;
import mellano.uamsimpl.shared.login.CredExpiredRespAdditionalData;
import mellano.uamsimpl.shared.login.LoginContext;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;
import mellano.uamsx.login.ejb.basic.UamsEjbBasicLogin;
import mellano.uamsx.login.ejb.basic.UamsEjbBasicLoginHome;

import com.ibm.websphere.security.auth.WSSubject;

import java.net.InetAddress;
import java.rmi.RemoteException;
import java.security.PrivilegedAction;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.security.auth.Subject;
import javax.security.auth.login.CredentialExpiredException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

import weblogic.security.Security;

/**
 * The implementation classes are non-static inner classes, so every service instance made by
 * createService reads and writes this module's fields directly and shares the cached stub, context
 * and Subject.
 */
public class EjbLoginSPProxyModule extends UamsAbstractModule {

    /**
     * Key for the provider URL. init requires it and copies it into the JNDI environment as
     * Context.PROVIDER_URL.
     */
    public static final String PN_UAMS_EJB_URL = "ejb.url";
    /**
     * Key for the JNDI initial context factory class name. Besides feeding the JNDI environment,
     * its value decides which server's runAs runUsingSubject uses.
     */
    public static final String PN_INITIAL_CONTEXT_FACTORY = "initial.context.factory";
    /**
     * Key for the bean's JNDI name. When it is absent, init falls back to "UamsEjbBasicLogin".
     */
    public static final String PN_JNDI_NAME = "jndi.name";
    /**
     * Key for a list of ProfileCreHandler class names. Each class is instantiated and called on
     * every successful login.
     */
    public static final String PN_ADDITIONAL_PROFILE_HANDLERS_CLASS = "profile.handler.list";
    /**
     * Key for the switch that adds the server-side user profile to a successful login's data.
     */
    public static final String PN_RETRIVE_USER_PROFILE = "retrive.user.profile";
    public static final String PN_TO_TRACE = "trace";
    public static final String PN_CLIENT_CONF = "res/gen/client/login";
    /**
     * Compared by exact string equality in isWebLogic and isWAS. Any other configured factory
     * makes runUsingSubject throw for every remote call.
     */
    public static final String PN_WL_CTX_FACTORY = "weblogic.jndi.WLInitialContextFactory";
    public static final String PN_WAS_CTX_FACTORY = "com.ibm.websphere.naming.WsnInitialContextFactory";

    /* Properties */
    protected String m_initCtxFactory = null;
    /**
     * JNDI name used by createRemote and in the inserts of lookup error messages.
     */
    protected String m_jndiName = null;
    protected String[] m_profileHandlers = null;

    /* other */
    protected java.util.Hashtable m_environment = null;
    /**
     * Cached bean stub. getRemote returns it unchanged once it is set, and callers store
     * getRemote's result here, so one stub is reused until terminate.
     */
    protected UamsEjbBasicLogin m_BeanRemote = null;
    /**
     * Created on the first createRemote call from m_environment and kept for all later lookups.
     */
    protected InitialContext m_context = null;
    /**
     * Identity passed to the server's runAs. getRemote creates an empty Subject the first time it
     * has to do a lookup.
     */
    protected Subject m_subject = null;
    protected boolean m_retriveUserProfile = false;

    /**
     * A missing URL throws before any field is set. A missing factory throws after
     * m_initCtxFactory has been set to null. In both cases m_environment stays null.
     */
    public void init(UamsModuleManagmentContext context, UamsConfigProperties config) throws UamsOperationException {
        // The base module is initialised first, before any of this module's own keys are read.
        super.init(context, config);

        String urlStr = config.getString(PN_UAMS_EJB_URL, null);
        if (urlStr == null) {
            throw new UamsConfigurationException("URL for remote login was not found.");
        }

        m_initCtxFactory = config.getString(PN_INITIAL_CONTEXT_FACTORY, null);
        if (m_initCtxFactory == null) {
            throw new UamsConfigurationException("INITIAL_CONTEXT_FACTORY for remote login was not defined.");
        }


        m_jndiName = config.getString(PN_JNDI_NAME, "UamsEjbBasicLogin");


        // is parameter is not there, it returns null
        m_profileHandlers = config.getStringArray(PN_ADDITIONAL_PROFILE_HANDLERS_CLASS, null);

        // Boolean.valueOf accepts only "true", ignoring case. For example "TRUE" enables
        // retrieval, while "yes" or "1" leave it off.
        m_retriveUserProfile = Boolean.valueOf(config.getString(PN_RETRIVE_USER_PROFILE, "false"));

        // Sized for the two entries it holds. createRemote hands this table to new InitialContext.
        m_environment = new java.util.Hashtable(2);
        m_environment.put(Context.PROVIDER_URL, urlStr);
        m_environment.put(Context.INITIAL_CONTEXT_FACTORY, m_initCtxFactory);
    }

    /**
     * Dropping the cached stub, context and Subject forces a fresh JNDI lookup and a new Subject
     * if the module is initialised and used again.
     */
    public void terminate() throws UamsOperationException {
        super.terminate();
        m_initCtxFactory = null;
        m_jndiName = null;
        m_profileHandlers = null;
        m_environment = null;
        m_BeanRemote = null;
        m_context = null;
        m_subject = null;
    }

    /**
     * Both variants behave the same; the trace variant also logs the arguments and result of
     * login, logout and isValidTicket at debug level.
     */
    protected UamsService createService() throws UamsOperationException {
        if (toTrace) {
            return new TraceEjbLoginSPProxyImpl();
        } else {
            return new EjbLoginSPProxyImpl();
        }
    }

    /**
     * Login service provider. It gathers the call arguments, runs the bean call under the Subject,
     * and converts the outcome into SPResponse objects or booleans.
     */
    protected class EjbLoginSPProxyImpl implements UamsLoginSP {

        /**
         * Turns the input data into the raw arguments of the remote login: the current secret, an
         * optional new password, the appId and the client host. It then delegates all remote work
         * and result mapping to callEjbLogin.
         */
        public UamsLoginSPResponse login(UamsLoginContext ctx, UamsLoginInputData data) {
            char[] old_password = null;
            char[] new_password = null;
            String appId = null;

            String user = data.getName();
            UamsCredential oldCred = data.getCredential();
            Hashtable indata = data.getIndata();
            long flags = data.getRequestedFlags();

            // A null credential is allowed. old_password then stays null and is passed to the bean
            // as null.
            if (oldCred != null) {
                // Both a password and a token are sent to the bean as the same char array, so the
                // server receives a token in the password slot.
                if (oldCred instanceof UamsPasswordCredential) {
                    old_password = ((UamsPasswordCredential) oldCred).getPassword().toCharArray();
                } else if (oldCred != null && oldCred instanceof UamsTokenCredential) {
                    old_password = ((UamsTokenCredential) oldCred).getToken().toCharArray();
                } else {
                    // unsupported credential type
                    String[] params = new String[]{oldCred.getClass().getName(), "other"};
                    UamsOperationException ex = new UamsOperationException(700001, params);
                    DebugLog.log(UamsLog.S_UAMS_WARNING, UamsLog.F_UAMS_LOGIN_SERVICE, ex);
                    return new SPResponse(LoginContext.FAILURE_CTX, ex);
                }
            }

            if (indata != null) {
                // The new credential is read only when the SET_CREDENTIALS bit is set in the
                // requested flags. It is taken from the "new_credential" key and cast to
                // UamsPasswordCredential.
                if ((flags & UamsLoginInputData.SET_CREDENTIALS) != 0L) {
                    UamsCredential newCred = (UamsCredential) indata.get("new_credential");
                    new_password = ((UamsPasswordCredential) newCred).getPassword().toCharArray();
                }
                // appId is read whenever indata is present, whatever the flags.
                appId = (String) indata.get("appId");
            }

            String clientHost = data.getClientHost();
            // A null or empty client host is replaced by this machine's host name, so the bean
            // always receives a value.
            if (clientHost == null || clientHost.equals("")) {
                clientHost = getLocalHost();
            }

            return callEjbLogin(user, old_password, new_password, appId, clientHost);
        }// login

        /**
         * Falls back to "N/A" when the local host cannot be resolved. An UnknownHostException is
         * swallowed for that reason.
         */
        private String getLocalHost() {
            String localHost = "N/A";
            InetAddress localMachine = null;

            try {
                localMachine = InetAddress.getLocalHost();
            } catch (java.net.UnknownHostException e) {
            }

            if (localMachine != null) {
                localHost = localMachine.getHostName();
            }

            return localHost;
        }

        /**
         * Normalises a non-result from a privileged action. A RemoteException is returned as it
         * is. Another Throwable, such as a NamingException, is wrapped with its toString as the
         * message and itself as the cause. A non-Throwable, including null, becomes a
         * RemoteException whose message is its string form, for example "null".
         */
        private RemoteException toRemoteException(Object runAsResult) {
            if (runAsResult instanceof RemoteException) {
                return (RemoteException) runAsResult;
            }
            Throwable cause = (runAsResult instanceof Throwable) ? (Throwable) runAsResult : null;
            return new RemoteException(String.valueOf(runAsResult), cause);
        }

        /**
         * Looks up the bean, runs the login, and maps each outcome to a response. Lookup failure
         * and generic or remote errors give FAILURE_CTX. FailedLoginException gives a reject.
         * Expiry and unverified credential change each give their own context. Success goes to
         * createLoginRsponse.
         */
        protected UamsLoginSPResponse callEjbLogin(String user,
                char[] old_password,
                char[] new_password,
                String appId,
                String clientHost) {

            // get ejb remote
            String ticket = null;

            Exception core = null;
            try {
                // The lookup happens before the login so that a missing bean returns a failure
                // response without a login attempt. The stub is also cached for later calls.
                m_BeanRemote = getRemote();
            } catch (UamsOperationException uoe) {
                return new SPResponse(LoginContext.FAILURE_CTX, uoe);
            }

            // execute login
            try {

                ticket = loginByRunAs(user, old_password, new_password, appId, clientHost);

            } catch (FailedLoginException fle) {
                // FailedLoginException and CredentialExpiredException extend LoginException, so
                // they must be caught before it or the compiler rejects the later catches.
                DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, fle);
                return new SPResponse(LoginContext.REJECT_CTX, new AuthReason(0L));

            } catch (CredentialExpiredException cee) {
                DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, cee);

                // create ctx
                LoginContext loginCtx = new LoginContext(2,
                        0,
                        512L,
                        "",
                        new java.util.Hashtable());

                return new SPResponse(loginCtx, new CredExpiredRespAdditionalData());

            } catch (java.security.spec.InvalidParameterSpecException ipse) {
                DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, ipse);

                // create ctx
                LoginContext loginCtx = new LoginContext(2,
                        0,
                        256L,
                        "",
                        new java.util.Hashtable());

                return new SPResponse(loginCtx, new CredChangeNotVerifiedAdditionalData());

            } catch (LoginException le) {
                DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, le);
                return new SPResponse(LoginContext.FAILURE_CTX, le);

            } catch (java.rmi.RemoteException re) {
                DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, re);
                return new SPResponse(LoginContext.FAILURE_CTX, re);
            }

            // "authenticated!";
            return createLoginRsponse(user, appId, ticket);
        }

        /**
         * The additional data starts with UamsUsername, then receives the profile entries through
         * putAll. A profile entry with the key "UamsUsername" therefore replaces the user name. A
         * RemoteException while building the profile turns an accepted login into a failure
         * response.
         */
        private SPResponse createLoginRsponse(String user, String appId, String ticket) {
            Hashtable additionalData = new Hashtable();
            additionalData.put("UamsUsername", user);
            try {
                additionalData.putAll(buildUserProfile(ticket, appId));
            } catch (RemoteException rex) {
                DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, rex);
                return new SPResponse(LoginContext.FAILURE_CTX, rex);
            }
            // create ctx
            LoginContext loginCtx = new LoginContext(1,
                    0,
                    32L,
                    ticket,
                    additionalData);

            return new SPResponse(loginCtx, null);
        }

        /**
         * Handlers run in configuration order, and each can add entries to the shared table. The
         * remote profile is merged last, so its keys replace handler entries with the same name.
         * With no handlers and retrieval off, the table is empty.
         */
        protected Hashtable buildUserProfile(String ticket, String appId) throws RemoteException {
            Hashtable userProf = new Hashtable();
            if (m_profileHandlers != null) {
                for (int i = 0; i < m_profileHandlers.length; i++) {
                    try {
                        // A new handler instance is created through its no-argument constructor on
                        // every login. A class that fails to load, build, cast or handle is logged
                        // and skipped, so one bad handler does not block the others or the login.
                        ProfileCreHandler h = (ProfileCreHandler) Class.forName(m_profileHandlers[i]).newInstance();
                        h.handle(userProf, null, appId);
                        DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "Custom profile handler called: " + h.getClass().getName());
                    } catch (Exception ex) {
                        DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, ex.getMessage());
                        // do not stop on exceptions
                    }
                }
            }

            if (m_retriveUserProfile) {
                userProf.putAll(retriveRemoteUserProfile(ticket));
            }

            return userProf;
        }

        /**
         * A failed bean lookup yields an empty profile rather than an error. getRemote has already
         * logged the lookup failure.
         */
        private Hashtable retriveRemoteUserProfile(String ticket) throws RemoteException {
            Hashtable userProf = new Hashtable();
            DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "Retrieving user profile from server");
            try {
                m_BeanRemote = getRemote();
            } catch (Exception e) {
                //create exception will be logged on right place
                return userProf;
            }
            // fetch user profile
            try {

                userProf = getUserProfileByRunAs(ticket);

            } catch (java.rmi.UnmarshalException unmrsle) {
                DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE,
                        new Exception("Failed to deserialize userProfile." +
                        "Make sure that all objects that are applied on user profile on server side,are part of the classpath on client side",
                        unmrsle));
                throw unmrsle;
            }
            return userProf;
        }

        /**
         * An unsupported server type becomes a RemoteException. Any result that is not a
         * Hashtable, including null, is turned into a thrown RemoteException by toRemoteException.
         */
        private Hashtable getUserProfileByRunAs(String ticket) throws RemoteException {
            Object runAsResult = null;
            Hashtable outdata = null;

            try {
                runAsResult = runUsingSubject(new GetUserProfileAction(ticket));
            } catch (UamsIllegalArgumentException ex1) {
                runAsResult = new RemoteException(ex1.getMessage());
            }

            if (runAsResult instanceof Hashtable) {
                outdata = (Hashtable) runAsResult;
            } else {
                // can throw only RemoteException
                throw toRemoteException(runAsResult);
            }

            return outdata;
        }

        /**
         * An unsupported server type becomes a FailedLoginException, so callEjbLogin answers with
         * a reject rather than a failure. A null ticket from the bean is not a String and ends as
         * a RemoteException with the message "null".
         */
        private String loginByRunAs(String user,
                char[] old_password,
                char[] new_password,
                String appId,
                String clientHost) throws FailedLoginException, CredentialExpiredException, java.security.spec.InvalidParameterSpecException, LoginException, RemoteException {
            Object runAsResult = null;
            String outdata = null;

            try {
                runAsResult = runUsingSubject(new LoginAction(user, old_password, new_password, appId, clientHost));
            } catch (UamsIllegalArgumentException ex1) {
                runAsResult = new FailedLoginException(ex1.getMessage());
            }

            if (runAsResult instanceof String) {
                outdata = (String) runAsResult;
            } else {
                // can throw only these exception
                if (runAsResult instanceof FailedLoginException) {
                    throw (FailedLoginException) runAsResult;
                } else if (runAsResult instanceof CredentialExpiredException) {
                    throw (CredentialExpiredException) runAsResult;
                } else if (runAsResult instanceof java.security.spec.InvalidParameterSpecException) {
                    throw (java.security.spec.InvalidParameterSpecException) runAsResult;
                } else if (runAsResult instanceof LoginException) {
                    throw (LoginException) runAsResult;
                } else {
                    throw toRemoteException(runAsResult);
                }
            }

            return outdata;
        }

        /**
         * login operation
         */
        class LoginAction implements PrivilegedAction {

            String user = null;
            char[] old_password = null;
            char[] new_password = null;
            String appId = null;
            String clientHost = null;

            LoginAction(String user,
                    char[] old_password,
                    char[] new_password,
                    String appId,
                    String clientHost) {
                this.user = user;
                this.old_password = old_password;
                this.new_password = new_password;
                this.appId = appId;
                this.clientHost = clientHost;
            }

            /**
             * run cannot throw checked exceptions, so a failure is returned as a value and
             * loginByRunAs inspects its type.
             */
            public Object run() {
                Object runAsResult = null;

                try {
                    return createRemote().login(user, old_password, new_password, appId, clientHost);
                } catch (Exception e) {
                    runAsResult = e;
                }
                return runAsResult;
            }
        }

        /**
         * Same pattern as LoginAction for fetching the user profile by ticket. A caught exception
         * is returned in place of the Hashtable.
         */
        class GetUserProfileAction implements PrivilegedAction {

            private String m_ticket;

            GetUserProfileAction(String ticket) {
                m_ticket = ticket;
            }

            public Object run() {
                Object runAsResult = null;
                try {
                    return createRemote().getUserProfile(m_ticket);
                } catch (Exception e) {
                    runAsResult = e;
                }
                return runAsResult;
            }
        }

        /**
         * Returns false when the bean lookup fails, when the bean reports false, or when a
         * RemoteException occurs. Only the last case is logged here, as a warning that includes
         * the ticket.
         */
        public boolean logout(String ticket) {
            // on failure, return false
            boolean ret = false;

            try {
                m_BeanRemote = getRemote();
            } catch (Exception e) {
                //create exception will be logged on right place
                return ret;
            }

            try {
                ret = logoutByRunAs(ticket);
            } catch (java.rmi.RemoteException e) {
                String[] params = new String[]{ticket};
                DebugLog.log(UamsLog.S_UAMS_WARNING, UamsLog.F_UAMS_LOGIN_SERVICE, new UamsOperationException(100035, params, e));
            }

            return ret;
        }

        /**
         * logout operation
         * returns true if logout succeeded and false otherwise
         */
        private boolean logoutByRunAs(String ticket) throws java.rmi.RemoteException {
            // An unsupported server type or any non-Boolean result, null included, ends as a
            // thrown RemoteException.
            Object runAsResult = null;
            boolean outdata = false;

            try {
                runAsResult = runUsingSubject(new LogoutAction(ticket));
            } catch (UamsIllegalArgumentException ex1) {
                runAsResult = new java.rmi.RemoteException(ex1.getMessage());
            }

            if (runAsResult instanceof Boolean) {
                outdata = ((Boolean) runAsResult).booleanValue();
            } else {
                // can throw only RemoteException
                throw toRemoteException(runAsResult);
            }

            return outdata;
        }

        /**
         * Boxes the bean's boolean so it can travel through the Object result of run.
         */
        class LogoutAction implements PrivilegedAction {

            String ticket = null;

            LogoutAction(String ticket) {
                this.ticket = ticket;
            }

            public Object run() {
                Object runAsResult = null;
                boolean res = false;

                try {
                    return new Boolean(createRemote().logout(ticket));
                } catch (Exception e) {
                    runAsResult = e;
                }
                return runAsResult;
            }
        }

        /**
         * Looks the bean up only when no stub is cached yet. Lookup failure gives false without a
         * log entry here. A RemoteException is logged as an error with the ticket and also gives
         * false.
         */
        public boolean isValidTicket(String ticket) {
            boolean logoutSuccess = false;

            if (m_BeanRemote == null) {

                try {
                    m_BeanRemote = getRemote();
                } catch (Exception e) {
                    return false;
                }

            }

            try {
                logoutSuccess = isValidByRunAs(ticket);
            } catch (java.rmi.RemoteException e) {
                // log error
                String[] params = new String[]{ticket};
                DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, new UamsOperationException(300001, params, e));
            }

            return logoutSuccess;
        }

        /**
         * ticket validation operation
         * returns true if the ticket is valid and false otherwise
         */
        private boolean isValidByRunAs(String ticket) throws java.rmi.RemoteException {
            // Follows the same result handling as logoutByRunAs: a Boolean is unboxed, and
            // anything else becomes a thrown RemoteException.
            Object runAsResult = null;
            boolean outdata = false;

            try {
                runAsResult = runUsingSubject(new IsValidAction(ticket));
            } catch (UamsIllegalArgumentException ex1) {
                runAsResult = new java.rmi.RemoteException(ex1.getMessage());
            }

            if (runAsResult instanceof Boolean) {
                outdata = ((Boolean) runAsResult).booleanValue();
            } else {
                // can throw only RemoteException
                throw toRemoteException(runAsResult);
            }

            return outdata;
        }

        /**
         * Boxes the bean's validity answer for the same reason as LogoutAction.
         */
        class IsValidAction implements PrivilegedAction {

            String ticket = null;

            IsValidAction(String ticket) {
                this.ticket = ticket;
            }

            public Object run() {
                Object runAsResult = null;
                boolean res = false;

                try {
                    return new Boolean(createRemote().isValid(ticket));
                } catch (Exception e) {
                    runAsResult = e;
                }
                return runAsResult;
            }
        }

        /**
         * Get remote interface of the login bean.
         */
        protected UamsEjbBasicLogin getRemote() throws UamsOperationException {
            UamsEjbBasicLogin remote = null;
            Exception core = null;

            // A cached stub is returned without any remote call. getRemote itself never stores its
            // result; the callers assign it to m_BeanRemote.
            if (m_BeanRemote != null) {
                return m_BeanRemote;
            }

            // The Subject is created empty and only on the first lookup. It is then reused for
            // every later runAs call.
            if (m_subject == null) {
                m_subject = new Subject();
            }

            try {
                // The lookup runs under the Subject. A non-bean result is the exception returned
                // by BeanLookupAction and is rethrown. Any Throwable, including an unsupported
                // server type, is wrapped with the JNDI name, logged and thrown.
                Object runAsResult = runUsingSubject(new BeanLookupAction());
                if (runAsResult instanceof UamsEjbBasicLogin) {
                    remote = (UamsEjbBasicLogin) runAsResult;
                } else {
                    throw (Exception) runAsResult;
                }
            } catch (Throwable t) {
                String[] param = new String[]{m_jndiName};
                UamsOperationException uoe = new UamsOperationException(100037, param, t);
                DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, uoe);
                throw uoe;
            }

            return remote;
        }

        /**
         *  Bean lookup action.
         */
        class BeanLookupAction implements PrivilegedAction {

            /**
             * Returns either the stub from createRemote or the exception it threw, so getRemote
             * can tell them apart by type.
             */
            public Object run() {
                Object runAsResult = null;

                try {
                    return createRemote();
                } catch (Exception e) {
                    runAsResult = e;
                }
                return runAsResult;
            }
        }

        /**
         * The InitialContext is built once and reused. Every call still does a fresh JNDI lookup
         * and home.create(). PortableRemoteObject.narrow is used instead of a plain cast because
         * RMI-IIOP stubs may not be directly castable.
         */
        private UamsEjbBasicLogin createRemote() throws UamsOperationException {
            UamsEjbBasicLogin ret = null;
            Exception e = null;

            if (m_context == null) {
                try {
                    // When construction fails, m_context stays null, so the next call tries again.
                    // The error carries the URL and factory as inserts.
                    m_context = new javax.naming.InitialContext(m_environment);
                } catch (Exception ex) {
                    String[] inserts = new String[2];
                    inserts[0] = (String) m_environment.get(Context.PROVIDER_URL);
                    inserts[1] = (String) m_environment.get(Context.INITIAL_CONTEXT_FACTORY);
                    UamsOperationException ex1 = new UamsOperationException(100036, inserts, ex);
                    DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, ex1);
                    throw ex1;
                }
            }

            try {
                // Lookup, narrowing and create failures are all wrapped in one exception that
                // carries the JNDI name.
                Object objRef = m_context.lookup(m_jndiName);
                UamsEjbBasicLoginHome home = (UamsEjbBasicLoginHome) javax.rmi.PortableRemoteObject.
                        narrow(objRef, UamsEjbBasicLoginHome.class);
                ret = (UamsEjbBasicLogin) javax.rmi.PortableRemoteObject.
                        narrow(home.create(), UamsEjbBasicLogin.class);
            } catch (Exception ex) {
                String[] inserts = new String[1];
                inserts[0] = m_jndiName;
                UamsOperationException ex1 = new UamsOperationException(100037, inserts, ex);
                DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, ex1);
                throw ex1;
            }

            return ret;
        }
    }

    /**
     * Adds debug entry and exit logging around the three service calls and leaves their results
     * unchanged.
     */
    protected class TraceEjbLoginSPProxyImpl extends EjbLoginSPProxyImpl {

        protected TraceEjbLoginSPProxyImpl() {
            super();
        }

        public UamsLoginSPResponse login(UamsLoginContext ctx, UamsLoginInputData data) {

            // The isLoggable check avoids building the tables when debug logging is off.
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Hashtable tbl = new Hashtable();
                // Null values are replaced by the string "null" because Hashtable.put throws
                // NullPointerException on a null value.
                tbl.put("ctx", (ctx == null) ? "null" : ctx);
                tbl.put("data", (data == null) ? "null" : data);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method entry", tbl);
            }

            UamsLoginSPResponse response = null;
            response = super.login(ctx, data);

            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Hashtable tbl = new Hashtable();
                tbl.put("returnObject", (response == null) ? "null" : response);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method exit", tbl);
            }

            return response;
        }

        public boolean logout(String ticket) {

            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Hashtable tbl = new Hashtable();
                tbl.put("ticket", (ticket == null) ? "null" : ticket);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method entry", tbl);
            }

            boolean returnObject = false;
            returnObject = super.logout(ticket);

            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Hashtable tbl = new Hashtable();
                tbl.put("returnObject", new Boolean(returnObject));
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method exit", tbl);
            }

            return returnObject;
        }

        public boolean isValidTicket(String ticket) {

            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Hashtable tbl = new Hashtable();
                tbl.put("ticket", (ticket == null) ? "null" : ticket);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method entry", tbl);
            }

            boolean returnObject = false;
            returnObject = super.isValidTicket(ticket);

            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Hashtable tbl = new Hashtable();
                tbl.put("returnObject", new Boolean(returnObject));
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method exit", tbl);
            }

            return returnObject;
        }
    }

    /**
     * Runs the action under m_subject with WebLogic's Security.runAs or WebSphere's
     * WSSubject.doAs, chosen by the factory name. Each caller converts the
     * UamsIllegalArgumentException for other factories: login into a FailedLoginException, the
     * other operations into a RemoteException, and getRemote into a UamsOperationException.
     */
    private Object runUsingSubject(PrivilegedAction action) throws UamsIllegalArgumentException {
        if (isWebLogic()) {
            return Security.runAs(m_subject, action);
        } else if (isWAS()) {
            return WSSubject.doAs(m_subject, action);
        } else {
            throw new UamsIllegalArgumentException("Initial factory '" + m_initCtxFactory + "' is not supported");
        }
    }

    /**
     * m_initCtxFactory is non-null after a successful init but is null again after terminate.
     */
    private boolean isWebLogic() {
        return m_initCtxFactory.equals(PN_WL_CTX_FACTORY);
    }

    private boolean isWAS() {
        return m_initCtxFactory.equals(PN_WAS_CTX_FACTORY);
    }
}
