/*
 * Example host: stands in for a WebLogic 7 client's JAAS login (no WebLogic can be had here) and
 * does its part and no more: a JAAS configuration of the UAMS login module (UamsJaasLoginModuleImpl)
 * and the client's own login module, which asks for the URL of the server (URLCallback), run with
 * the callback handler UamsWLCallbackHandler.
 */
package example;

import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.AppConfigurationEntry.LoginModuleControlFlag;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import mellano.uamsimpl.client.login.jaas.wl7.UamsWLCallbackHandler;

import weblogic.security.auth.callback.URLCallback;

public class WebLogicClient {

    /** The client's login module: asks for the server's URL, which the subject keeps as a public credential. */
    public static class ServerURLLoginModule implements LoginModule {
        private Subject subject;
        private CallbackHandler handler;
        private String url;

        public void initialize(Subject subject, CallbackHandler handler, Map<String, ?> shared, Map<String, ?> options) {
            this.subject = subject;
            this.handler = handler;
        }

        public boolean login() throws LoginException {
            URLCallback callback = new URLCallback("URL: ");
            try {
                handler.handle(new Callback[] {callback});
            } catch (Exception e) {
                throw new LoginException(e.toString());
            }
            url = callback.getURL();
            if (url == null || url.trim().isEmpty())
                throw new FailedLoginException("No server URL");
            return true;
        }

        public boolean commit() {
            subject.getPublicCredentials().add(url);
            return true;
        }

        public boolean abort() {
            return true;
        }

        public boolean logout() {
            subject.getPublicCredentials().remove(url);
            return true;
        }
    }

    /** Logs in with the handler: the subject gets the UAMS ticket (a principal) and the server's URL. */
    public static Subject login(CallbackHandler handler) throws LoginException {
        Subject subject = new Subject();
        new LoginContext("weblogic.client", subject, handler, new Configuration() {
            public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
                return new AppConfigurationEntry[] {
                    new AppConfigurationEntry("mellano.uamsimpl.client.login.jaas.UamsJaasLoginModuleImpl",
                        LoginModuleControlFlag.REQUIRED, new java.util.HashMap<String, Object>()),
                    new AppConfigurationEntry(ServerURLLoginModule.class.getName(), LoginModuleControlFlag.REQUIRED,
                        new java.util.HashMap<String, Object>())};
            }
        }).login();
        return subject;
    }

    /** WebLogicClient user password [target]: logs in; the handler asks for the URL on standard input. */
    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.out.println("arguments: user password [target]");
            return;
        }
        Subject subject = login(new UamsWLCallbackHandler(args[0], args[1], args.length > 2 ? args[2] : null));
        System.out.println("principals: " + WebLogicServer.names(subject) + ", server: " + subject.getPublicCredentials(String.class));
    }
}
