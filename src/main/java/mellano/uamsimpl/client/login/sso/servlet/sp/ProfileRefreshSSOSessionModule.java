/*
 * Adds the user's profile to the service provider's HTTP session after the parent ticket refresh
 * has run. The init method looks up a profile service by its configured name. The createService
 * method returns an inner service. On each request, that service reads the ticket from the session
 * and the application id from the request. When a ticket exists and no profile is cached, it
 * fetches the profile and stores it in the session. Attribute names come from system properties,
 * with UamsServletUtil constants as defaults.
 */
package mellano.uamsimpl.client.login.sso.servlet.sp;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsProfileService;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.client.login.sso.servlet.UamsServletUtil;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uamsimpl.shared.utils.property.UamsSystemPropertiesReaderUtil;

import java.util.Hashtable;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class ProfileRefreshSSOSessionModule extends
                                            TicketRefreshSSOSessionModule {

    protected static final String PN_PROFILE_SERVICE = "profile.service";

    protected UamsProfileService profileService = null;

    public void init(UamsModuleManagmentContext moduleMMC,
                     UamsConfigProperties moduleConfig) throws UamsOperationException {
        // The parent configuration runs first. Without the profile.service property, init throws
        // UamsConfigurationException and the module never gets a profile service.
        super.init(moduleMMC, moduleConfig);
        String serviceName = moduleConfig.getString(PN_PROFILE_SERVICE, null);
        if (serviceName == null) {
            throw new UamsConfigurationException("Profile service not configured : " + PN_PROFILE_SERVICE);
        }

        // A lookup result of the wrong type fails on this cast with ClassCastException, while a
        // null result is rejected just below.
        this.profileService =
            (UamsProfileService)moduleMMC.lookup(serviceName);
        if (this.profileService == null) {
            throw new UamsConfigurationException("Profile service " + serviceName + " " +
                                                 "was not found.");
        }
    }

    protected UamsService createService() {
        return new ProfileRefreshSSOSessionService();
    }

    /**
     * The service reads profileService through the enclosing module on every call. So init must
     * have completed before refreshSessionDetails is used.
     */
    protected class ProfileRefreshSSOSessionService extends TicketRefreshSSOSessionModule.TicketRefreshSSOSessionService
                                                    implements RefreshSessionDetailsService,
                                                               UamsService {

        public ProfileRefreshSSOSessionService() {
            super();
        }

        public UamsLoginContext refreshSessionDetails(ServletRequest request,
                                                      ServletResponse response) {
            // The parent's session refresh runs before the profile step, and its returned context
            // is discarded.
            super.refreshSessionDetails(request,
                                        response);
            UamsLoginContext ctx = null;
            String attProfile =
                UamsSystemPropertiesReaderUtil.getString(null,
                                                         "login.complete.att.profile",
                                                         UamsServletUtil.PROFILE);
            String attAppId =
                UamsSystemPropertiesReaderUtil.getString(null,
                                                         "login.complete.att.appid",
                                                         UamsServletUtil.APPLICATION_ID);
            HttpServletRequest req = (HttpServletRequest)request;
            String attTicket =
                UamsSystemPropertiesReaderUtil.getString(null,
                                                         "login.complete.att.ticket",
                                                         UamsServletUtil.TICKET);
            // The ticket and profile come from the session, but the application id is read from a
            // request attribute, not a parameter.
            String ticket = (String)req.getSession().getAttribute(attTicket);
            String appId = (String)req.getAttribute(attAppId);
            Hashtable profile =
                (Hashtable)req.getSession().getAttribute(attProfile);
            // A fetch happens only for a logged-in session whose profile is missing. For example,
            // the first request with a ticket triggers getProfile; a later request finds the
            // cached Hashtable and skips the call.
            if (ticket != null &&
                profile == null) {
                try {
                    // With an application id, the profile is scoped to that application; otherwise
                    // only the ticket is used.
                    if (appId != null) {
                        profile =
                                ProfileRefreshSSOSessionModule.this.profileService.getProfile(ticket,
                                                                                              appId);
                    } else {
                        profile =
                                ProfileRefreshSSOSessionModule.this.profileService.getProfile(ticket);
                    }
                    // If getProfile returns null, the session still holds no profile, so the next
                    // request will try again.
                    req.getSession().setAttribute(attProfile,
                                                  profile);
                } catch (UamsException uex) {
                    // The failure is only logged, leaving no profile in the session, so a later
                    // request retries the fetch.
                    DebugLog.log("N/A",
                                 this,
                                 "refreshSessionDetails",
                                 UamsException.getNestedMessage("failed to retrieve the profile",
                                                                uex));
                }
            }
            // ctx is never assigned, so this always returns null to the caller.
            return ctx;
        }
    }

}
