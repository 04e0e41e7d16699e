/*
 * Gathers login data from servlet request parameters, or redirects the browser to a login or
 * change-password JSP when the needed parameters are missing. init reads parameter names, locale,
 * new-credential lifetime and host name, and loads the info collector that supplies the forms base
 * URL. The inner DataCollector reads those outer fields, so init must run before it is used. The
 * three-argument collectLoginData handles a server reply stored in the login context profile, and
 * the GO_TOSRV profile flag tells the first visit, which redirects, from the return with a filled
 * form, which builds input data.
 */
package mellano.uamsimpl.client.login.servlet;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.servlet.UamsDataCollector;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.client.login.LoginInputData;
import mellano.uamsimpl.shared.login.CredChangeNotVerifiedAdditionalData;
import mellano.uamsimpl.shared.login.CredExpiredRespAdditionalData;
import mellano.uamsimpl.shared.service.UamsSystemPropertiesReader;
import mellano.uamsimpl.shared.utils.Tracer;
import mellano.uamsimpl.shared.utils.resource.UamsLanguageResource;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This module is used to collect information about login and password change.
 */

public class DataCollectorModule extends UamsAbstractModule {
    /**
     * Created during field initialization, so an overriding createService runs before a subclass's
     * own fields and constructor body are set.
     */
    protected UamsService dataCollector = createService();

    /**
     * Default request parameter names, used by init when the module config has no value for the
     * matching PN_ key below.
     */
    protected String DEFAULT_PN_USERNAME = "USERNAME";

    protected String DEFAULT_PN_CREDENTIAL = "PASSWORD";

    protected String DEFAULT_PN_NEW_CREDENTIAL = "NEW_PASSWORD";

    /**
     * Module config keys whose values name the request parameters read for the user, the current
     * credential and the new credential.
     */
    protected String PN_USERNAME = "servlet.datacollector.username";

    protected String PN_CREDENTIAL = "servlet.datacollector.password";

    protected String PN_NEW_CREDENTIAL = "servlet.datacollector.new_password";

    /**
     * Config key for the lifetime, in days, of a newly chosen credential; init converts it to
     * milliseconds.
     */
    protected String PN_NEW_CREDENTIALS_EXPIRATION = "new.credential.expiration";

    protected String PN_UAMS_PROPS_READER =
            "servlet.datacollector.syspropsreader";

    /**
     * Fallback texts used when the language resource has no entry for the PASSWORD_EXPIRED or
     * INVALID_NEW_PASSWORD keys.
     */
    protected static final String PASSWORD_EXPIRED_DEFAULT =
            "Password has expired and must be replaced";

    protected static final String INVALID_NEW_PASSWORD_DEFAULT =
            "Invalid new password. Password does not apply to password validation policy.";

    protected static final String PASSWORD_EXPIRED =
            "DATACOLLECTORMODULE.password_expired";

    protected static final String INVALID_NEW_PASSWORD =
            "DATACOLLECTORMODULE.invalid_new_password";

    protected int DEFAULT_NEW_CREDENTIALS_EXPIRATION = 30; // days

    /**
     * Lifetime of a new credential in milliseconds, filled by init; with the default of 30 days it
     * is 2,592,000,000.
     */
    protected long credExpiration;

    /**
     * JSP names appended to the forms base URL returned by the info collector.
     */
    public final static String PN_UAMS_LOGIN_FORM_NAME = "/LoginForm.jsp";

    public final static String PN_UAMS_CHANGE_PWD_FORM_NAME =
            "/ChangePasswordForm.jsp";

    protected String loginForm = null;

    protected String changePwdForm = null;

    protected String TARGET_TAG = "target";

    /**
     * Profile key for the flag set when the change-password form is sent; the flag marks the next
     * call as a return from that form.
     */
    protected String GO_TOSERVER = "GO_TOSRV";

    /**
     * Names of the request parameters, not their values; filled by init from config.
     */
    protected String username = null;

    protected String cred = null;

    protected String new_cred = null;

    /**
     * Host name of this machine, passed as both host arguments of every LoginInputData built here.
     */
    protected String localHost = null;

    protected UamsSystemPropertiesReader propsReaderService = null;

    protected LoginInfoCollector infoCollector = null;

    /**
     * Replaced in init only when both language and country are configured; otherwise the JVM
     * default stays.
     */
    protected Locale locale = Locale.getDefault();

