/*
 * Example host: stands in for a WebLogic 7 server's security framework (no WebLogic can be had
 * here) and does its part and no more. It creates the four UAMS security providers by class
 * name, as the server does from their MBean definitions, initializes them with a provider MBean
 * and the security services, logs users in through the JAAS entries of the authentication
 * provider, asserts identities, asks the authorization provider and the role mapper, adjudicates
 * the results of the authorization providers, and deploys policies and roles. The program
 * (UamsSystem) starts on first use, on the home the JVM properties name.
 */
package example;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.naming.Context;
import javax.naming.InitialContext;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import mellano.uamsimpl.server.ejb.srv.PublicServiceBean;

import weblogic.jndi.WLInitialContextFactory;
import weblogic.management.security.ProviderMBean;
import weblogic.security.Security;
import weblogic.security.principal.WLSUserImpl;
import weblogic.security.service.ContextElement;
import weblogic.security.service.ContextHandler;
import weblogic.security.spi.AdjudicationProvider;
import weblogic.security.spi.Adjudicator;
import weblogic.security.spi.AuthenticationProvider;
import weblogic.security.spi.DeployableAuthorizationProvider;
import weblogic.security.spi.DeployableRoleProvider;
import weblogic.security.spi.Resource;
import weblogic.security.spi.Result;
import weblogic.security.spi.SecurityProvider;
import weblogic.security.spi.SecurityServices;

public class WebLogicServer {

    public static final ProviderMBean MBEAN = new ProviderMBean() {
    };
    public static final SecurityServices SERVICES = new SecurityServices() {
    };
    /** The request context handed to the providers: no values. */
    public static final ContextHandler NO_CONTEXT = new ContextHandler() {
        public String[] getNames() {
            return new String[0];
        }

        public ContextElement[] getValues(String[] names) {
            return new ContextElement[0];
        }

        public Object getValue(String name) {
            return null;
        }
    };

    protected final SecurityProvider authentication;
    protected final SecurityProvider authorization;
    protected final DeployableRoleProvider roles;
    protected final AdjudicationProvider adjudication;

    /** Starts the WebLogic 7 providers. */
    public WebLogicServer() throws Exception {
        this("mellano.uamsimpl.server.ejb.wl7.providers.");
    }

    protected WebLogicServer(String providers) throws Exception {
        authentication = provider(providers + "UamsAuthenticationProviderImpl");
        authorization = provider(providers + "UamsAuthorizationProviderImpl");
        roles = (DeployableRoleProvider) provider(providers + "UamsRoleMapperProviderImpl");
        adjudication = (AdjudicationProvider) provider(providers + "UamsAdjudicationProviderImpl");
    }

    static SecurityProvider provider(String className) throws Exception {
        SecurityProvider provider = (SecurityProvider) Class.forName(className).getDeclaredConstructor().newInstance();
        provider.initialize(MBEAN, SERVICES);
        return provider;
    }

    /** Logs a user in with the login module configuration; the subject holds the user's principals. */
    public Subject login(String user, String password) throws LoginException {
        Subject subject = new Subject();
        runLogin(subject, ((AuthenticationProvider) authentication).getLoginModuleConfiguration(), handler(user, password));
        return subject;
    }

    /** Asserts the identity a token carries and runs the assertion login modules. */
    public Subject assertIdentity(String type, Object token) throws Exception {
        AuthenticationProvider provider = (AuthenticationProvider) authentication;
        return asserted(provider.getIdentityAsserter().assertIdentity(type, token), provider.getAssertionModuleConfiguration());
    }

    /** The server's user principal of the asserted name, then the assertion login modules. */
    static Subject asserted(CallbackHandler handler, AppConfigurationEntry entry) throws Exception {
        NameCallback name = new NameCallback("user: ");
        handler.handle(new Callback[] {name});
        Subject subject = new Subject();
        subject.getPrincipals().add(new WLSUserImpl(name.getName()));
        runLogin(subject, entry, handler);
        return subject;
    }

