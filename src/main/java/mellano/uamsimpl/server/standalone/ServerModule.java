/*
 * Runs a standalone NIO socket server as a module: init reads the bind and thread-pool settings,
 * activate calls start, and deactivate or terminate call shutdown. start opens two selectors and
 * registers one non-blocking server channel per configured port with connectsSelector. It then
 * starts a connections-listener thread backed by an acceptors pool, a requests-listener thread
 * backed by a task-runners pool, and a daemon UDP statistics agent. Those threads share the
 * isAlive flag, the selectors, the selectedKeys set and the ServerStatistics object. shutdown
 * clears isAlive first, then closes the pools, the stats channel and both selectors.
 */
package mellano.uamsimpl.server.standalone;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

public class ServerModule extends UamsAbstractModule {

	public static final String PN_SERVER_BINDS = "server.binds";
	public static final String PN_STATS_BINDS = "stats.bind";
	public static final String PN_MIN_DISPATCH_THREADS = "dispatch.granted.free";
	public static final String PN_MAX_DISPATCH_THREADS = "dispatch.resource.limit";
	public static final String PN_DISPATCH_WAIT = "dispatch.wait.time";
	public static final String PN_DISPATCH_TRACE = "dispatch.track.resource";
	public static final String PN_MIN_SERVICE_THREADS = "service.granted.free";
	public static final String PN_MAX_SERVICE_THREADS = "service.resource.limit";
	public static final String PN_SERVICE_WAIT = "service.wait.time";
	public static final String PN_SERVICE_TRACE = "service.track.resource";

	public static final String BINDS_DELIMITER = ",";
	public static final String BIND_DELIMITER = ":";

	// prints the fully prefixed property names
	public static void main(String[] args) {
		// For example, the first line printed is server.main.property.server.binds.
		String prefix = "server.main.property.";
		System.out.println(prefix + PN_SERVER_BINDS);
		System.out.println(prefix + PN_STATS_BINDS);
		System.out.println(prefix + PN_MIN_DISPATCH_THREADS);
		System.out.println(prefix + PN_MAX_DISPATCH_THREADS);
		System.out.println(prefix + PN_DISPATCH_WAIT);
		System.out.println(prefix + PN_DISPATCH_TRACE);
		System.out.println(prefix + PN_MIN_SERVICE_THREADS);
		System.out.println(prefix + PN_MAX_SERVICE_THREADS);
		System.out.println(prefix + PN_SERVICE_WAIT);
		System.out.println(prefix + PN_SERVICE_TRACE);
	}

	// ================ properties and their deafults

	protected int DEFAULT_MIN_DISPATCH_THREADS = 1;
	/**
	 * These are the fallbacks init uses when a property is absent: each pool limit defaults to one
	 * thread and each wait time to 3.
	 */
	protected int DEFAULT_MAX_DISPATCH_THREADS = 1;
	protected int DEFAULT_MIN_SERVICE_THREADS = 1;
	protected int DEFAULT_MAX_SERVICE_THREADS = 1;
	protected int DEFAULT_MAX_WAIT = 3;
	/**
	 * makeBinds loads this class for every bind that names no task class of its own.
	 */
	protected String DEFAULT_TASK_CLASS = null;
	protected boolean DEFAULT_TRACE = false;

	/**
	 * The -1 and false values are replaced in init by the configured value or its default.
	 */
	protected String serversbind = null;
	protected String statsbind = null;
	protected int min_dispatch_threads = -1;
	protected int max_dispatch_threads = -1;
	protected int dispatch_timeout = -1;
	protected boolean dispatch_trace = false;
	protected int min_service_threads = -1;
	protected int max_service_threads = -1;
	protected int service_timeout = -1;
	protected boolean service_trace = false;

	// ================ operational data

	// selection variables
	protected Selector connectsSelector = null;
	/**
	 * requestsSelector is handed to each acceptors-pool runnable and to the requests listener,
	 * while connectsSelector only ever holds OP_ACCEPT registrations from makeBinds.
	 */
	protected Selector requestsSelector = null;
	protected ThreadResourcePool acceptorsPool = null;
	protected ThreadResourcePool runnersPool = null;
	/**
	 * This set is shared by the connections listener and the acceptors pool together with its
	 * runnables, and each start replaces it with a fresh LinkedHashSet.
	 */
	protected Set selectedKeys = null;

