/*
 * Runs the offline code generators and helper commands and checks what they print and the files
 * they write. Generated Java is compiled with ToolRunner's compile; the error-codes class is also
 * loaded to read one of its constants. Each test works in its own JUnit temporary directory. A
 * shared module source and a service interface source are the input for the trace-insertion tools
 * and the communication compilers. The HTML encoder is called directly rather than through a
 * command.
 */
package mellano.uamsimpl.tools;

import static org.junit.jupiter.api.Assertions.*;
import static mellano.uamsimpl.tools.ToolRunner.*;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import mellano.uamsimpl.tools.protection.DataProtectionToolKit;
import mellano.uamsimpl.tools.protection.coder.CodingEntity;
import mellano.uamsimpl.tools.protection.coder.EncodingException;

/** The offline generators and helpers, each run as its command line runs it. */
class GeneratorToolsTest {

	/**
	 * JUnit creates a new empty directory for each test and removes it afterwards.
	 */
	@TempDir
	File dir;

	/**
	 * Source of a module whose inner service class the trace tools subclass. It has a non-void
	 * method that throws a checked exception and a void method that takes an array.
	 */
	static final String MODULE = "package shop;\n\nimport mellano.uams.UamsException;\nimport mellano.uams.UamsOperationException;\n"
		+ "import mellano.uams.UamsService;\nimport mellano.uams.module.UamsAbstractModule;\n\npublic class StockModule extends UamsAbstractModule {\n\n"
		+ "    protected UamsService createService() throws UamsOperationException {\n        return new StockServiceImpl();\n    }\n\n"
		+ "    protected class StockServiceImpl implements StockService {\n        private int left = 10;\n\n"
		+ "        public int reserve(String item, int count) throws UamsException {\n            if (count > left)\n                throw new UamsException(\"out of \" + item);\n"
		+ "            return left -= count;\n        }\n\n        public void release(String[] items) {\n            left += items.length;\n        }\n    }\n}\n";

	static String service(String pkg) {
		return "package " + pkg + ";\n\nimport mellano.uams.UamsException;\nimport mellano.uams.UamsService;\n\npublic interface StockService extends UamsService {\n"
			+ "    /** @idemp false */\n    int reserve(String item, int count) throws UamsException;\n    void release(String[] items);\n}\n";
	}

