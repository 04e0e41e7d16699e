package mellano.test;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import mellano.uams.UamsSystem;

/**
 * Copies a shipped home (conf/NAME) into a fresh folder under target/ and points
 * UamsSystem at it. Each test class runs in its own JVM, so each starts its own copy.
 */
public final class UamsTestHome {

	private UamsTestHome() {
	}

	/**
	 * Copies conf/NAME to target/test-homes/NAME-&lt;n&gt;/ and sets mellano.security.home and
	 * mellano.security.root to it. UamsSystem is not loaded yet, so the copy may still be changed.
	 */
	public static File prepare(String name) throws IOException {
		Path src = new File("conf", name).toPath();
		Path dst = Files.createTempDirectory(Files.createDirectories(Path.of("target", "test-homes")), name + "-");
		try (Stream<Path> files = Files.walk(src)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path to = dst.resolve(src.relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(to);
				else
					Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
			}
		}
		String home = dst.toFile().getAbsolutePath() + File.separator;
		System.setProperty("mellano.security.home", home);
		System.setProperty("mellano.security.root", home);
		return dst.toFile();
	}

	/** Appends lines to a file of a prepared home (e.g. extra modules or properties). */
	public static void append(File home, String file, String... lines) throws IOException {
		Files.writeString(new File(home, file).toPath(), "\n" + String.join("\n", lines) + "\n",
			java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
	}

	/** Loads UamsSystem, which starts the program on the prepared home. */
	public static void start() {
		UamsSystem.getVersion();
	}

	/** Prepares conf/server and starts the program on it. */
	public static File startServer() throws IOException {
		File home = prepare("server");
		start();
		return home;
	}

	/**
	 * Runs a main class in a fresh JVM on the given home (with -Dname=value properties)
	 * and returns what it printed.
	 */
	public static String run(File home, String mainClass, String... properties) throws Exception {
		String dir = home.getAbsolutePath() + File.separator;
		List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
			"-cp", System.getProperty("java.class.path"),
			"-Dmellano.security.home=" + dir, "-Dmellano.security.root=" + dir));
		for (String p : properties)
			cmd.add("-D" + p);
		cmd.add(mainClass);
		Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(process.getInputStream().readAllBytes());
		process.waitFor();
		return out;
	}
}