	// selection-threads pool variables
	protected volatile boolean isAlive = false;

	// statistics channel
	protected volatile DatagramChannel statsChannel = null;

	// =========== server statistics ================

	protected ServerStatistics stats = null;

	// ================ module management methods

	public UamsModuleDescriptor introduce() {
		return null;
	}

	public UamsService getService() {
		return null;
	}

	/**
	 * Both bind properties are mandatory and raise UamsConfigurationException when absent, while
	 * the thread counts, wait times and trace flags fall back to the DEFAULT_ fields. Values are
	 * only stored here, and nothing is opened until activate.
	 */
	public void init(UamsModuleManagmentContext context,
			UamsConfigProperties config) throws UamsOperationException {
		// read configuration
		serversbind = config.getString(PN_SERVER_BINDS, null);
		if (serversbind == null)
			throw new UamsConfigurationException("not configured: "
					+ PN_SERVER_BINDS);
		statsbind = config.getString(PN_STATS_BINDS, null);
		if (statsbind == null)
			throw new UamsConfigurationException("not configured: "
					+ PN_STATS_BINDS);
		min_dispatch_threads = config.getInt(PN_MIN_DISPATCH_THREADS,
				DEFAULT_MIN_DISPATCH_THREADS);
		max_dispatch_threads = config.getInt(PN_MAX_DISPATCH_THREADS,
				DEFAULT_MAX_DISPATCH_THREADS);
		dispatch_timeout = config
				.getInt(PN_DISPATCH_WAIT, DEFAULT_MAX_WAIT);
		dispatch_trace = config.getBoolean(PN_DISPATCH_TRACE, DEFAULT_TRACE);
		min_service_threads = config.getInt(PN_MIN_SERVICE_THREADS,
				DEFAULT_MIN_SERVICE_THREADS);
		max_service_threads = config.getInt(PN_MAX_SERVICE_THREADS,
				DEFAULT_MAX_SERVICE_THREADS);
		service_timeout = config
				.getInt(PN_SERVICE_WAIT, DEFAULT_MAX_WAIT);
		service_trace = config
				.getBoolean(PN_SERVICE_TRACE, DEFAULT_TRACE);
	}

	/**
	 * start runs before super.activate, so a failure to bind or to start threads surfaces as
	 * UamsOperationException with the nested message, and superclass activation is skipped.
	 */
	public void activate() throws UamsOperationException {
		try {
			start();
		}
		catch (Exception e) {
			throw new UamsOperationException(UamsException.getNestedMessage(e));
		}
		super.activate();
	}

	/**
	 * This mirrors activate: a failing shutdown is wrapped the same way, and super.deactivate is
	 * then not reached.
	 */
	public void deactivate() throws UamsOperationException {
		try {
			shutdown();
		}
		catch (Exception e) {
			throw new UamsOperationException(UamsException.getNestedMessage(e));
		}
		super.deactivate();
	}

	public void terminate() throws UamsOperationException {
		deactivate();
	}

	// common methods

