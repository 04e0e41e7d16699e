package mellano.uamsimpl.server.comm;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.scan.StandardJarScanner;

import mellano.test.UamsTestHome;

/**
 * Runs the server program in other JVMs on free ports of this machine, for the client program
 * that the test starts in its own JVM (prepare the servers before the client home).
 */
final class CommServers {

	private CommServers() {
	}

	static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0); DatagramSocket d = new DatagramSocket(s.getLocalPort())) {
			return s.getLocalPort();
		}
	}

	/** A program in another JVM and what it printed. */
	static final class Program {
		final Process process;
		final StringBuffer out = new StringBuffer();

		Program(Process process) {
			this.process = process;
			Thread reader = new Thread(() -> {
				try (BufferedReader r = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
					for (String line; (line = r.readLine()) != null;)
						out.append(line).append('\n');
				} catch (IOException e) {
				}
			});
			reader.setDaemon(true);
			reader.start();
			Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		}

		/** Waits until the program printed the text (or ended), and returns what it printed. */
		String await(String text) throws InterruptedException {
			for (int i = 0; i < 1200 && out.indexOf(text) < 0 && process.isAlive(); i++)
				Thread.sleep(100);
			if (out.indexOf(text) < 0)
				throw new IllegalStateException("no '" + text + "' in:\n" + out);
			return out.toString();
		}

		void stop() throws InterruptedException {
			process.destroy();
			process.waitFor(20, TimeUnit.SECONDS);
		}
	}

	/** Starts a main class in another JVM on this test's class path. */
	static Program java(File home, String mainClass, List<String> properties, String... args) throws IOException {
		List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
			"--add-opens", "java.base/java.lang=ALL-UNNAMED", "-cp", System.getProperty("java.class.path")));
		if (home != null) {
			String dir = home.getAbsolutePath() + File.separator;
			cmd.addAll(List.of("-Dmellano.security.home=" + dir, "-Dmellano.security.root=" + dir, "-Dmellano.system.home=" + dir));
		}
		for (String p : properties)
			cmd.add("-D" + p);
		cmd.add(mainClass);
		cmd.addAll(List.of(args));
		return new Program(new ProcessBuilder(cmd).redirectErrorStream(true).start());
	}

	/** The standalone server on a copy of conf/server, and its ports. */
	static final class Server {
		final Program program;
		final int port = freePort(), uamsPort = freePort(), statsPort = freePort(), testPort = freePort();

		/** Starts it; the system properties reader answers "site" with the name. */
		Server(String name, String... properties) throws Exception {
			File home = UamsTestHome.prepare("server");
			UamsTestHome.append(home, "uams.modules", "sys.props.reader.property.site=" + name);
			List<String> props = new ArrayList<>(List.of("uams.server.startup=enabled", "uams.server.port=" + port,
				"uams.server.uams.port=" + uamsPort, "uams.server.stats.port=" + statsPort, "uams.server.test.port=" + testPort));
			props.addAll(List.of(properties));
			program = java(home, "mellano.uamsimpl.shared.utils.UamsServerStartup", props);
			program.await("Server started successfully");
		}
	}

	/**
	 * Starts the web application (src/main/webapp) in an embedded Tomcat 9 on a free port (the
	 * README runs it under UamsTomcatStartup); its listener starts UamsSystem on -Dmellano.security.home.
	 */
	public static void main(String[] args) throws Exception {
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(new File(System.getProperty("mellano.security.home"), "tomcat").getAbsolutePath());
		tomcat.setPort(0);
		tomcat.setAddDefaultWebXmlToWebapp(false);
		Context ctx = tomcat.addWebapp("/UamsWebApp", new File("src/main/webapp").getAbsolutePath());
		((StandardJarScanner) ctx.getJarScanner()).setScanClassPath(false);
		tomcat.start();
		System.out.println("web application on port " + tomcat.getConnector().getLocalPort());
		tomcat.getServer().await();
	}
}
