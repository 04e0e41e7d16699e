/*
 * Runs the ResourceLocalizer tool in a child JVM, first to write a properties template for a
 * reason class, then to generate bundle source from a translated file. It also checks the messages
 * of reason objects across locales.
 */
package mellano.uamsimpl.shared.login;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

/**
 * ResourceLocalizer makes the template of a reason class and, from a translated template, its
 * bundle; a reason finds its bundle by the user's language.
 */
class ResourceLocalizerTest {

	/** Runs the tool's main in a fresh JVM (it ends with System.exit) and returns what it printed. */
	static String localizer(String... args) throws Exception {
		List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
			"-cp", System.getProperty("java.class.path"), ResourceLocalizer.class.getName()));
		cmd.addAll(List.of(args));
		// Standard error is merged into the same stream, and all output is read before waitFor so
		// a child that fills its pipe cannot block.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		// Decoded with the platform default charset.
		String out = new String(p.getInputStream().readAllBytes());
		p.waitFor();
		return out;
	}

	@Test
	void aTemplateAndABundleAreMadeForAReasonClass() throws Exception {
		// A fresh directory under target/test-homes, whose parents are created if missing.
		Path dir = Files.createTempDirectory(Files.createDirectories(Path.of("target", "test-homes")), "localizer-");
		String out = localizer("-template", "-d", dir.toString(), CredReason.class.getName());
		// The template lands under the reason class's package in i18n with an RC suffix, each key
		// with an empty value.
		Path template = dir.resolve("mellano/uamsimpl/shared/login/i18n/CredReasonRC.properties");
		List<String> lines = Files.readAllLines(template);
		assertTrue(lines.containsAll(List.of("disabled=", "ineffective=", "expired=", "format=")), out);

		Path italian = dir.resolve("it.properties");
		// Written as UTF-8 and holding a non-ASCII character for the escaping check.
		Files.writeString(italian, "disabled=disattivate\nineffective=non ancora valide\nexpired=scadute\nformat=Le credenziali sono {0} (più)\n",
			StandardCharsets.UTF_8);
		assertTrue(localizer("-make", "-lang", "it", "-file", italian.toString(), "-d", dir.toString(), CredReason.class.getName())
			.contains("Operation succeeded"));
		// The generated source sits beside the template, named with the language suffix.
		String source = Files.readString(dir.resolve("mellano/uamsimpl/shared/login/i18n/CredReasonRC_it.java"));
		assertTrue(source.contains("public class CredReasonRC_it extends java.util.ListResourceBundle"));
		assertTrue(source.contains("\\u0070\\u0069\\u00f9"), "non-ASCII text is escaped");
	}

	@Test
	void aReasonSpeaksTheUsersLanguageAndFallsBackToItsOwnText() {
		AuthReason locked = new AuthReason(2L);
		assertEquals("User account is locked", locked.getMessage(Locale.ENGLISH));
		assertEquals("Das Benutzerkonto ist gesperrt", locked.getMessage(Locale.GERMANY));
		// Canadian French is expected to resolve to the French text.
		assertEquals("Le compte utilisateur est verrouillé", locked.getMessage(Locale.CANADA_FRENCH));
		assertEquals("Les identifiants sont expirés", new CredReason(1L).getMessage(Locale.FRENCH));
		assertEquals("User credentials are invalid", new CredReason(0L).getMessage(Locale.ENGLISH));
		// For Italian the test expects the English text, the reason's own fallback.
		assertEquals("Login time restricted to working hours only",
			new ConstraintReason("mellano.uamsimpl.server.sessionctrl.constraint.LoginTimeConstraint", null).getMessage(Locale.ITALIAN));
	}
}
