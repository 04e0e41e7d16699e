package mellano.uamsimpl.tools;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.tools.ToolProvider;

/** Runs a tool's main in a fresh JVM (most of them exit) and compiles what a tool generated. */
public final class ToolRunner {

	private ToolRunner() {
	}

	/** Runs mainClass with -D properties (name=value), standard input and arguments; returns what it printed. */
	public static String run(String classPath, String[] properties, String stdin, String mainClass, String... args) throws Exception {
		List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
			"-cp", classPath == null ? System.getProperty("java.class.path") : classPath + File.pathSeparator + System.getProperty("java.class.path")));
		for (String p : properties)
			cmd.add("-D" + p);
		cmd.add(mainClass);
		cmd.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		if (stdin != null)
			process.getOutputStream().write(stdin.getBytes());
		process.getOutputStream().close();
		String out = new String(process.getInputStream().readAllBytes());
		process.waitFor();
		return out;
	}

	/** Compiles the sources into classes against the test class path (and extra), asserting success. */
	public static void compile(File classes, String extraClassPath, File... sources) throws Exception {
		Files.createDirectories(classes.toPath());
		List<String> args = new ArrayList<>(List.of("-nowarn", "-d", classes.getPath(), "-cp",
			System.getProperty("java.class.path") + (extraClassPath == null ? "" : File.pathSeparator + extraClassPath)));
		for (File f : sources)
			args.add(f.getPath());
		assertTrue(ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])) == 0, "javac " + args);
	}

	/** Copies the shipped home conf/NAME into a fresh folder under target/ (for a tool in its own JVM). */
	public static File copyHome(String name) throws Exception {
		Path src = new File("conf", name).toPath();
		Path dst = Files.createTempDirectory(Files.createDirectories(Path.of("target", "test-homes")), name + "-");
		try (java.util.stream.Stream<Path> files = Files.walk(src)) {
			for (Path p : (Iterable<Path>) files::iterator)
				if (!Files.isDirectory(p))
					Files.copy(p, Files.createDirectories(dst.resolve(src.relativize(p).toString()).getParent()).resolve(p.getFileName()));
		}
		return dst.toFile().getAbsoluteFile();
	}

	/** The -D properties that point a tool at a home. */
	public static String[] on(File home, String... more) {
		String dir = home.getPath() + File.separator;
		List<String> props = new ArrayList<>(List.of("mellano.security.home=" + dir, "mellano.security.root=" + dir, "mellano.system.home=" + dir));
		props.addAll(Arrays.asList(more));
		return props.toArray(new String[0]);
	}

	/** Writes a file, creating its folders. */
	public static File write(File file, String text) throws Exception {
		Files.createDirectories(file.getParentFile().toPath());
		Files.writeString(file.toPath(), text);
		return file;
	}
}