	@Test
	void errorCodesClassGenWritesAConstantsClassThatCompiles() throws Exception {
		// Two error entries, each with an id, a numeric value and a text; the arguments below tell
		// the generator which element plays which role.
		File xml = write(new File(dir, "shop-errors.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<shoperrors>\n"
			+ "  <err><id>1200001</id><num>1200001</num><text>The basket is empty</text></err>\n"
			+ "  <err><id>1700002</id><num>1700002</num><text>The card was refused.</text></err>\n</shoperrors>\n");
		String doctype = "-dtd:<!DOCTYPE shoperrors [<!ELEMENT shoperrors (err*)><!ELEMENT err (id,num,text)><!ELEMENT id (#PCDATA)><!ELEMENT num (#PCDATA)><!ELEMENT text (#PCDATA)>]>";
		// -xmln, -xmlv and -xmld name the elements used for the constant name, value and
		// description, and -pref prefixes the name, so the entry with id 1700002 becomes the int
		// constant EC_1700002.
		String out = run(null, new String[0], null, "mellano.uamsimpl.tools.generators.ErrorCodesClassGen", "-class:shop.ShopErrorCodes",
			"-in:" + xml, "-out:" + dir, "-xmln:id", "-xmlv:num", "-xmld:text", "-pref:EC_", "-type:int", doctype);
		String src = Files.readString(new File(dir, "ShopErrorCodes.java").toPath());
		// The generated description ends with a period even where the input text has none, and the
		// class carries a facility line.
		assertTrue(src.contains("* The basket is empty.") && src.contains("Facility: Administration."), out + src);
		compile(new File(dir, "classes"), null, new File(dir, "ShopErrorCodes.java"));
		try (URLClassLoader cl = new URLClassLoader(new URL[] {new File(dir, "classes").toURI().toURL()})) {
			// Reads the static int field through reflection on the freshly compiled class.
			assertEquals(1700002, cl.loadClass("shop.ShopErrorCodes").getField("EC_1700002").getInt(null));
		}
		// the DTD given with -dtd is checked; a missing argument gives the usage
		Files.writeString(xml.toPath(), Files.readString(xml.toPath()).replace("<num>1200001</num>", ""));
		assertTrue(run(null, new String[0], null, "mellano.uamsimpl.tools.generators.ErrorCodesClassGen", "-class:shop.X", "-in:" + xml,
			"-out:" + dir, "-xmln:id", "-xmlv:num", doctype).contains("[ERROR]"));
		assertTrue(run(null, new String[0], null, "mellano.uamsimpl.tools.generators.ErrorCodesClassGen", "-class:shop.X", "-in:" + xml)
			.contains("[ERROR] Missing argument: -xmln"));
	}

	@Test
	void bothTemplateMergesMergeIncludedTemplatesFirst() throws Exception {
		File templates = new File(dir, "templates");
		// The base template gives log.dir and startup; the extra template overrides startup, and
		// shop overrides log.dir.
		write(new File(templates, "res/base/uams.properties"), "log.dir=/var/log/uams\nstartup=none\n");
		write(new File(templates, "res/base/uams.modules"), "log.text.mcid=101\n");
		// the includes merge in the order listed, so the later one overrides the earlier one
		write(new File(templates, "res/extra/uams.properties"), "startup=auto\n");
		// uams.config lists each included template by a key pointing to its directory, base first
		// and extra second.
		write(new File(templates, "res/shop/uams.config"), "base=res/base\nextra=res/extra\n");
		write(new File(templates, "res/shop/uams.properties"), "log.dir=/srv/shop logs\ncity=K\\u00f6ln\n");
		write(new File(templates, "res/shop/uams.modules"), "UamsDataManager.mcid=200\n");
		File out1 = new File(dir, "out1"), out2 = new File(dir, "out2");
		out1.mkdirs();
		out2.mkdirs();
		assertTrue(run(templates.getPath(), new String[0], null, "mellano.uamsimpl.tools.general.UamsTemplateMerge", "res/shop", out1.getPath()).contains("Complete"));
		// the Eclipse copy takes the template's file path and keeps it from "res" on
		assertTrue(run(templates.getPath(), new String[0], null, "mellano.uamstools.eclipse.UamsTemplateMerge", "C:/workspace/shop/res/shop", out2.getPath()).contains("Complete"));
		for (File out : new File[] {out1, out2}) {
			// The outputs are loaded as properties so escaping is compared by value: the decoded
			// city must equal the Java string with the same escape.
			Properties props = new Properties(), modules = new Properties();
			props.load(Files.newInputStream(new File(out, "uams.merged.properties").toPath()));
			modules.load(Files.newInputStream(new File(out, "uams.merged.modules").toPath()));
			assertEquals("/srv/shop logs", props.get("log.dir"));
			assertEquals("auto", props.get("startup"));
			assertEquals("K\u00f6ln", props.get("city"));
			// Module ids from the base and the shop template both reach the merged modules file.
			assertEquals("101", modules.get("log.text.mcid"));
			assertEquals("200", modules.get("UamsDataManager.mcid"));
		}
		// With every res/shop removed, the two merged module files must match character for
		// character.
		assertEquals(Files.readString(new File(out1, "uams.merged.modules").toPath()).replace("res/shop", ""),
			Files.readString(new File(out2, "uams.merged.modules").toPath()).replace("res/shop", ""));
	}

	@Test
	void bothDebugLogInsertToolsAddATraceServiceThatCompiles() throws Exception {
		File src = new File(dir, "src");
		File module = write(new File(src, "shop/StockModule.java"), MODULE);
		write(new File(src, "shop/StockService.java"), service("shop"));
		File classes = new File(dir, "classes");
		// The module and its interface are compiled first, and the classes directory is handed to
		// each tool.
		compile(classes, null, module, new File(src, "shop/StockService.java"));
		for (String tool : new String[] {"mellano.uamsimpl.tools.debug.DebugLogInsertTool", "mellano.uamstools.eclipse.DebugLogInsertTool"}) {
			File out = new File(dir, tool + "/shop/StockModule.java");
			out.getParentFile().mkdirs();
			// Each tool gets the module source, its class name, the output file and F_UAMS_TOOLS,
			// and writes a traced copy of the module.
			String printed = run(classes.getPath(), new String[0], null, tool, module.getPath(), "shop.StockModule", out.getPath(), "F_UAMS_TOOLS");
			assertTrue(printed.contains("Trace version was successfully created"), printed);
			String traced = Files.readString(out.toPath());
			// The traced version adds an inner subclass named Trace plus the service class name;
			// createService returns it, and its overrides call super with the parameters joined
			// without spaces.
			assertTrue(traced.contains("protected class TraceStockServiceImpl extends StockServiceImpl"), traced);
			assertTrue(traced.contains("return new TraceStockServiceImpl();") && traced.contains("super.reserve(item,count);"), traced);
			// Each traced module must compile together with the interface.
			compile(new File(dir, tool + "/classes"), null, out, new File(src, "shop/StockService.java"));
		}
	}

	@Test
	void uamsCommCompilerAndItsWrapperWriteSourcesThatCompile() throws Exception {
		File src = new File(dir, "src");
		File iface = write(new File(src, "mellano/shoptest/StockService.java"), service("mellano.shoptest"));
		File classes = new File(dir, "classes");
		// The compiler works from the compiled interface, so it is compiled before the tool runs.
		compile(classes, null, iface);
		// -p gives the base package and -d the source root; the generated classes land under
		// shared, server and client comm.impl packages below that base, as the loop below reads
		// them.
		String out = run(classes.getPath(), new String[0], null, "mellano.uamsimpl.shared.comm.generic.UamsCommCompiler",
			"-p", "shop", "-d", src.getPath(), "mellano.shoptest.StockService");
		assertTrue(out.contains("Succeeded for mellano.shoptest.StockService"), out);
		// the wrapper takes the interface source path as the last argument
		out = run(classes.getPath(), new String[0], null, "mellano.uamstools.eclipse.UamsCommCompiler", "-p", "mellano.shoptest", "-d", iface.getPath());
		assertTrue(out.contains("Succeeded for mellano.shoptest.StockService"), out);
		for (String base : new String[] {"shop", "mellano/shoptest"}) {
			File request = new File(src, base + "/shared/comm/impl/StockServiceRequest.java");
			String text = Files.readString(request.toPath());
			// The generated request class declares a serialVersionUID.
			assertTrue(text.contains("static final long serialVersionUID = "), text);
			// The request, response, server handler and client proxy module from each compiler
			// must compile together.
			compile(new File(dir, base + "-classes"), classes.getPath(), request, new File(src, base + "/shared/comm/impl/StockServiceResponse.java"),
				new File(src, base + "/server/comm/impl/ServerStockServiceHandler.java"), new File(src, base + "/client/comm/impl/StockServiceProxyModule.java"));
		}
	}

	@Test
	void dateHelpersAndFlagsCheck() throws Exception {
		// user.timezone pins the child JVM's default zone, so the millisecond value and the
		// printed date do not depend on the host.
		String[] utc = {"user.timezone=UTC"};
		assertTrue(run(null, utc, "25/12/2024\n", "mellano.uamsimpl.tools.general.DateToLongHelper").contains("Long representation is: 1735084800000"));
		assertTrue(run(null, utc, "1735084800000\n", "mellano.uamsimpl.tools.general.LongToDateHelper").contains("The date is: Wed Dec 25 00:00:00 UTC 2024"));
		// UamsFlagsCheck takes a flag kind and a numeric value, and prints each named flag of that
		// kind with whether the value sets it, then Done.
		String log = run(null, new String[0], null, "mellano.uamsimpl.tools.general.UamsFlagsCheck", "log", "10");
		assertTrue(log.contains("S_UAMS_ERROR : true") && log.contains("S_UAMS_WARNING : false") && log.contains("Done"), log);
		String user = run(null, new String[0], null, "mellano.uamsimpl.tools.general.UamsFlagsCheck", "user", "34");
		assertTrue(user.contains("ACCOUNT_LOCKED : true") && user.contains("ACCOUNT_ACTIVE : true") && user.contains("ACCOUNT_DISABLED : false"), user);
		assertTrue(user.contains("Done"), user);
	}

	@Test
	void dataProtectionToolKitEncodesHtml() throws Exception {
		// Each of the characters < > " & ' / is replaced; the quote and the slash become
		// hexadecimal character references.
		assertEquals("&lt;a href=&quot;x&quot;&gt;Tom &amp; Jerry&#x27;s&lt;&#x2F;a&gt;",
			DataProtectionToolKit.encoder().encode("<a href=\"x\">Tom & Jerry's</a>", CodingEntity.HTML));
		// decode with the HTML entity throws EncodingException, even for a single plain entity.
		assertThrows(EncodingException.class, () -> DataProtectionToolKit.encoder().decode("&lt;", CodingEntity.HTML));
	}
}