	protected void start() throws Exception {
		// A second start while running does nothing. shutdown resets isAlive, so a later start
		// builds fresh selectors, a fresh key set and fresh statistics.
		if (isAlive)
			return;
		selectedKeys = new LinkedHashSet();
		stats = new ServerStatistics();
		// Both selectors must exist before makeBinds, because it registers each server channel
		// with connectsSelector.
		connectsSelector = Selector.open();
		requestsSelector = Selector.open();
		try {
			makeBinds(); // bind
		}
		catch (Exception e) {
			// A failed bind closes both selectors before the exception propagates, which also
			// cancels the keys and closes any server channels already registered.
			selectorShutdown(connectsSelector);
			selectorShutdown(requestsSelector);
			throw e;
		}
		// isAlive is set before any thread starts, because the statistics loop only runs while it
		// is true.
		isAlive = true;
		// The pool is built before its listener because the listener receives it in its
		// constructor, and runnersPool precedes the requests listener for the same reason.
		acceptorsPool = createAcceptorsPool();
		Thread thr = new Thread(createConnectionsListener(),
				"ConnectionsListener");
		thr.setPriority(Thread.MAX_PRIORITY);
		// Listener threads are non-daemon, so they keep the JVM alive, whereas the statistics
		// agent below is a daemon.
		thr.setDaemon(false);
		thr.start();
		// now the "RequestsListener" thread/pool
		runnersPool = createRunnersPool();
		thr = new Thread(createRequestsListener(), "RequestsListener");
		thr.setPriority(Thread.NORM_PRIORITY);
		thr.setDaemon(false);
		thr.start();
		// statistics agent
		thr = new Thread(createStatisticsRunner(), "ServerStatisticsAgent");
		thr.setPriority(Thread.NORM_PRIORITY);
		thr.setDaemon(true);
		thr.start();
	}

	/**
	 * This pairs a parsed listen address with the task constructor named in the bind, which is
	 * null when the bind names no class.
	 */
	protected class ServerBind {
		protected InetSocketAddress addr = null;
		protected Constructor ctor = null;

		protected ServerBind(InetSocketAddress _addr, Constructor _ctor) {
			addr = _addr;
			ctor = _ctor;
		}

		public InetSocketAddress getAddress() {
			return addr;
		}

		public Constructor getTaskCtor() {
			return ctor;
		}
	}

	/**
	 * For "8001,8002:some.TaskClass" two server channels are opened. Port 8001 gets the
	 * constructor of DEFAULT_TASK_CLASS, which is loaded once and reused by every port-only bind,
	 * and port 8002 gets the no-argument constructor of some.TaskClass.
	 */
	protected void makeBinds() throws Exception {
		if (serversbind == null)
			throw new Exception("server binds not set");
		StringTokenizer stk = new StringTokenizer(serversbind, BINDS_DELIMITER);
		Constructor defaultConstr = null;
		Constructor constr;
		while (stk.hasMoreTokens()) {
			ServerBind sb = parseBind(stk.nextToken());
			constr = sb.getTaskCtor();
			if (constr == null) {
				if (defaultConstr == null) {
					Class clazz = Class.forName(DEFAULT_TASK_CLASS);
					constr = clazz.getConstructor();
					defaultConstr = constr;
				}
				constr = defaultConstr;
			}
			// make channel to keep accept() connections
			ServerSocketChannel requestChannel = createServerSocketChannel(sb);
			requestChannel.configureBlocking(false);
			// The task constructor is the key's attachment, so the OP_ACCEPT handling for this key
			// can tell which task class serves the port.
			requestChannel.register(connectsSelector, SelectionKey.OP_ACCEPT,
					constr);
			// The channel binds to the address from InetAddress.getLocalHost(), not the wildcard
			// address, so it only accepts connections made to that address.
			requestChannel.socket().bind(sb.getAddress());
			System.out.println(sb.getAddress() + " :: bound to task "
					+ constr.getName());
		}
	}

	protected ServerBind parseBind(String str) throws Exception {
		// bind := [port [':' task_class-name]]
		String port = null;
		InetSocketAddress addr = null;
		Constructor constr = null;
		// Everything after the first ':' is taken as a class name, and that class must have a
		// public no-argument constructor or getConstructor throws NoSuchMethodException. A port
		// that is not a decimal integer makes Integer.parseInt throw NumberFormatException, which
		// aborts start.
		int idx = str.indexOf(BIND_DELIMITER);
		if (idx == -1)
			port = str;
		else {
			port = str.substring(0, idx);
			constr = Class.forName(str.substring(idx + 1, str.length()))
					.getConstructor();
		}
		addr = new InetSocketAddress(InetAddress.getLocalHost(), Integer
				.parseInt(port));
		return new ServerBind(addr, constr);
	}

