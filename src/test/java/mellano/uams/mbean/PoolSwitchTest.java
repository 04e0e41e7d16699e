/*
 * Exercises switching the active database pool of the cluster service on the rdbms home. A JMS
 * broker is started first and then the program, after which the pool is switched three ways: by
 * the command-line sender, by the JMX operation for one cluster, and by the operation for all
 * clusters. Each switch is applied asynchronously, so every check polls until the pool changes and
 * no bounce is running.
 */
package mellano.uams.mbean;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.management.ManagementFactory;
import java.util.Collections;

import javax.jms.Connection;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.RuntimeMBeanException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import example.WebLogicServer;
import mellano.test.UamsTestHome;
import mellano.uams.UamsSystem;
import mellano.uams.storage.ha.ClusterInformation;
import mellano.uams.storage.ha.UamsPoolDispatherModule;
import mellano.uams.tools.UamsJMSSender;

/**
 * The pool switch of conf/rdbms through the JMS of the example WebLogic server (the embedded
 * ActiveMQ broker behind UamsConnectionFactory and UamsTopic): UamsJMSSender's message and the
 * JMX operations of UamsJMXHATrigger switch the cluster JDBC_CLUSTER, whose JMS listener bounces it.
 */
public class PoolSwitchTest {

	/**
	 * Shared by the setup, the teardown and the test. The connection is kept only so the teardown
	 * can close it.
	 */
	static Connection jms;
	static ClusterInformation cluster;

	@BeforeAll
	static void start() throws Exception {
		// The home is copied first and the broker started before the program starts, so the broker
		// is already running when the program comes up.
		UamsTestHome.prepare("rdbms");
		jms = WebLogicServer.startJms();
		UamsTestHome.start();
		cluster = (ClusterInformation) UamsSystem.getService(null, "objects.db.cluster");
	}

	@AfterAll
	static void stop() throws Exception {
		jms.close();
	}

	static Object switched(String pool) throws Exception {
		// Polls up to 60 times, 250 ms apart (about 15 seconds), until the pool matches and no
		// bounce is in progress. The current pool is returned even on timeout, so the assertion
		// shows the pool actually reached.
		for (int i = 0; i < 60 && !(cluster.getActivePool().equals(pool) && !UamsPoolDispatherModule.isBounsing()); i++)
			Thread.sleep(250);
		return cluster.getActivePool();
	}

	@Test
	void senderAndJmxTriggerSwitchThePool() throws Exception {
		assertEquals("primary", cluster.getActivePool());
		// the listener subscribes a second after the start
		Thread.sleep(2000);
		UamsJMSSender.main(new String[] {"ops", "Ops1pw", "t3://localhost:17001", "WL", "JDBC_CLUSTER", "redundant1"});
		assertEquals("redundant1", switched("redundant1"));

		MBeanServer mbeans = ManagementFactory.getPlatformMBeanServer();
		ObjectName trigger = new ObjectName("UamsJMXHATrigger:name=UamsJMXHATrigger");
		// JMX needs the parameter type names: six Strings for switchClusterToPool and four for
		// switchAll.
		String[] four = Collections.nCopies(4, String.class.getName()).toArray(new String[0]);
		mbeans.invoke(trigger, "switchClusterToPool", new Object[] {"t3://localhost:17001", "ops", "Ops1pw", "WL", "JDBC_CLUSTER", "primary"},
			Collections.nCopies(6, String.class.getName()).toArray(new String[0]));
		assertEquals("primary", switched("primary"));
		// switchAll from primary is expected to land on redundant1 with this home's cluster setup.
		mbeans.invoke(trigger, "switchAll", new Object[] {"t3://localhost:17001", "ops", "Ops1pw", "WL"}, four);
		assertEquals("redundant1", switched("redundant1"));
		// A server type other than WL is refused. JMX wraps a runtime exception thrown by an MBean
		// operation in RuntimeMBeanException, so the cause is checked.
		RuntimeMBeanException refused = assertThrows(RuntimeMBeanException.class,
			() -> mbeans.invoke(trigger, "switchAll", new Object[] {"t3://localhost:17001", "ops", "Ops1pw", "WAS"}, four));
		assertTrue(refused.getCause() instanceof IllegalArgumentException);
	}
}
