/*
 * Writes event-bundle XML into a temporary folder, runs the bundle compiler on it, compiles the
 * generated Java with ToolRunner.compile and loads the class through a new class loader as a
 * UamsLogEventBundle. The message properties the compiler writes are copied into the test class
 * folder, so the parent loader finds them as resources. Generated report methods are called by
 * reflection, and their text is read back from uams_text0.log in the home of the server started
 * once before all tests. Further tests validate bundles against their DTD, and run the upgrader to
 * write event ids from an old generated class into XML and then upgrade to a newer bundle that
 * must still compile.
 */
package mellano.uamsimpl.tools.log.compiler;

import static org.junit.jupiter.api.Assertions.*;
import static mellano.uamsimpl.tools.ToolRunner.*;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.SAXException;

import mellano.test.UamsTestHome;
import mellano.uams.log.UamsLogEvent;
import mellano.uams.log.UamsLogEventBundle;

/** EventBundleXmlCompiler, EventBundleParser and UamsEventsUpgrader on event bundles of their own. */
class EventBundleToolsTest {

	/**
	 * Home of the server started once for all tests; report checks read its text log.
	 */
	static File home;

	/**
	 * A fresh folder per test, so generated files of one test do not mix with another's.
	 */
	@TempDir
	File dir;

	/**
	 * Three attributes (string, int, string_array) and two events; message placeholders name an
	 * event attribute by its position from 1 or by its name, so in ORDER_PLACED {1} is CUSTOMER
	 * and {2} is AMOUNT, and CUSTOMER alice with AMOUNT 42 reads "Order of 42 placed by alice".
	 */
	static final String BUNDLE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<eventbundle>\n  <attributes>\n"
		+ "    <attribute name=\"CUSTOMER\" type=\"string\"><msg>nobody</msg></attribute>\n"
		+ "    <attribute name=\"AMOUNT\" type=\"int\"><msg>0</msg></attribute>\n"
		+ "    <attribute name=\"ITEMS\" type=\"string_array\"><msg></msg></attribute>\n  </attributes>\n  <events>\n"
		+ "    <event eid=\"0\" name=\"ORDER_PLACED\" severity=\"S_AUDIT_MEDIUM\" facility=\"F_UAMS_ADMINISTRATION\">\n"
		+ "      <eventattributes><attr name=\"CUSTOMER\"/><attr name=\"AMOUNT\"/></eventattributes>\n"
		+ "      <eventmessages><message locale=\"default\">Order of {2} placed by {1}</message>"
		+ "<message locale=\"de_DE\">Bestellung von {2} durch {1}</message></eventmessages>\n    </event>\n"
		+ "    <event eid=\"1\" name=\"ORDER_FAILED\" severity=\"S_UAMS_ERROR\" facility=\"F_UAMS_ADMINISTRATION\">\n"
		+ "      <eventattributes><attr name=\"CUSTOMER\"/><attr name=\"ITEMS\"/></eventattributes>\n"
		+ "      <eventmessages><message locale=\"default\">Order of {CUSTOMER} failed for {ITEMS}</message></eventmessages>\n    </event>\n"
		+ "  </events>\n</eventbundle>\n";

	@BeforeAll
	static void start() throws Exception {
		// Starting the server once makes the logging of every test go to files in this home.
		home = UamsTestHome.startServer();
	}