    public DataCollectorModule() {
    }

    protected UamsService createService() {
        return new DataCollector();
    }

    public UamsModuleDescriptor introduce() {
        return null;
    }

    public void init(UamsModuleManagmentContext context,
            UamsConfigProperties config) throws UamsOperationException {
        // The reader service is named in module config and resolved through the management
        // context; a missing name or a failed lookup stops init.
        String componentName = config.getString(PN_UAMS_PROPS_READER, null);
        if (componentName == null) {
            throw new UamsConfigurationException("not configured: "
                    + PN_UAMS_PROPS_READER);
        }

        propsReaderService =
                (UamsSystemPropertiesReader)context.lookup(componentName);
        if (propsReaderService == null) {
            throw new UamsOperationException(
                    "PropsReaderService service not found: " + componentName);
        }

        // The collector class comes from system properties, falling back to LoginFilter's default,
        // and is built through its public no-argument constructor.
        String className =
                propsReaderService.getString(null,
                        "info.collector.class",
                        LoginFilter.DEFAULT_INFO_COLLECTOR);
        try {
            infoCollector =
                    (LoginInfoCollector)Class.forName(className).newInstance();
        } catch (Exception e) {
            String msg = UamsException.getNestedMessage(
                    "UamsSystem error: failed to load info collector class "
                            + className, e);
            System.out.println(msg);
            throw new UamsOperationException(msg);
        }

        username = config.getString(PN_USERNAME, DEFAULT_PN_USERNAME);
        cred = config.getString(PN_CREDENTIAL, DEFAULT_PN_CREDENTIAL);
        new_cred =
                config.getString(PN_NEW_CREDENTIAL, DEFAULT_PN_NEW_CREDENTIAL);
        String language =
                propsReaderService.getString(null,
                        "servlet.locale.language", null);
        String country =
                propsReaderService.getString(null,
                        "servlet.locale.country", null);
        if ((language != null) && (country != null)) {
            locale = new Locale(language, country);
        }

        // The 1000L literal makes the product long: 30 days is 2,592,000,000 ms, which would
        // overflow int.
        credExpiration =
                1000L * 60 * 60 * 24
                        * config.getInt(PN_NEW_CREDENTIALS_EXPIRATION,
                                DEFAULT_NEW_CREDENTIALS_EXPIRATION);
        try {
            // A host name that cannot be resolved fails init, since every LoginInputData needs it.
            localHost = InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            String msg = UamsException.getNestedMessage("failed: ", e);
            System.out.println(msg);
            throw new UamsOperationException(msg);
        }
    }

    /**
     * After this, getService returns null.
     */
    public void terminate() throws UamsOperationException {
        dataCollector = null;
    }

    public UamsService getService() {
        return dataCollector;
    }

