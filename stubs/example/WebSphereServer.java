/*
 * Example host: stands in for a WebSphere 5 application server (none can be had here) and does
 * its part and no more. At start it runs the UAMS startup bean (UamsWsServerStartupBean.start
 * starts the program), deploys the UAMS beans in its EJB container (their callers are the
 * subjects of WSSubject) and creates the custom user registry that its security settings name,
 * UamsRegistry, which it initializes with the registry's properties; at stop it runs the startup
 * bean's stop, which stops the program.
 */
package example;

import java.util.Properties;

import mellano.uamsimpl.shared.startup.was.UamsWsServerStartupBean;

import com.ibm.websphere.security.UserRegistry;
import com.ibm.websphere.security.auth.WSSubject;

public class WebSphereServer {

    protected final UamsWsServerStartupBean startup;
    protected final UserRegistry registry;

    public WebSphereServer(Properties registryProperties) throws Exception {
        startup = (UamsWsServerStartupBean) EjbContainer.create(UamsWsServerStartupBean.class, WSSubject::getCallerSubject);
        startup.start();
        EjbContainer.deployBeans(WSSubject::getCallerSubject);
        registry = (UserRegistry) Class.forName("mellano.uamsimpl.server.ejb.was5.UamsRegistry").getDeclaredConstructor().newInstance();
        registry.initialize(registryProperties);
    }

    /** The user registry, as the server asks it. */
    public UserRegistry getRegistry() {
        return registry;
    }

    public void stop() throws Exception {
        startup.stop();
    }

    /**
     * WebSphereServer user password: starts the server, checks the user's password with the
     * registry and tells the security name it gives (a ticket), the user's groups (the roles of
     * the session), the realm and whether the user is valid, then stops.
     */
    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.out.println("arguments: user password");
            return;
        }
        WebSphereServer server = new WebSphereServer(new Properties());
        UserRegistry registry = server.getRegistry();
        String name = registry.checkPassword(args[0], args[1]);
        System.out.println("security name: " + name);
        System.out.println("groups: " + registry.getUniqueGroupIds(name));
        System.out.println("realm: " + registry.getRealm() + ", valid user: " + registry.isValidUser(args[0]));
        server.stop();
    }
}