	/** Compiles the generated class, puts its message bundles on the class path and returns the bundle. */
	static UamsLogEventBundle load(File dir, String className, String source) throws Exception {
		// Generated classes go to their own subfolder; compile asserts that javac succeeded.
		File classes = new File(dir, "classes");
		compile(classes, null, new File(dir, source));
		// Folder the test classes were loaded from; a bundle copied there replaces any file of the
		// same name from an earlier test.
		File classPath = new File(EventBundleToolsTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		for (File f : dir.listFiles())
			if (f.getName().endsWith(".properties"))
				Files.copy(f.toPath(), new File(classPath, f.getName()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		// The child loader holds only the generated classes and delegates the rest,
		// UamsLogEventBundle included, to the test's loader, which is what lets the cast succeed.
		URLClassLoader cl = new URLClassLoader(new URL[] {classes.toURI().toURL()}, EventBundleToolsTest.class.getClassLoader());
		return (UamsLogEventBundle) cl.loadClass(className).getConstructor().newInstance();
	}

	@Test
	void compilerWritesAClassAndMessageBundlesThatReportEvents() throws Exception {
		File xml = write(new File(dir, "ShopEvents.xml"), BUNDLE);
		// The class goes into package shop; the sources and message bundles are written next to
		// the XML, one properties file for the default messages and one for de_DE.
		EventBundleXmlCompiler.main(new String[] {"-package", "shop", xml.getPath()});
		assertTrue(new File(dir, "ShopEvents_res.properties").exists() && new File(dir, "ShopEvents_res_de_DE.properties").exists());
		UamsLogEventBundle bundle = load(dir, "shop.ShopEvents", "ShopEvents.java");
		// setString and setInt fill attributes by index from 0, so slot 0 is CUSTOMER and slot 1
		// AMOUNT, matching {1} and {2} of the message.
		UamsLogEvent placed = bundle.getEvent(0, "alice", "t-1", "SHOP", 0x100, 0x80).setString(0, "alice").setInt(1, 42);
		assertEquals("Order of 42 placed by alice", placed.getEventMessage());
		// The Locale overload is on UamsLogEventImpl, hence the cast; Locale.GERMANY picks the
		// de_DE text.
		assertEquals("Bestellung von 42 durch alice", ((mellano.uams.log.UamsLogEventImpl) placed).getEventMessage(Locale.GERMANY));

		// the generated report method reaches UamsLog of the running program
		bundle.getClass().getMethod("reportORDER_FAILEDEvent", String.class, String.class, String.class, String.class, String[].class)
			.invoke(bundle, "bob", "t-2", "SHOP", "bob", new String[] {"pen", "ink"});
		// After three context strings the report method takes the event's attributes, CUSTOMER and
		// the ITEMS array; the log shows the context joined by | and the array as [pen,ink].
		String text = Files.readString(new File(home, "uams_text0.log").toPath());
		assertTrue(text.contains("|SHOP|t-2|bob") && text.contains("[pen,ink]"), text);
	}

	@Test
	void aFatalEventCompilesAndIsReported() throws Exception {
		// Only ORDER_FAILED changes, from error to fatal severity, which getEventInfo(1) must
		// report.
		File xml = write(new File(dir, "FatalEvents.xml"), BUNDLE.replace("S_UAMS_ERROR", "S_UAMS_FATAL"));
		EventBundleXmlCompiler.main(new String[] {"-package", "shop", xml.getPath()});
		UamsLogEventBundle bundle = load(dir, "shop.FatalEvents", "FatalEvents.java");
		assertEquals(mellano.uams.log.UamsLog.S_UAMS_FATAL, bundle.getEventInfo(1).severity);
		bundle.getClass().getMethod("reportORDER_FAILEDEvent", String.class, String.class, String.class, String.class, String[].class)
			.invoke(bundle, "dan", "t-3", "SHOP", "dan", new String[] {"cup"});
		String text = Files.readString(new File(home, "uams_text0.log").toPath());
		// The expected text pins the line break and the FATAL tag between the context and the
		// attribute values.
		assertTrue(text.contains("|SHOP|t-3|dan\n |FATAL| dan|[cup]"), text);
	}

	@Test
	void aDoubleAttributeIsLoggedWithItsValue() throws Exception {
		// ITEMS becomes a double, so the report method is found with a primitive double.class
		// parameter.
		File xml = write(new File(dir, "PriceEvents.xml"), BUNDLE.replace("\"ITEMS\" type=\"string_array\"", "\"ITEMS\" type=\"double\""));
		EventBundleXmlCompiler.main(new String[] {"-package", "shop", xml.getPath()});
		UamsLogEventBundle bundle = load(dir, "shop.PriceEvents", "PriceEvents.java");
		bundle.getClass().getMethod("reportORDER_FAILEDEvent", String.class, String.class, String.class, String.class, double.class)
			.invoke(bundle, "eve", "t-4", "SHOP", "eve", 2.5);
		String text = Files.readString(new File(home, "uams_text0.log").toPath());
		assertTrue(text.contains("|SHOP|t-4|eve\n |ERROR| eve|2.5"), text);
	}

	@Test
	void parserChecksABundleAgainstItsDtd() throws Exception {
		File good = write(new File(dir, "good.xml"), BUNDLE);
		// true asks for validation; the valid bundle parses to a document with two event elements.
		assertEquals(2, EventBundleParser.parse(good, true).getElementsByTagName("event").getLength());
		// An unknown severity fails validation with the bad value in the message, and an event
		// without eid is rejected as well.
		File bad = write(new File(dir, "bad.xml"), BUNDLE.replace("S_UAMS_ERROR", "S_BOGUS"));
		SAXException e = assertThrows(SAXException.class, () -> EventBundleParser.parse(bad, true));
		assertTrue(e.getMessage().contains("S_BOGUS"), e.getMessage());
		File noEid = write(new File(dir, "noeid.xml"), BUNDLE.replace(" eid=\"1\"", ""));
		assertThrows(SAXException.class, () -> EventBundleParser.parse(noEid, true));
	}

	@Test
	void upgraderAlinesEventIdsAndUpgradesABundleThatStillCompiles() throws Exception {
		// alinement: the event ids of an old generated class are written into the XML
		File java75 = write(new File(dir, "Old75Events.java"), "public class Old75Events {\n"
			+ "    public static final int EVENT_ORDER_PLACED_ID = 0;\n    public static final int EVENT_ORDER_FAILED_ID = 1;\n}\n");
		// The regex removes every single-digit eid, so the ids can only come from the constants of
		// the old class.
		File xml75 = write(new File(dir, "events75.xml"), BUNDLE.replaceAll(" eid=\"\\d\"", ""));
		// The upgrader takes its action from this system property, which stays set for whatever
		// runs later in this JVM.
		System.setProperty("mellano.uams.events.aliner.action", "alineUamsEvents75");
		UamsEventsUpgrader.main(new String[] {java75.getPath(), xml75.getPath()});
		// The rewritten XML lists attributes as eid, facility, name, which is the order the check
		// expects.
		assertTrue(Files.readString(xml75.toPath()).contains("eid=\"1\" facility=\"F_UAMS_ADMINISTRATION\" name=\"ORDER_FAILED\""));

		// upgrade: ORDER_PLACED keeps its id, ORDER_FAILED and ITEMS are deprecated, ORDER_RETURNED is new
		File xml8 = write(new File(dir, "Shop8Events.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<eventbundle>\n  <attributes>\n"
			+ "    <attribute name=\"CUSTOMER\" type=\"string\"><msg>nobody</msg></attribute>\n"
			+ "    <attribute name=\"AMOUNT\" type=\"int\"><msg>0</msg></attribute>\n  </attributes>\n  <events>\n"
			+ "    <event eid=\"9\" name=\"ORDER_RETURNED\" severity=\"S_AUDIT_LOW\" facility=\"F_UAMS_ADMINISTRATION\">\n"
			+ "      <eventattributes><attr name=\"CUSTOMER\"/></eventattributes>\n"
			+ "      <eventmessages><message locale=\"default\">Order of {1} returned</message></eventmessages>\n    </event>\n"
			+ "    <event eid=\"9\" name=\"ORDER_PLACED\" severity=\"S_AUDIT_MEDIUM\" facility=\"F_UAMS_ADMINISTRATION\">\n"
			+ "      <eventattributes><attr name=\"CUSTOMER\"/><attr name=\"AMOUNT\"/></eventattributes>\n"
			+ "      <eventmessages><message locale=\"default\">Order of {2} placed by {1}</message></eventmessages>\n    </event>\n"
			+ "  </events>\n</eventbundle>\n");
		// Both new events carry eid 9; the upgrade gives ORDER_PLACED its old id 0, keeps
		// ORDER_FAILED with id 1 marked deprecated, and gives ORDER_RETURNED the next id, 2.
		System.setProperty("mellano.uams.events.aliner.action", "upgradeUamsEvents75To8x");
		UamsEventsUpgrader.main(new String[] {xml75.getPath(), xml8.getPath()});
		String upgraded = Files.readString(xml8.toPath());
		assertTrue(upgraded.contains("deprecatedFrom=\"8.0\" eid=\"1\"") && upgraded.contains("eid=\"2\" facility=\"F_UAMS_ADMINISTRATION\" name=\"ORDER_RETURNED\""), upgraded);

		// the upgraded bundle compiles, and each event id finds its own event
		EventBundleXmlCompiler.main(new String[] {"-package", "shop", xml8.getPath()});
		UamsLogEventBundle bundle = load(dir, "shop.Shop8Events", "Shop8Events.java");
		// Id 2 must find ORDER_RETURNED, whose {1} is CUSTOMER, and id 0 must still find
		// ORDER_PLACED.
		assertEquals("Order of carol returned", bundle.getEvent(2, "u", "t", "s", 0x200, 0x80).setString(0, "carol").getEventMessage());
		assertEquals("Order of 7 placed by carol", bundle.getEvent(0, "u", "t", "s", 0x200, 0x80).setString(0, "carol").setInt(1, 7).getEventMessage());
	}
}
