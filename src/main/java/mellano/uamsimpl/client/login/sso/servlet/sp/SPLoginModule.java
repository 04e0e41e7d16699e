package mellano.uamsimpl.client.login.sso.servlet.sp;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.log.UamsLogEventBundle;
import mellano.uams.log.UamsLogService;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginSP;
import mellano.uams.login.UamsProfileService;
import mellano.uams.login.servlet.ServletLoginService;
import mellano.uams.login.servlet.UamsMarker;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionExpiredException;
import mellano.uams.sessionctrl.UamsSessionIdleTimeoutException;
import mellano.uams.sessionctrl.UamsSessionStorageService;
import mellano.uamsimpl.client.login.sso.servlet.UamsServletUtil;
import mellano.uamsimpl.shared.log.UamsEvents;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;
import mellano.uamsimpl.shared.utils.resource.UamsLanguageResource;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 *
 * This Module should be using when SP is running as a standalone server and
 * it communicates with the IDP in order to see if an end user is eligible
 * in acessing the application at the SP's side. This module makes sure that
 * there is a valid ticket and if not it forwards the user to the IDP in
 * order to get an authentication.
 *
 * The following is assuming that both SP and IDP are set up with this
 * <code>SPLoginModule</code> and the SP and IDP modules are set up correspondingly.
 *
 * When a new user accesses the SP server, both the Forms Filter and the
 * <code>SPLoginModule</code> decides that the end user is not authenticated.
 * Therefore the end user is forwarded to the external IDP gateway servlet
 * which is mapped by the SP's external authentication.
 *
 * If this module is mapped to the same server as the SP (For ex. on the
 * same WAS server the end user is authenticated since it doe snot know that it
 * runs as a standalone. Therefore both the IDP and the SP will refer to the
 * same session storage and whatever the externally authenticated user will do
 * at the IDP side will occur in the SP side. if you want to make sure that they
 * do not have the same session storage you should change the settings of the
 * <code>UamsLoginSP</code> and ensure that whenever it checks to see if a ticket
 * is valid, it does not use a regular component but rather however it is that you
 * connect to the IDP side.
 */
public class SPLoginModule extends UamsAbstractModule {

    protected static final String PN_LOGINSP_SERVICE =
        "loginsp.service";

    /**
     * the name of the service represents the marker, a UAMS object that is
     * responsible for handling the ticket returned from the SSO.
     */
    protected static final String PN_MARKER_SERVICE =
        "marker.service";

    /**
     * the name of the service represents the session storage
     */
    public static final String PN_SESSION_STORAGE =
        "session.storage";

    /**
     * the address of the identity provider.
     */
    protected static final String PN_IDNTT_PRVDR = "idntt.prvdr";

    /**
     * when using a form filter and the user is not authenticated he is forwarded
     * to the gateway servlet. This property configures the name of this servlet.
     */
    protected static final String PN_SIGN_ON_SERVLET = "sign.on.servlet";

    /**
     * when using a form filter and the user is already authenticated he is 
     * forwarded to the "logout page servlet" which on its init initiates
     * a single sign out procedure.
     */
    protected static final String PN_SIGN_OUT_SERVLET = "sign.out.servlet";

    /**
     * This property extracts the name of the service used to log
     * audit events.
     */
    public static final String PN_LOG_SERVICE = "log.service";

    /*
     * this is the name of the profile service. When initializing we make
     * sure the name of the property is there and then create the profile 
     * as a lookup from the properties. 
     */

    protected static final String PN_PROFILE_SERVICE = "profile.service";

    /**
     * the name of the logout page property.
     */
    protected static final String PN_LOGOUT_PAGE = "logout.page";

    /**
     * Holds the name of the ticket holder attribute's name
     */
    protected String m_attTicket = null;

    /**
     * Holds the name of the profile holder's name
     */
    protected String m_attProfile = null;

    /**
     * a name associated with the application's id
     */
    protected String m_attAppId = null;

    /**
     * this is a service used to check if the ticket is valid.
     */
    protected UamsLoginSP loginSP = null;

    /**
     * handles the ticket returned from the external authentication.
     */
    protected UamsMarker marker = null;

    /**
     * handles storing the session and the ticket that comes with it.
     */
    protected UamsSessionStorageService sessionStorage = null;

    /**
     * when using session storage we need this secret. When not using it we
     * don't need it.
     */
    protected Object m_secret = null;

    /**
     * this is used to retrieve the profile of the ticket's user so that pages
     * will know from the session how to behave.
     */
    protected UamsProfileService profileService = null;

    /*
     * UAMS Context extracted parameters.
     * The following parameters extract their values from the UAMS conf context.
     * They are used to give an indication to the other side (The Idntt Prvdr)
     * what is the server the user was on when sending the request and to which
     * one it should send the response to. Used for stand alone SPs.
     */
    protected static final String PN_ATT_TICKET = "att.ticket";
    protected static final String PN_ATT_PROFILE = "att.profile";
    protected static final String PN_ATT_APP_ID = "att.appid";
    public static final String PN_TARGET_PROTOCOL = "target.protocol";
    public static final String PN_TARGET_HOST = "target.host";
    public static final String PN_TARGET_PORT = "target.port";

    /**
     * A bundle that contains shared events between the SP and the IDNTT PRVDR.
     */
    protected UamsEvents logEvents = null;

    /**
     * A reference to the log service used to dispatch and send events.
     */
    protected UamsLogService logService = null;

    /**
     * the name of the computer that is the identity provider
     */
    protected String identityProvider = null;

    /**
     * after the user tries to access the application we send a redirect
     * to the identity provider side but we needs to tell him which servlet
     * to display in order to let the user authenticate..
     */
    protected String signOnServlet = null;

    /**
     * when using a form filter and the user is already authenticated he
     * is forwarded to the "logout page servlet" which on its init initiates
     * a single sign out procedure.
     */
    protected String signOutServlet = null;

    /**
     * if one would like to switch between protocols.
     */
    protected String targetProtocol = null;

    /**
     * if one would like to switch to a different port.
     */
    protected String targetPort = null;

    /**
     * if one would like to switch to a different hostname
     */
    protected String targetHost = null;

    /**
     * Initializes the module.
     */
    public void init(UamsModuleManagmentContext moduleMMC,
                     UamsConfigProperties moduleConfig) throws UamsOperationException {

        /*
         * Set up the logging service for events dispatching.
         */
        String logServiceName =
            moduleConfig.getString(PN_LOG_SERVICE, null);
        if (logServiceName != null) {
            this.logService =
                    (UamsLogService)moduleMMC.lookup(logServiceName);
        }
        this.logEvents =
                (UamsEvents)UamsLogEventBundle.getBundle(UamsEvents.class.getName());

        /*
         * when using the Identity Provider this is the service that uses session ID
         * and ticket to see if the login is valid or not.
         */
        String loginSPSrvName =
            moduleConfig.getString(PN_LOGINSP_SERVICE, null);
        if (loginSPSrvName == null)
            throw new UamsConfigurationException("not configured: " +
                                                 PN_LOGINSP_SERVICE);
        this.loginSP =
                (UamsLoginSP)moduleMMC.lookup(loginSPSrvName);
        if (this.loginSP == null)
            throw new UamsOperationException("failed to lookup service: " +
                                             loginSPSrvName);

        String markerSrvName =
            moduleConfig.getString(PN_MARKER_SERVICE, null);
        if (markerSrvName == null)
            throw new UamsConfigurationException("not configured: " +
                                                 PN_MARKER_SERVICE);
        this.marker =
                (UamsMarker)moduleMMC.lookup(markerSrvName);
        if (this.marker == null)
            throw new UamsOperationException("failed to lookup service: " +
                                             markerSrvName);

        String storageName =
            moduleConfig.getString(PN_SESSION_STORAGE, null);
        if (storageName == null) {
            throw new UamsConfigurationException("Service " + PN_SESSION_STORAGE + " was " +
                                                 "not configured.");
        }
        this.sessionStorage =
                (UamsSessionStorageService)moduleMMC.lookup(storageName);
        if (this.sessionStorage == null)
            throw new UamsConfigurationException("failed to lookup service:  " +
                                                 storageName);
        /*
         * fetch the name of the identity provider name and the servlet names
         * that handles sign on and sign out.
         */

        this.identityProvider =
                moduleConfig.getString(PN_IDNTT_PRVDR, null);
        if (this.identityProvider == null) {
            throw new UamsConfigurationException("not configured: " + PN_IDNTT_PRVDR);
        }

        this.signOnServlet =
                moduleConfig.getString(PN_SIGN_ON_SERVLET, null);
        if (this.signOnServlet == null) {
            throw new UamsConfigurationException("not configured: " + PN_SIGN_ON_SERVLET);
        }

        this.signOutServlet =
                moduleConfig.getString(PN_SIGN_OUT_SERVLET, null);
        if (this.signOutServlet == null) {
            throw new UamsConfigurationException("not configured: " + PN_SIGN_OUT_SERVLET);
        }

        /*
         * In this case of stand alone server we make sure that the attribute name
         * that holds the ticket is the UamsServletUtil.TICKET.
         */
        this.m_attTicket =
                moduleConfig.getString(PN_ATT_TICKET, UamsServletUtil.TICKET);
        this.m_attProfile =
                moduleConfig.getString(PN_ATT_PROFILE, UamsServletUtil.PROFILE);
        this.m_attAppId =
                moduleConfig.getString(PN_ATT_APP_ID, UamsServletUtil.APPLICATION_ID);

        /*
         * Initialize the profile extractor.
         */
        String profSrvName =
            moduleConfig.getString(PN_PROFILE_SERVICE, null);
        if (profSrvName == null)
            throw new UamsConfigurationException("Profile service not configured : " +
                                                 PN_PROFILE_SERVICE);

        this.profileService =
                (UamsProfileService)moduleMMC.lookup(profSrvName);

        this.targetProtocol =
                moduleConfig.getString(PN_TARGET_PROTOCOL, null);
        this.targetHost =
                moduleConfig.getString(PN_TARGET_HOST, null);
        this.targetPort =
                moduleConfig.getString(PN_TARGET_PORT, null);

        super.init(moduleMMC,
                   moduleConfig);
    }

    /**
     * terminates the module
     */
    public void terminate() throws UamsOperationException {
        super.terminate();
        this.loginSP = null;
        this.marker = null;
        this.sessionStorage = null;
    }

    /**
     * A factory method to be implemented by subclasses in order to create the
     * service returned to the application by getService().
     */
    protected UamsService createService() throws UamsOperationException {
        return new UamsAuthnService();
    }

    /**
     * An internal service for this component.
     */
    public class UamsAuthnService implements ServletLoginService,
                                             UamsService {

        /**
         * checks whether the ticket of the request is valid or not.
         * If you just want to make sure that
         * the session is valid and that its not expired and did not idle for to
         * long, all you have to do is use the
         * <code>m_sessionStorage.getObject(m_secret,ticket).verify();</code>
         * Take note, that there is no need to catch the expired and idle
         * exceptions. It will be caught and false will be returned instead of some
         * kind of an exception.
         *
         * @param request ServletRequest object
         * @param response ServletResponse object
         *
         * @return boolean - true or false depending on whether the ticket's session
         *         is valid or not.
         */
        public boolean isValidTicket(ServletRequest request,
                                     ServletResponse response) throws UamsOperationException {
            String ticket = getTicket(request);
            if (ticket == null) {
                return false;
            }
            boolean success = false;
            UamsSession sess;
            String userName = "N/A";
            try {
                sess =
                        (UamsSession)SPLoginModule.this.sessionStorage.getObject(SPLoginModule.this.m_secret,
                                                                                 ticket);
                userName = sess.getUserName();
                sess.verify();

                /*
                 * If the session was found, verified and is valid we mark the success.
                 */
                success = true;
            } catch (UamsSessionIdleTimeoutException ex) {
                success = false;
                reprortTicketIdled(ticket,
                                   userName);
            } catch (UamsSessionExpiredException ex) {
                success = false;
                reportTicketExpired(ticket,
                                    userName);
            } catch (UamsNotFoundException ex) {
                success = false;
                reportTicketNotFound(ticket,
                                     userName);
            } catch (Exception ex) {
                success = false;
                DebugLog.log(UamsLog.S_UAMS_ERROR,
                             UamsLog.F_UAMS_LOGIN_SERVICE,
                             ex);
            }

            /*
             * If the session is valid and verified we now update its idled time.
             */
            if (success) {
                try {
                    SPLoginModule.this.sessionStorage.resetIdleTime(SPLoginModule.this.m_secret,
                                                                    ticket);
                } catch (UamsException e) {
                    DebugLog.log(UamsLog.S_UAMS_ERROR,
                                 UamsLog.F_UAMS_LOGIN_SERVICE,
                                 e);
                }
            }
            return success;
        }

        /**
         * Reports if the ticket was not found.
         * @param ticket - the ticket that was not found.
         */
        private void reportTicketNotFound(String ticket,
                                          String user) {
            /*
             * If tracing is switched on, we trace the fact that the ticket
             * was not found.
             */
            if (SPLoginModule.this.toTrace) {
                Properties details = new Properties();
                details.put("ticket",
                            ticket);
                details.put("username",
                            user);
                DebugLog.log(UamsLog.S_UAMS_TRACE,
                             UamsLog.F_UAMS_TICKET_SERVICE,
                             "Ticket not found",
                             details);
            }

            /*
             * Dispatch event to the log service if the service was set.
             */
            if (SPLoginModule.this.logService != null && SPLoginModule.this.logEvents != null) {
                String secName = "N/A";
                String secGroup = "N/A";
                if (SPLoginModule.this.m_secret != null) {
                    if (SPLoginModule.this.m_secret instanceof UamsSession) {
                        UamsSession sess = (UamsSession)SPLoginModule.this.m_secret;
                        secName = sess.getName();
                        secGroup = sess.getUserName();
                    } else {
                        secName = SPLoginModule.this.m_secret.toString();
                    }
                }
                try {
                    SPLoginModule.this.logEvents.reportTICKET_SESS_NOT_FOUNDEvent(secGroup,
                                                                                  secName,
                                                                                  "UAMS",
                                                                                  ticket,
                                                                                  user,
                                                                                  SPLoginModule.this.logService);
                } catch (Exception e) {
                    DebugLog.log(UamsLog.S_UAMS_ERROR,
                                 UamsLog.F_UAMS_LOGIN_SERVICE,
                                 e);
                }
            }
        }

        /**
         * Reports to the log service the fact that the ticket has expired.
         * @param ticket - the ticket that has expired.
         */
        private void reportTicketExpired(String ticket,
                                         String user) {
            /*
             * If tracing is switched on, we trace the fact that the session
             * has expired.
             */
            if (SPLoginModule.this.toTrace) {
                Properties details = new Properties();
                details.put("ticket",
                            ticket);
                details.put("username",
                            user);
                DebugLog.log(UamsLog.S_UAMS_TRACE,
                             UamsLog.F_UAMS_TICKET_SERVICE,
                             "Ticket expired",
                             details);
            }

            /*
             * Dispatch event to the log service if the service was set.
             */
            if (SPLoginModule.this.logService != null && SPLoginModule.this.logEvents != null) {
                String secName = "N/A";
                String secGroup = "N/A";
                if (SPLoginModule.this.m_secret != null) {
                    if (SPLoginModule.this.m_secret instanceof UamsSession) {
                        UamsSession sess = (UamsSession)SPLoginModule.this.m_secret;
                        secName = sess.getName();
                        secGroup = sess.getUserName();
                    } else {
                        secName = SPLoginModule.this.m_secret.toString();
                    }
                }
                try {
                    SPLoginModule.this.logEvents.reportTICKET_EXPIREDEvent(secGroup,
                                                                           secName,
                                                                           "UAMS",
                                                                           ticket,
                                                                           user,
                                                                           SPLoginModule.this.logService);
                } catch (Exception e) {
                    DebugLog.log(UamsLog.S_UAMS_ERROR,
                                 UamsLog.F_UAMS_LOGIN_SERVICE,
                                 e);
                }
            }
        }

        /**
         * Reports to the log service the ticket was idled.
         * @param ticket - the ticket that was idled.
         * @param user - the user of that ticket/session
         */
        private void reprortTicketIdled(String ticket,
                                        String user) {
            /*
             * If tracing is switched on, we trace the fact that the session
             * has idled.
             */
            if (SPLoginModule.this.toTrace) {
                Properties details = new Properties();
                details.put("ticket",
                            ticket);
                details.put("username",
                            user);
                DebugLog.log(UamsLog.S_UAMS_TRACE,
                             UamsLog.F_UAMS_TICKET_SERVICE,
                             "Ticket idled",
                             details);
            }

            /*
             * Dispatch event to the log service if the service was set.
             */
            if (SPLoginModule.this.logService != null && SPLoginModule.this.logEvents != null) {
                String secName = "N/A";
                String secGroup = "N/A";
                if (SPLoginModule.this.m_secret != null) {
                    if (SPLoginModule.this.m_secret instanceof UamsSession) {
                        UamsSession sess = (UamsSession)SPLoginModule.this.m_secret;
                        secName = sess.getName();
                        secGroup = sess.getUserName();
                    } else {
                        secName = SPLoginModule.this.m_secret.toString();
                    }
                }
                try {
                    SPLoginModule.this.logEvents.reportTICKET_IDLE_TIMEOUTEvent(secGroup,
                                                                                secName,
                                                                                "UAMS",
                                                                                ticket,
                                                                                user,
                                                                                SPLoginModule.this.logService);
                } catch (Exception e) {
                    DebugLog.log(UamsLog.S_UAMS_ERROR,
                                 UamsLog.F_UAMS_LOGIN_SERVICE,
                                 e);
                }
            }
        }

        /**
         * Always fails; this module does not log in with a given context.
         */
        public UamsLoginContext login(UamsLoginContext ctx,
                                      ServletRequest request,
                                      ServletResponse response) {
            return failureCtx;
        }

        /**
         * This is the function that makes sure that a login had been done. If
         * If the request does have a ticket in it and the the IDP side says that
         * its fine than it just exits as if the user is authenticated, otherwise
         * it forwards the user to the IDP server.
         * If it is not fine then it forwards the user to the gateway servlet (
         * regular login).
         *
         * @param request - the request being sent
         * @param response - the response object
         * @return - success/successfailure or failure depending on the user
         */
        public UamsLoginContext login(ServletRequest request,
                                      ServletResponse response) {
            Logger logger = Logger.getLogger("uams.forms");
            String ticket;
            String appId;
            HttpSession session;
            Hashtable profile;
            String loginUrl;
            HttpServletResponse httpResponse;

            if ((ticket = request.getParameter(SPLoginModule.this.m_attTicket)) != null &&
                ticket.length() > 0 &&
                SPLoginModule.this.loginSP.isValidTicket(ticket)) {
                SPLoginModule.this.marker.setTicket(response,
                                                    ticket);
                session =
                        ((HttpServletRequest)request).getSession();
                appId =
                        request.getParameter(SPLoginModule.this.m_attAppId);

                session.setAttribute(SPLoginModule.this.m_attTicket,
                                     ticket);
                profile = null;
                try {
                    if (appId != null) {
                        profile =
                                SPLoginModule.this.profileService.getProfile(ticket,
                                                                             appId);
                    } else {
                        profile =
                                SPLoginModule.this.profileService.getProfile(ticket);
                    }
                } catch (UamsException uex) {
                    DebugLog.log("N/A",
                                 this,
                                 "login",
                                 UamsException.getNestedMessage("failed to get profile",
                                                                uex));
                }
                session.setAttribute(SPLoginModule.this.m_attProfile,
                                     profile);
                session.setAttribute(SPLoginModule.this.m_attAppId,
                                     appId);

                logger.log(Level.FINEST,
                           "Session found in cashe: " + ticket + " appId" + appId);
                return new SuccessLoginContext(ticket,
                                               profile);

                /*
                 * The getTicket admitts that the user already had a session but the
                 * session has expired. We now send him to the logout page where the
                 * session is definitely marked as expired (just a prevention from
                 * any bug).
                 */

            } else {
                /*
                 * If the request does not have a ticket in it then the user is simply
                 * not authenticated. We forward the request to the IDP resource
                 * that sets him that way.
                 */
                if ((ticket = getTicket(request)) == null) {
                    /* user is not authenticated we send him to the login gateway servlet in
               * the IDP server.
               */

                    loginUrl =
                            SPLoginModule.this.identityProvider.concat(SPLoginModule.this.signOnServlet).concat(getTargetParameters(request));

                    try {
                        logger.log(Level.FINEST, "Redirecting to " + loginUrl);
                        httpResponse = (HttpServletResponse)response;
                        httpResponse.sendRedirect(loginUrl);
                    } catch (IOException ioe) {
                        DebugLog.log("N/A",
                                     this,
                                     "login",
                                     UamsException.getNestedMessage("failed to redirect the response to the "+
                                                                    "IDENTITY PROVIDER's gateway servlet",
                                                                    ioe));
                    }

                } else {
                    logger.log(Level.FINEST, "Your session has expired.:" + ticket);
                    String msg = UamsLanguageResource.getString("UAMSSERVLETUTIL.session_expired",
                                                                UamsServletUtil.getLocale());
                    if (msg == null)
                        msg = "Your session has expired.";
                    request.setAttribute(UamsServletUtil.ERROR_MESSAGE,
                                         msg);
                    logout(request,
                           response,
                           ticket);
                }

            }
            return failureCtx;
        }

        /**
         * implements to logout() method of ServletLoginService
         * as part of the implementation the <code>loginSP</code>'s
         * logout method is call with the given ticket and the response is
         * redirected to the identity provider's logout servlet.
         *
         * @param response ServletResponse object
         * @param ticket String
         *
         * @return boolean - always false
         */
        public boolean logout(ServletResponse response,
                              String ticket) {
            return ((ticket != null && ticket.trim().length() != 0) ?
                    logout(null,
                           response,
                           ticket) :
                    false);
        }

        /**
         * Logout implementation
         * @param req - the request being redirected
         * @param response - the response that is being redirected
         * @param ticket - the ticket to be logged out of
         * @return boolean variable (always false for that mater).
         */
        public boolean logout(ServletRequest req,
                              ServletResponse response,
                              String ticket) {
            if (ticket == null || ticket.trim().length() == 0)
                ticket = getTicket(req);

            if (ticket != null) {
                // first remove the ticket from the marker
                SPLoginModule.this.marker.removeTicket(response,
                                                       ticket);
                // then log the ticket out at the login SP
                SPLoginModule.this.loginSP.logout(ticket);
            }

            /*
             * Fetch the logout servlet from the IDNTT PRVDR and send the user
             * to it.
             */
            String logoutUrl =
                SPLoginModule.this.identityProvider.concat(SPLoginModule.this.signOutServlet);
            if(req != null) {
              logoutUrl =
                  logoutUrl.concat(getTargetParameters(req));
              String errorMessage = null;
              try {
                  String attErr = (String)req.getAttribute(UamsServletUtil.ERROR_MESSAGE);
                  if (attErr != null) {
                      errorMessage =
                              URLEncoder.encode(attErr,
                                                "UTF-8");
                  }
              } catch (UnsupportedEncodingException e) {
                  e.printStackTrace();
              }
              if (errorMessage != null) {
                  logoutUrl =
                          logoutUrl.concat("&").concat(UamsServletUtil.ERROR_MESSAGE).concat("=").concat(errorMessage);
              }
            }
            try {
                ((HttpServletResponse)response).sendRedirect(logoutUrl);

            } catch (Exception exp) {
                DebugLog.log("N/A",
                             this,
                             "logout",
                             UamsException.getNestedMessage("failed to redirect the response to the "+
                                                            "IDENTITY PROVIDER's logout page",
                                                            exp));
            }
            return false;
        }

        /**
         * get the ticket from the servlet request
         * @param request ServletRequest object
         *
         * @return String - the ticket or null
         */
        public String getTicket(ServletRequest request) {
            return SPLoginModule.this.marker.getTicket(request);
        }

        /**
         * Fetches the target parameters from the request
         * @param request
         * @return string which contains the request parameters of the target
         * server to which the request is sent.
         * (the IDNTT PRVDR).
         */
        private String getTargetParameters(ServletRequest request) {
            String reqUrl;
            URL url = null;
            String targetParams;
            String contextPath;
            String queryString;

            /*
             * Code to check if one wants to send with a different prtocol, host or
             * port.
             */
            reqUrl =
                    ((HttpServletRequest)request).getRequestURL().toString();

            try {
                url =
                        new URL(reqUrl);
            } catch (MalformedURLException e) {
                String[] args = { reqUrl };
                DebugLog.log(UamsLog.S_UAMS_ERROR,
                             UamsLog.F_UAMS_LOGIN_SERVICE,
                             new UamsOperationException(100033,
                                                        args,
                                                        e));
            }

            if (url != null) {
                reqUrl = editUrl(url);
                if (SPLoginModule.this.toTrace) {
                    DebugLog.log(UamsLog.S_UAMS_DEBUG,
                                 UamsLog.F_UAMS_LOGIN_SERVICE,
                                 "Target URL replaced. New URL is: " + reqUrl);
                }
            }

            targetParams =
                    "?".concat(UamsServletUtil.TARGET_URL).concat("=").concat(reqUrl);
            contextPath =
                    ((HttpServletRequest)request).getContextPath();
            targetParams =
                    targetParams.concat("&").concat(UamsServletUtil.TARGET_CONTEXT).concat("=").concat(contextPath);
            queryString =
                    ((HttpServletRequest)request).getQueryString();
            if (queryString != null) {
                targetParams =
                        targetParams.concat("&").concat(queryString);
            }
            return targetParams;
        }

    }

    private String editUrl(URL url) {
        String editedUrl =
            (this.targetProtocol == null ? url.getProtocol() : this.targetProtocol);
        editedUrl =
                editedUrl.concat("://").concat(this.targetHost == null ? url.getHost() : this.targetHost);
        int port = url.getPort();
        if (port != -1 || this.targetPort != null) {
            editedUrl =
                    editedUrl.concat(":").concat(this.targetPort == null ? String.valueOf(port) : this.targetPort);
        }
        String url_file = url.getPath();
        editedUrl = editedUrl.concat(url_file);
        return editedUrl;
    }

    private static final UamsLoginContext failureCtx =
        new UamsLoginContext() {
            public int getStatus() {
                return 3;
            }

            public int getAuthLevel() {
                return 0;
            }

            public long getUserStatus() {
                return 0;
            }

            public String getTicket() {
                return null;
            }

            public Hashtable getProfile() {
                return null;
            }
        };

    protected class SuccessLoginContext implements UamsLoginContext {
        private String ticket = null;

        private Hashtable profile = null;

        public SuccessLoginContext(String ticket,
                                   Hashtable profile) {
            this.ticket =
                    ticket;
            this.profile =
                    profile;
        }

        public int getStatus() {
            return 1;
        }

        public int getAuthLevel() {
            return 0;
        }

        public long getUserStatus() {
            return 0;
        }

        public String getTicket() {
            return ticket;
        }

        public Hashtable getProfile() {
            return profile;
        }
    }
}