	/**
	 * This is an overridable factory; it receives the bind so a subclass can pick the channel per
	 * address.
	 */
	protected ServerSocketChannel createServerSocketChannel(ServerBind bind)
			throws IOException {
		return ServerSocketChannel.open();
	}

	/**
	 * Clearing isAlive first lets the statistics loop end, and closing its datagram channel also
	 * ends a receive that is blocked waiting. Fields are nulled so that a later start creates
	 * everything anew.
	 */
	protected void shutdown() throws Exception {
		if (!isAlive)
			return;
		isAlive = false;

		acceptorsPool.closeAll();
		acceptorsPool = null;
		runnersPool.closeAll();
		runnersPool = null;

		DatagramChannel sdgc = statsChannel;
		if (sdgc != null) {
			try {
				sdgc.close();
			}
			catch (IOException e) {
				ErrorLog.logException("Stats shutdown", e, this.getClass());
			}
		}

		selectorShutdown(connectsSelector);
		connectsSelector = null;
		selectorShutdown(requestsSelector);
		requestsSelector = null;
	}

	protected void selectorShutdown(Selector selector) {
		// Every key is cancelled and its socket closed, and then the selector is closed. If the
		// key set changes during iteration, the walk restarts with a fresh iterator. Repeating
		// cancel or close on a key already handled has no effect, so revisiting keys is harmless.
		// An IOException on one channel is logged and the remaining keys are still processed.
		Set keys = selector.keys();
		Iterator it = keys.iterator();
		while (true) {
			try {
				while (it.hasNext()) {
					SelectionKey key = (SelectionKey) it.next();
					try {
						key.cancel();
						SelectableChannel sc = key.channel();
						if (sc instanceof SocketChannel)
							((SocketChannel) sc).socket().close();
						else if (sc instanceof ServerSocketChannel)
							((ServerSocketChannel) sc).socket().close();
						else
							System.out.println("Unexpected channel class: "
									+ sc);
					}
					catch (IOException e) {
						ErrorLog.logException("channel shutdown:", e, this
								.getClass());
					}
				}
				try {
					selector.close();
				}
				catch (IOException e) {
					ErrorLog.logException("selector close:", e, this.getClass());
				}
				break; // all done
			}
			catch (ConcurrentModificationException e) {
				it = selector.keys().iterator();
			}
		}
	}

	/**
	 * start calls each of these overridable factories only after the pool it passes in has been
	 * created.
	 */
	protected Runnable createConnectionsListener() {
		return new ConnectionsListener(connectsSelector, selectedKeys,
				acceptorsPool);
	}

	protected Runnable createRequestsListener() {
		return new RequestsListener(requestsSelector, runnersPool, stats);
	}

	/**
	 * The dispatch settings are translated into the pool's own property names. granted.free and
	 * resource.limit take the min and max thread counts, wait.time takes dispatch_timeout, and
	 * pool.quiet is the negation of the trace flag, so turning tracing on makes the pool
	 * non-quiet. Unlike the runners pool, this pool also receives selectedKeys.
	 */
	protected ThreadResourcePool createAcceptorsPool()
			throws UamsOperationException {
		ThreadResourcePool res = new AcceptorsPool(); // will create own runner
															// for the pool
		Properties props = new Properties();
		props.put("pool.name", "AcceptorsPool");
		props.put("expiration.time", "-1");
		props.put("granted.free", Integer.toString(min_dispatch_threads));
		props.put("resource.limit", Integer.toString(max_dispatch_threads));
		props.put("wait.time", Integer.toString(dispatch_timeout));
		props.put("track.resource", Boolean.valueOf(dispatch_trace).toString());
		props.put("pool.quiet", Boolean.valueOf(!dispatch_trace).toString());
		res.init(props, selectedKeys);
		res.createConnections();
		return res;
	}

