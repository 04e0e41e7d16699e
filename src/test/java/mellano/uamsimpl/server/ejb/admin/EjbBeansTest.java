/*
 * Runs the UAMS EJBs inside the example WebLogic server's container and calls each through its
 * client. These are the object manager bean through WLObjectManager, the public service bean, the
 * login bean through the EJB login service module, and the security callback bean through its
 * proxy and again after serialization. The setup prepares the weblogic server home, starts the
 * program, adds the users from WebLogic7ProvidersTest and deploys the beans, in that order. The
 * users ann and max and their passwords come from that shared setup.
 */
package mellano.uamsimpl.server.ejb.admin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import example.WebLogicServer;
import mellano.test.UamsTestHome;
import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsPrincipalImpl;
import mellano.uams.UamsRoleImpl;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsUserImpl;
import mellano.uams.external.callback.SecurityCallbackHandler;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginSP;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uamsimpl.client.login.LoginInputData;
import mellano.uamsimpl.client.manager.wl.WLObjectManager;
import mellano.uamsimpl.server.ejb.srv.PublicServiceBean;
import mellano.uamsimpl.server.ejb.wl7.WebLogic7ProvidersTest;
import mellano.uamsimpl.shared.login.CredChangeNotVerifiedAdditionalData;
import mellano.uamsimpl.shared.login.CredExpiredRespAdditionalData;
import mellano.uamsx.external.callback.SecurityCallback;
import mellano.uamsx.external.callback.ejb.UamsSecurityBean;
import mellano.uamsx.external.login.SecurityLoginContext;
import mellano.uamsx.external.login.SecurityLoginInputData;

/**
 * The UAMS beans in the example EJB container of the example WebLogic server (the server home with
 * the modules of conf/weblogic), called through their clients as the program joins them.
 */
public class EjbBeansTest {

	@BeforeAll
	static void start() throws Exception {
		WebLogic7ProvidersTest.home("weblogic");
		UamsTestHome.start();
		WebLogic7ProvidersTest.users();
		WebLogicServer.deployBeans();
	}

	/**
	 * Drains the enumeration while hasMore is true and collects each object's name; an empty
	 * enumeration gives an empty list.
	 */
	static List<String> names(UamsEnumeration objects) throws Exception {
		List<String> names = new ArrayList<String>();
		while (objects.hasMore())
			names.add(((UamsObject) objects.next()).getName());
		return names;
	}

	@Test
	void objectManagerBeanThroughWLObjectManager() throws Exception {
		WLObjectManager manager = new WLObjectManager();
		// Opening a session with a null principal is refused; the session for ann is opened before
		// any management call.
		assertThrows(UamsOperationException.class, () -> manager.openUamsSession(null));
		manager.openUamsSession(new UamsPrincipalImpl("ann"));
		UamsUserImpl kim = new UamsUserImpl("kim");
		kim.setCredentials(new UamsPasswordCredential("Secret3pw"));
		manager.addUser(null, kim);
		// Adding the same user name a second time raises a duplication error.
		assertThrows(UamsDuplicationException.class, () -> manager.addUser(null, kim));
		manager.addRole(null, new UamsRoleImpl("auditors"));
		// The role is added to the user read back from the bean and written with setUser, and the
		// next read must show it.
		UamsUser stored = manager.getUser(null, "kim");
		stored.addRole("auditors");
		manager.setUser(null, stored);
		assertTrue(manager.getUser(null, "kim").isInRole("auditors"));
		assertEquals(List.of("kim"), names(manager.getUsers(null, "(role=auditors)", 0)));
		// "aud*" is matched as a prefix of role names.
		assertEquals(List.of("auditors"), names(manager.getRoles(null, "(name=aud*)", 0)));
		// The user and the role are both removed, so each read afterwards fails with not found.
		manager.removeUser(null, "kim");
		manager.removeRole(null, "auditors");
		assertThrows(UamsNotFoundException.class, () -> manager.getUser(null, "kim"));
		assertThrows(UamsNotFoundException.class, () -> manager.getRole(null, "auditors"));
	}