    // UamsDataCollector implementation.
    protected class DataCollector
            implements UamsDataCollector, UamsService {
        public DataCollector() {
        }

        /**
         * Returns input data at once when both the username and credential parameters are present.
         * Otherwise it redirects to the login form and returns null, so null means the response
         * was already sent.
         */
        public UamsLoginInputData collectLoginData(ServletRequest req,
                ServletResponse res) throws UamsOperationException {
            String username = req.getParameter(DataCollectorModule.this.username);
            String cred = req.getParameter(DataCollectorModule.this.cred);
            if ((username != null) && (cred != null)) {
                UamsPasswordCredential passCredtntl =
                        new UamsPasswordCredential(cred);

                // The target is null and the fourth argument is 0 here, where the password-change
                // path passes a target and 1.
                LoginInputData data =
                        new LoginInputData(username, passCredtntl, null, 0,
                                localHost, localHost, null);
                return data;
            } else {
                try {
                    String urlDownToApp =
                            infoCollector.getUamsFormsUrl(req)
                                    + PN_UAMS_LOGIN_FORM_NAME;

                    StringBuffer urlToForm = new StringBuffer(urlDownToApp);
                    urlToForm.append(prepareForwardURL(req));
                    // getPartParams drops errorMessage, so it is added here once, encoded, after
                    // the forwarded parameters.
                    if (req.getParameter("errorMessage") != null) {
                        if (urlToForm.toString().indexOf("?") != -1) {
                            urlToForm.append("&errorMessage=");
                            urlToForm.append(encodeUrlPart(req.getParameter("errorMessage")));
                        } else {
                            urlToForm.append("?errorMessage=");
                            urlToForm.append(encodeUrlPart(req.getParameter("errorMessage")));
                        }
                    }
                    System.out.println("******* DC: url = " + urlToForm);
                    ((HttpServletResponse)res).sendRedirect(urlToForm.toString());
                } catch (Exception e) {
                    String msg = UamsException.getNestedMessage("failed: ", e);
                    System.out.println(msg);
                    throw new UamsOperationException(msg);
                }
                return null; }
        }

        /**
         * Second step, after the server answered with expired or rejected credentials. The answer
         * type picks the message for the form, and the GO_TOSRV flag decides whether the request
         * already holds the filled form.
         */
        public UamsLoginInputData collectLoginData(UamsLoginContext uamsContext,
                ServletRequest req, ServletResponse res)
                throws UamsOperationException {
            Object interact_data = getStoredInteractionData(uamsContext);

            String message = null;
            boolean preCollected = false;

            if (interact_data instanceof CredExpiredRespAdditionalData) {
                message =
                        UamsLanguageResource.getString(
                                DataCollectorModule.PASSWORD_EXPIRED,
                                locale);
                if (message == null) {
                    message = DataCollectorModule.PASSWORD_EXPIRED_DEFAULT;
                }
                Tracer.TRACE("Old cred expired and must be replaced.");

                // A missing flag means the change form was never sent, so the request parameters
                // are not used on this call.
                Object go_to_srv_obj =
                        uamsContext.getProfile().get(GO_TOSERVER);
                preCollected =
                        (go_to_srv_obj == null) ? false
                                : ((Boolean)go_to_srv_obj).booleanValue();
            } else if (interact_data instanceof CredChangeNotVerifiedAdditionalData) {
                message =
                        UamsLanguageResource.getString(
                                DataCollectorModule.INVALID_NEW_PASSWORD,
                                locale);
                if (message == null) {
                    message = DataCollectorModule.INVALID_NEW_PASSWORD_DEFAULT;
                }
                Tracer.TRACE("You have entered an invalid password. Please try another.");

                Object go_to_srv_obj =
                        uamsContext.getProfile().get(GO_TOSERVER);
                preCollected =
                        (go_to_srv_obj == null) ? false
                                : ((Boolean)go_to_srv_obj).booleanValue();
            } else {
                return null;
            }

            String username =
                    req.getParameter(DataCollectorModule.this.username);
            String cred = req.getParameter(DataCollectorModule.this.cred);
            String new_cred =
                    req.getParameter(DataCollectorModule.this.new_cred);
            String pwd_target = req.getParameter("PWD_TARGET");

            UamsPasswordCredential old_credential = null;
            UamsPasswordCredential new_credential = null;

            // All three values and the flag are needed; if any is missing, the form is sent again.
            if ((username != null) && (cred != null) && (new_cred != null)
                    && preCollected) {
                old_credential = new UamsPasswordCredential(cred);
                // The new credential expires at now plus credExpiration. With 30 days and a
                // current time of 1,000,000,000,000 ms, this gives 1,002,592,000,000.
                long expiration_time =
                        DataCollectorModule.this.credExpiration
                                + System.currentTimeMillis();
                new_credential =
                        new UamsPasswordCredential(new_cred, expiration_time);
                // The new credential travels in the additional parameters under new_credential,
                // while the old one is the main credential.
                Hashtable additParameters = new Hashtable();
                additParameters.put("new_credential", new_credential);
                LoginInputData data =
                        new LoginInputData(username, old_credential,
                                pwd_target, 1, localHost, localHost,
                                additParameters);
                return data;
            } else {
                try {
                    String url_down_to_app =
                            infoCollector.getUamsFormsUrl(req)
                                    + PN_UAMS_CHANGE_PWD_FORM_NAME;

                    // Set before the redirect so that the next call with this context builds input
                    // data from the submitted form.
                    uamsContext.getProfile()
                            .put(GO_TOSERVER, Boolean.TRUE);

                    StringBuffer url_to_form = new StringBuffer(url_down_to_app);

                    url_to_form.append(prepareForwardURL(req));
                    // A plain '&' works because prepareForwardURL always returns text that starts
                    // with '?'. A null username becomes an empty m_user.
                    url_to_form.append("&" + "sign=");
                    url_to_form.append(encodeUrlPart(message));
                    url_to_form.append("&" + "m_user=");
                    url_to_form.append(encodeUrlPart(username == null ? "" : username));
                    System.out.println("******* DC change pwd: url = "
                            + url_to_form);
                    ((HttpServletResponse)res).sendRedirect(url_to_form.toString());
                    return null;
                } catch (Exception e) {
                    String msg = UamsException.getNestedMessage("failed: ", e);
                    System.out.println(msg);
                    throw new UamsOperationException(msg);
                }
            }
        }

        protected boolean checkKnownResponseTypes(Object interact_data) {
            return ((interact_data instanceof CredExpiredRespAdditionalData) || (interact_data instanceof CredChangeNotVerifiedAdditionalData));
        }

        /**
         * Returns the interactData entry of the context profile. A null context, a missing profile
         * or entry, or a type that checkKnownResponseTypes rejects ends in an
         * UamsOperationException.
         */
        protected Object getStoredInteractionData(UamsLoginContext context)
                throws UamsOperationException {
            if (context == null) {
                throw new UamsOperationException("context is missing");
            } else {
                Object interact_data = null;
                Hashtable component_profile = context.getProfile();

                if ((component_profile == null)
                        || ((interact_data =
                                component_profile.get("interactData")) == null)) {
                    throw new UamsOperationException(
                            "interaction data missing");
                } else {
                    interact_data =
                            component_profile.get("interactData");
                    if (checkKnownResponseTypes(interact_data)) {
                        return interact_data;
                    } else {
                        System.out.println("Unknown response type: "
                                + interact_data.getClass().getName());
                        throw new UamsOperationException(
                                "unknown response type: "
                                        + interact_data.getClass().getName());
                    }
                }
            }
        }

        /**
         * Puts the forwarded parameters from getPartParams first, then target set to the encoded
         * request URL, which getRequestURL gives without its query string. With nothing to forward
         * the result is ?target=..., so it always starts with '?'.
         */
        protected String prepareForwardURL(ServletRequest req) {
            String params = getPartParams(req);
            String url =
                    ((HttpServletRequest)req).getRequestURL().toString();

            StringBuffer urlToForm = new StringBuffer();
            if (params != null) {
                urlToForm.append(params);
                urlToForm.append("&");
                urlToForm.append(TARGET_TAG);
                urlToForm.append('=');
                urlToForm.append(encodeUrlPart(url));
            } else {
                urlToForm.append("?");
                urlToForm.append(TARGET_TAG);
                urlToForm.append('=');
                urlToForm.append(encodeUrlPart(url));
            }

            return urlToForm.toString();
        }

        /**
         * Credential, error and sign parameters are dropped, so they are not copied into the
         * redirect URL and the form's own values are not duplicated. The match uses these literal
         * names as well as the names configured through PN_CREDENTIAL and PN_NEW_CREDENTIAL. Only
         * the first value of a repeated parameter is kept.
         */
        protected String getPartParams(ServletRequest req) {
            StringBuffer buf = new StringBuffer();
            boolean first = true;
            for (Enumeration params = req.getParameterNames(); params.hasMoreElements();) {
                String name = null;
                String value = null;
                name = (String)params.nextElement();
                value = req.getParameter(name);
                // The username parameter is not in this list, so it is copied into the form URL.
                if (name.equals("NEW_PASSWORD") || name.equals("PASSWORD")
                        || name.equals(DataCollectorModule.this.cred)
                        || name.equals(DataCollectorModule.this.new_cred)
                        || name.equals("errorMessage") || name.equals("sign")) {
                    continue;
                } else if (first == true) {
                    buf.append("?").append(encodeUrlPart(name)).append("=").append(encodeUrlPart(value));
                    first = false;
                } else {
                    buf.append("&").append(encodeUrlPart(name)).append("=").append(encodeUrlPart(value));
                }
            }

            // Returns null, not an empty string, when every parameter was dropped;
            // prepareForwardURL uses this to choose '?'.
            return ((buf.length() == 0) ? null : buf.toString());
        }

        /**
         * URLEncoder uses form encoding, so a space becomes '+'. A null value passes through as
         * null.
         */
        private String encodeUrlPart(String value) {
            if (value == null) {
                return null;
            }
            try {
                return URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return value;
            }
        }
    }

}