	protected ThreadResourcePool createRunnersPool()
			throws UamsOperationException {
		// This uses the same property mapping as the acceptors pool, but takes the values from the
		// service settings.
		ThreadResourcePool res = new TaskRunnersPool(); // will create own
															// runner for the
															// pool
		Properties props = new Properties();
		props.put("pool.name", "RunnersPool");
		props.put("expiration.time", "-1");
		props.put("granted.free", Integer.toString(min_service_threads));
		props.put("resource.limit", Integer.toString(max_service_threads));
		props.put("wait.time", Integer.toString(service_timeout));
		props.put("track.resource", Boolean.valueOf(service_trace).toString());
		props.put("pool.quiet", Boolean.valueOf(!service_trace).toString());
		res.init(props);
		res.createConnections();
		return res;
	}

	protected class AcceptorsPool extends ThreadResourcePool {
		protected AcceptorsPool() {
			super("AcceptorsRunner", null, null, Thread.MAX_PRIORITY);
		}

		protected ManagedRunnable createPoolRunnable() {
			// Each runnable gets half the service wait time, with a minimum of 1: service_timeout
			// 3 gives 1, 10 gives 5, and 0 or 1 give 1.
			return new AcceptorsRunner(this, selectedKeys, requestsSelector,
					(service_timeout > 1) ? service_timeout / 2 : 1, stats);
		}
	}

	protected class TaskRunnersPool extends ThreadResourcePool {
		protected TaskRunnersPool() {
			super("TaskRunner", null, null);
		}

		protected ManagedRunnable createPoolRunnable() {
			return new TaskRunner(this, stats);
		}
	}

	protected Runnable createStatisticsRunner() throws Exception {
		if (statsbind == null)
			throw new Exception("statistics binds not set");
		// The agent's address combines the local host address with the port in statsbind. The
		// datagram socket itself is opened and bound inside the agent thread.
		InetAddress iniaddr = InetAddress.getLocalHost();
		final InetSocketAddress isa = new InetSocketAddress(iniaddr, Integer
				.parseInt(statsbind));
		System.out.println(isa + " :: bound to statistic requests.");
		Runnable statsAgent = new Runnable() {
			public void run() {
				DatagramChannel dgc = null;
				Throwable thr = null;
				ByteBuffer buf = ByteBuffer.allocateDirect(1024);
				try {
					dgc = DatagramChannel.open();
					// The channel is published in the volatile field so that shutdown, running on
					// another thread, can close it.
					statsChannel = dgc;
					// In blocking mode, receive waits for a request datagram. The loop ends when
					// shutdown clears isAlive or closes the channel.
					dgc.configureBlocking(true);
					dgc.socket().bind(isa);
				}
				catch (Exception e) {
					ErrorLog.logException("Stat Channel creation", e, this
							.getClass());
					// A channel that cannot be opened or bound ends this thread with an Error, and
					// the server keeps running without statistics.
					throw new Error(e.toString());
				}
				while (isAlive && dgc.isOpen()) {
					try {
						buf.clear();
						SocketAddress sa = dgc.receive(buf);
						if (!isStatReqPermitted(sa, buf)) //  check if request is permitted
							continue;
						// Pool sizes are sampled on each request, so every reply reflects the
						// pools at that moment.
						stats.setDispatchers_count(acceptorsPool.size());
						stats.setActive_dispatchers_count(acceptorsPool
								.inUseCount());
						stats.setRunners_count(runnersPool.size());
						stats.setActive_runners_count(runnersPool.inUseCount());
						buf.clear();
						stats.getStatData(buf);
						// getStatData writes through an IntBuffer view, so buf keeps position 0
						// and limit at capacity. send therefore transmits all 1024 bytes, with the
						// 28 bytes of counters first.
						dgc.send(buf, sa);
					}
					catch (Throwable e) {
						// A failure while handling one request is logged, and the agent goes on to
						// wait for the next one.
						ErrorLog.logException("StatAgent", e, this.getClass());
					}
				}
				try {
					dgc.socket().close();
				}
				catch (Exception e) {
					ErrorLog.logException("Stats shutdown", e, this.getClass());
				}
			}
		};
		return statsAgent;
	}
	
	
	/**
	 * This is a hook for filtering statistics requests by sender or content; here every request is
	 * answered.
	 */
	protected boolean isStatReqPermitted( SocketAddress sa, ByteBuffer buf) {
		return true;
	}

}