	@Test
	void publicServiceBeanAuthenticatesAndChangesTheCallersPassword() throws Exception {
		PublicServiceBean bean = WebLogicServer.publicService();
		// Status 1 is the success result for max's current password.
		assertEquals(1, bean.authenticate(null, "max", new UamsPasswordCredential("Secret2pw"), null, 0L, 0L, null).getStatus());
		// the caller is the user of the server's naming context
		Properties env = new Properties();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "weblogic.jndi.WLInitialContextFactory");
		env.put(Context.SECURITY_PRINCIPAL, "max");
		// The context object is not kept; it is created only so that max becomes the caller.
		new InitialContext(env);
		// A wrong old password makes changeCredential return false rather than throw; with the
		// right one it returns true, and a fresh bean then authenticates the new password.
		assertFalse(bean.changeCredential(new UamsPasswordCredential("Wrong1pw"), new UamsPasswordCredential("Secret4pw")));
		assertTrue(bean.changeCredential(new UamsPasswordCredential("Secret2pw"), new UamsPasswordCredential("Secret4pw")));
		assertEquals(1, WebLogicServer.publicService().authenticate(null, "max", new UamsPasswordCredential("Secret4pw"), null, 0L, 0L, null).getStatus());
	}

	/**
	 * Builds the login input; with a new password it is put into indata under "new_credential" and
	 * the fourth argument becomes 1, otherwise it is 0.
	 */
	static UamsLoginSPResponse login(UamsLoginSP sp, String user, String password, String newPassword) {
		Hashtable indata = new Hashtable();
		if (newPassword != null)
			indata.put("new_credential", new UamsPasswordCredential(newPassword));
		return sp.login(null, new LoginInputData(user, new UamsPasswordCredential(password), null, newPassword == null ? 0 : 1,
			"ws-1", "portal", indata));
	}

	@Test
	void loginBeanThroughEjbLoginSPProxyModule() throws Exception {
		UamsLoginSP ejb = (UamsLoginSP) UamsSystem.getService(null, "UamsEjbLoginSP");
		UamsLoginContext ctx = login(ejb, "ann", "Secret1pw", null).getLoginCtx();
		assertEquals(1, ctx.getStatus());
		assertEquals("ann", ctx.getProfile().get("UamsUsername"));
		assertTrue(ejb.isValidTicket(ctx.getTicket()));
		// A wrong password gives status 4 in the login context rather than an exception.
		assertEquals(4, login(ejb, "ann", "Wrong1pw", null).getLoginCtx().getStatus());
		assertTrue(ejb.logout(ctx.getTicket()));
		assertFalse(ejb.isValidTicket(ctx.getTicket()));

		UamsUserImpl eve = new UamsUserImpl("eve");
		// The credential is built with a time one second in the past as its second argument; the
		// login below then reports it as expired.
		eve.setCredentials(new UamsPasswordCredential("Secret5pw", System.currentTimeMillis() - 1000));
		UamsSystem.getUamsManager().addUser(UamsSystem.getUamsManager().openUamsSession(null), eve);
		UamsLoginSPResponse expired = login(ejb, "eve", "Secret5pw", null);
		// Status 2 together with CredExpiredRespAdditionalData asks the caller for a new password.
		assertEquals(2, expired.getLoginCtx().getStatus());
		assertTrue(expired.getInteractionData() instanceof CredExpiredRespAdditionalData);
		// The new password "eve" equals the user name and is not accepted; the next call, with
		// Secret6pw, completes the login with status 1.
		assertTrue(login(ejb, "eve", "Secret5pw", "eve") .getInteractionData() instanceof CredChangeNotVerifiedAdditionalData);
		assertEquals(1, login(ejb, "eve", "Secret5pw", "Secret6pw").getLoginCtx().getStatus());
	}

	@Test
	void securityCallbackBeanThroughItsClientProxy() throws Exception {
		// The handler registered as ejb.callback supplies the callback client used for every call
		// below.
		SecurityCallback callback = ((SecurityCallbackHandler) UamsSystem.getService(null, "ejb.callback")).getCallback();
		SecurityLoginContext ctx = callback.login(new SecurityLoginContext(), new SecurityLoginInputData("ann", "Secret1pw".toCharArray()))
			.getLoginContext();
		assertEquals(1, ctx.getStatus());
		// The native token stands for the login: it is valid and names ann until logout, and
		// invalid afterwards.
		String token = ctx.getNativeToken();
		assertTrue(callback.isTokenValid(token));
		assertEquals("ann", callback.getUserName(token));
		assertEquals("ann", callback.getUserProfile(token).get("UamsUsername"));
		assertEquals(4, callback.login(new SecurityLoginContext(), new SecurityLoginInputData("ann", "Wrong1pw".toCharArray()))
			.getLoginContext().getStatus());
		assertTrue(callback.logout(token));
		assertFalse(callback.isTokenValid(token));
	}

	@Test
	void securityCallbackBeanServesAfterPassivationAndActivation() throws Exception {
		UamsSecurityBean bean = new UamsSecurityBean();
		// The bean is set up with "ejb" and empty properties before being passivated.
		bean.init("ejb", new Properties());
		// the container passivates the stateful bean by serializing it and activates the copy
		bean.ejbPassivate();
		ByteArrayOutputStream stored = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(stored)) {
			out.writeObject(bean);
		}
		// The copy read back from the bytes is activated and must then serve a full login and
		// logout on its own.
		UamsSecurityBean active = (UamsSecurityBean) new ObjectInputStream(new ByteArrayInputStream(stored.toByteArray())).readObject();
		active.ejbActivate();
		SecurityLoginContext ctx = active.login(new SecurityLoginContext(), new SecurityLoginInputData("ann", "Secret1pw".toCharArray()))
			.getLoginContext();
		assertEquals(1, ctx.getStatus());
		assertTrue(active.logout(ctx.getNativeToken()));
	}
}