    static void runLogin(Subject subject, final AppConfigurationEntry entry, CallbackHandler handler) throws LoginException {
        new LoginContext("weblogic", subject, handler, new Configuration() {
            public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
                return new AppConfigurationEntry[] {entry};
            }
        }).login();
    }

    static CallbackHandler handler(final String user, final String password) {
        return new CallbackHandler() {
            public void handle(Callback[] callbacks) throws UnsupportedCallbackException {
                for (Callback callback : callbacks) {
                    if (callback instanceof NameCallback)
                        ((NameCallback) callback).setName(user);
                    else if (callback instanceof PasswordCallback)
                        ((PasswordCallback) callback).setPassword(password.toCharArray());
                    else
                        throw new UnsupportedCallbackException(callback);
                }
            }
        };
    }

    /** The UAMS authorization provider's result for the subject's access to the resource. */
    public Result decide(Subject subject, Resource resource) throws Exception {
        return ((DeployableAuthorizationProvider) authorization).getAccessDecision()
            .isAccessAllowed(subject, getRoles(subject, resource), resource, NO_CONTEXT, null);
    }

    /** The adjudicated decision of the UAMS provider and the server's other authorization providers. */
    public boolean isAccessAllowed(Subject subject, Resource resource, Result... others) throws Exception {
        Result[] results = Arrays.copyOf(new Result[] {decide(subject, resource)}, others.length + 1);
        System.arraycopy(others, 0, results, 1, others.length);
        return adjudicate(results);
    }

    public boolean adjudicate(Result... results) {
        Adjudicator adjudicator = adjudication.getAdjudicator();
        adjudicator.initialize(new String[] {authorization.getClass().getName()});
        return adjudicator.adjudicate(results);
    }

    public Map getRoles(Subject subject, Resource resource) {
        return roles.getRoleMapper().getRoles(subject, resource, NO_CONTEXT);
    }

    public void deployPolicy(Resource resource, String... roleNames) throws Exception {
        ((DeployableAuthorizationProvider) authorization).deployPolicy(resource, roleNames);
    }

    public void undeployPolicy(Resource resource) throws Exception {
        ((DeployableAuthorizationProvider) authorization).undeployPolicy(resource);
    }

    public void deployRole(Resource resource, String role, String... principals) throws Exception {
        roles.deployRole(resource, role, principals);
    }

    public void undeployRole(Resource resource, String role) throws Exception {
        roles.undeployRole(resource, role);
    }

    public void shutdown() {
        authentication.shutdown();
        authorization.shutdown();
        roles.shutdown();
        adjudication.shutdown();
    }

    /** Deploys the UAMS beans in the server's EJB container, the caller being the current subject. */
    public static void deployBeans() {
        EjbContainer.deployBeans(Security::getCurrentSubject);
    }

    /**
     * Starts the server's JMS: the embedded ActiveMQ broker "uams" of this JVM (the one the
     * program's JMS listener reaches at vm://uams), whose connection factory and topic uams.ha the
     * server binds as UamsConnectionFactory and UamsTopic. The returned connection keeps the
     * broker up until it is closed.
     */
    public static Connection startJms() throws Exception {
        Hashtable<String, String> env = new Hashtable<String, String>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "org.apache.activemq.jndi.ActiveMQInitialContextFactory");
        env.put(Context.PROVIDER_URL, "vm://uams?broker.persistent=false&broker.useJmx=false");
        Context jms = new InitialContext(env);
        ConnectionFactory factory = (ConnectionFactory) jms.lookup("ConnectionFactory");
        WLInitialContextFactory.bind("UamsConnectionFactory", factory);
        WLInitialContextFactory.bind("UamsTopic", jms.lookup("dynamicTopics/uams.ha"));
        Connection connection = factory.createConnection();
        connection.start();
        return connection;
    }

    /** A PublicServiceBean of the server's EJB container (it has no home: its methods are called on it). */
    public static PublicServiceBean publicService() throws Exception {
        return (PublicServiceBean) EjbContainer.create(PublicServiceBean.class, Security::getCurrentSubject);
    }

    /** An EJB method as the server names it: type <ejb>, keys module, ejb and method. */
    public static Resource ejb(final String module, final String ejb, final String method) {
        return new Resource() {
            public String getType() {
                return "<ejb>";
            }

            public long getID() {
                return toString().hashCode();
            }

            public String[] getKeys() {
                return new String[] {"module", "ejb", "method"};
            }

            public String[] getValues() {
                return new String[] {module, ejb, method};
            }

            public Resource getParentResource() {
                return null;
            }

            public String toString() {
                return "type=<ejb>, module=" + module + ", ejb=" + ejb + ", method=" + method;
            }
        };
    }

    /**
     * WebLogicServer user password module ejb method role...: logs the user in, asserts the
     * ticket's identity, deploys the EJB method's policy for the roles and tells the decision,
     * then deploys the role "callers" of the method to the roles and tells the subject's roles,
     * before and after undeploying it.
     */
    public static void main(String[] args) throws Exception {
        run(new WebLogicServer(), args);
    }

    public static List<String> names(Subject subject) {
        List<String> names = new ArrayList<String>();
        for (Principal principal : subject.getPrincipals())
            names.add(principal.getName());
        return names;
    }

    static void run(WebLogicServer server, String[] args) throws Exception {
        if (args.length < 6) {
            System.out.println("arguments: user password module ejb method role...");
            return;
        }
        String[] roleNames = Arrays.copyOfRange(args, 5, args.length);
        Subject subject = server.login(args[0], args[1]);
        System.out.println("login: " + names(subject));
        String ticket = subject.getPrincipals().iterator().next().getName();
        System.out.println("asserted: " + names(server.assertIdentity("UamsTicket", ticket)));
        Resource resource = ejb(args[2], args[3], args[4]);
        server.deployPolicy(resource, roleNames);
        System.out.println("access: " + server.decide(subject, resource) + " allowed " + server.isAccessAllowed(subject, resource));
        server.deployRole(resource, "callers", roleNames);
        System.out.println("roles: " + server.getRoles(subject, resource).keySet());
        server.undeployRole(resource, "callers");
        System.out.println("roles after undeploy: " + server.getRoles(subject, resource).keySet());
        server.shutdown();
    }
}
