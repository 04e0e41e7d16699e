/*
 * Example host: stands in for an EJB container (none can be had here) and does its part and no
 * more. It creates a session bean, hands it its session context (whose caller is the subject the
 * server names), calls ejbCreate and then the bean's methods as its home and remote interfaces
 * are called; remove calls ejbRemove. An exception that the interface does not declare reaches
 * the client as a RemoteException (an EJBException on a local interface). The homes are bound in
 * the in-JVM naming of the WebLogic and WebSphere stand-ins.
 */
package example;

import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.security.Identity;
import java.security.Principal;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.security.auth.Subject;

import mellano.uamsimpl.server.ejb.admin.ObjectManagerBean;
import mellano.uamsimpl.server.ejb.admin.ObjectManagerHome;
import mellano.uamsx.external.callback.ejb.EJBSecurityCallbackHome;
import mellano.uamsx.external.callback.ejb.EJBSecurityCallbackProxy;
import mellano.uamsx.external.callback.ejb.UamsSecurityBean;
import mellano.uamsx.login.ejb.basic.UamsEjbBasicLoginBean;
import mellano.uamsx.login.ejb.basic.UamsEjbBasicLoginHome;

import weblogic.jndi.WLInitialContextFactory;

public final class EjbContainer {

    private EjbContainer() {
    }

    /**
     * Deploys the UAMS beans and binds their homes in the server's naming: ObjectManagerBean
     * (uams.ObjectManagerHome), UamsEjbBasicLoginBean (UamsEjbBasicLogin) and UamsSecurityBean
     * (mellano.uams.EJBCallback).
     */
    public static void deployBeans(Callable<Subject> caller) {
        WLInitialContextFactory.bind("uams.ObjectManagerHome", home(ObjectManagerHome.class, ObjectManagerBean.class, caller));
        WLInitialContextFactory.bind(UamsEjbBasicLoginHome.JNDI_NAME, home(UamsEjbBasicLoginHome.class, UamsEjbBasicLoginBean.class, caller));
        WLInitialContextFactory.bind(EJBSecurityCallbackProxy.DEFAULT_EJB_LOOKUP_NAME,
            home(EJBSecurityCallbackHome.class, UamsSecurityBean.class, caller));
    }

    /** A session bean ready for calls: created, its context set and ejbCreate called. */
    public static Object create(Class<?> beanClass, final Callable<Subject> caller) throws Exception {
        Object bean = invoke(null, beanClass.getDeclaredConstructor(), new Object[0]);
        ((SessionBean) bean).setSessionContext((SessionContext) Proxy.newProxyInstance(EjbContainer.class.getClassLoader(),
            new Class<?>[] {SessionContext.class}, new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
                    final String name = callerName(caller.call());
                    if (method.getName().equals("getCallerIdentity"))
                        return new Identity(name) {
                        };
                    if (method.getName().equals("getCallerPrincipal"))
                        return new Principal() {
                            public String getName() {
                                return name;
                            }
                        };
                    throw new IllegalStateException(method.getName() + " is not supported by the example container");
                }
            }));
        invoke(bean, beanClass.getMethod("ejbCreate"), new Object[0]);
        return bean;
    }

    static String callerName(Subject subject) {
        if (subject == null || subject.getPrincipals().isEmpty())
            return "<anonymous>";
        return subject.getPrincipals().iterator().next().getName();
    }

    /** The home of a bean: each create() makes a bean and gives its remote (or local) object. */
    public static <H> H home(Class<H> homeInterface, final Class<?> beanClass, final Callable<Subject> caller) {
        return homeInterface.cast(Proxy.newProxyInstance(EjbContainer.class.getClassLoader(), new Class<?>[] {homeInterface},
            new InvocationHandler() {
                public Object invoke(Object proxy, Method create, Object[] args) throws Exception {
                    if (!create.getName().equals("create"))
                        throw new IllegalStateException(create.getName() + " is not supported by the example container");
                    final Object bean;
                    try {
                        bean = EjbContainer.create(beanClass, caller);
                    } catch (Exception e) {
                        throw declared(e, create);
                    }
                    return Proxy.newProxyInstance(EjbContainer.class.getClassLoader(), new Class<?>[] {create.getReturnType()},
                        new InvocationHandler() {
                            public Object invoke(Object proxy, Method call, Object[] args) throws Exception {
                                boolean remove = call.getName().equals("remove") && call.getParameterCount() == 0;
                                try {
                                    return EjbContainer.invoke(bean, remove ? bean.getClass().getMethod("ejbRemove")
                                        : bean.getClass().getMethod(call.getName(), call.getParameterTypes()), args);
                                } catch (Exception e) {
                                    throw declared(e, call);
                                }
                            }
                        });
                }
            }));
    }

    /** The exception as the client gets it from the interface's method. */
    static Exception declared(Exception e, Method call) {
        for (Class<?> declared : call.getExceptionTypes())
            if (declared.isInstance(e))
                return e;
        if (Arrays.asList(call.getExceptionTypes()).contains(RemoteException.class))
            return new RemoteException(e.toString(), e);
        return new EJBException(e);
    }

    /** Calls a method of the bean (or a constructor), throwing what it throws. */
    static Object invoke(Object bean, Executable target, Object[] args) throws Exception {
        try {
            return target instanceof Method ? ((Method) target).invoke(bean, args) : ((Constructor<?>) target).newInstance(args);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof Error)
                throw (Error) e.getCause();
            throw (Exception) e.getCause();
        }
    }
}
