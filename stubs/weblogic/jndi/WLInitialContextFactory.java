/*
 * Stand-in for WebLogic's weblogic.jndi.WLInitialContextFactory (no registry serves WebLogic): the naming service of the example server in this JVM (no remote server: the provider URL is not used). The example servers bind their EJB homes and JMS objects; a context looks them up by name. A context made with a security principal makes that user the thread's user, as a login to the server would (Security.getCurrentSubject).
 */
package weblogic.jndi;

import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

public class WLInitialContextFactory implements InitialContextFactory {

    private static final Map<String, Object> names = new ConcurrentHashMap<String, Object>();
    private static final ThreadLocal<String> user = new ThreadLocal<String>();

    /** Binds an object (an EJB home, a JMS factory or topic) under its JNDI name. */
    public static void bind(String name, Object object) {
        names.put(name, object);
    }

    /** The user named by the last context this thread made with a security principal. */
    public static String getUser() {
        return user.get();
    }

    public Context getInitialContext(Hashtable env) throws NamingException {
        Object principal = env == null ? null : env.get(Context.SECURITY_PRINCIPAL);
        if (principal != null && !"".equals(principal))
            user.set(principal.toString());
        return new InitialContext(true) {
            public Object lookup(String name) throws NamingException {
                Object found = names.get(name);
                if (found == null)
                    throw new NameNotFoundException(name);
                return found;
            }
        };
    }
}
