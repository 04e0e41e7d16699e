/*
 * Exercises the server's logging chain on a home started once for the class. Reported events are
 * read back from the text, XML, ELFF and debug log files in the home. The JDBC log is read back
 * through the audit service, and mailed errors arrive at a local GreenMail SMTP server. Setup adds
 * two JDBC columns so the long attributes USER_STATUS and OBJ_HISTORY are stored as timestamp and
 * date values, and it names MessengerLogService in log.dispatcher.class. The dispatcher queue, the
 * event filter, the formatter, the ELFF writer and the Java logger setup are also driven directly.
 * All tests share the log files, so each one looks for values only it writes.
 */
package mellano.uamsimpl.server.log;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.mail.internet.MimeMessage;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import mellano.test.UamsTestHome;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsSystem;
import mellano.uams.audit.UamsAuditService;
import mellano.uams.log.UamsLog;
import mellano.uams.log.UamsLogEvent;
import mellano.uams.log.UamsLogEventBundle;
import mellano.uams.log.UamsLogService;
import mellano.uamsimpl.server.log.dispatcher.DispatcherLogService;
import mellano.uamsimpl.server.log.dispatcher.LogList;
import mellano.uamsimpl.server.log.file.elff.ElffEntryInfo;
import mellano.uamsimpl.server.log.file.elff.ElffFileWriter;
import mellano.uamsimpl.server.log.filter.LogFilteringModule;
import mellano.uamsimpl.server.log.jutil.MessengerLogService;
import mellano.uamsimpl.shared.log.Events;
import mellano.uamsimpl.shared.log.LogEvents;
import mellano.uamsimpl.shared.log.UamsEvents;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The logging jobs on the shipped server home: UamsLog fans events out to the text, XML, ELFF
 * and JDBC logs, and errors through the asynchronous dispatcher to the e-mail log (GreenMail on
 * this machine); UamsAuditService reads the JDBC log back; DebugLog writes through the filter
 * module UamsDebugLog; UamsLog.getLogService() creates the configured MessengerLogService.
 */
class LoggingJobsTest {

	static GreenMail smtp;
	static File home;

	@BeforeAll
	static void start() throws Exception {
		smtp = new GreenMail(new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		home = UamsTestHome.prepare("server");
		// Appended before start, together with the JDBC scheme lines below, since settings added
		// afterwards would not be part of the started configuration.
		UamsTestHome.append(home, "uams.properties", "log.dispatcher.class=" + MessengerLogService.class.getName());
		// the JDBC log gets a "timestamp" and a "date" column for the long attributes USER_STATUS and OBJ_HISTORY
		UamsTestHome.append(home, "uams.modules", "log.db.pool.property.url=jdbc:h2:%mellano.security.home%uams_log;INIT=RUNSCRIPT FROM "
			+ "'classpath:mellano/uamsimpl/server/log/jdbc/uams_log.sql'\\\\;ALTER TABLE UAMS_LOG ADD COLUMN IF NOT EXISTS SEEN_AT TIMESTAMP"
			+ "\\\\;ALTER TABLE UAMS_LOG ADD COLUMN IF NOT EXISTS HIST_DATE BIGINT",
			"log.db.scheme.property.storage.scheme=" + read("uams.modules").split("log.db.scheme.property.storage.scheme=")[1].split("\n")[0]
				+ ", SEEN_AT:timestamp:LONG:CS_SEEN, HIST_DATE:date:LONG:CS_HIST",
			"log.db.scheme.property.bundle.1=USER_ID, RESOURCE_ID, USER_STATUS, OBJ_HISTORY",
			"log.db.scheme.property.bundle.2=ATTR_USER, RESOURCE_ID, NONE, NONE");
		UamsTestHome.start();
	}

	@AfterAll
	static void stop() {
		smtp.stop();
	}

	static UamsEvents uamsEvents() {
		return (UamsEvents) UamsLogEventBundle.getBundle(UamsEvents.class.getName());
	}

	static String read(String file) throws Exception {
		return Files.readString(new File(home, file).toPath());
	}

	@Test
	void eventsLandInTheTextXmlAndElffLogs() throws Exception {
		uamsEvents().reportLOGIN_SUCCESSEvent("alice", "ticket-a1", "UAMS", "portal.host", "ws-17", "crm", 0L, "alice", "crm-app");
		uamsEvents().reportOBJECT_SET_SUCCESSEvent("admin", "ticket-b2", "UAMS", 4L, "mellano.uams.UamsRole", "role \"auditors\"", "ws-18");
		((Events) UamsLogEventBundle.getBundle(Events.class.getName())).reportADD_OBJECT_SUCCESSEvent("sid-9", "printer-42");

		String text = read("uams_text0.log");
		// The text log separates fields with bars, and the session ticket is directly followed by
		// the user name.
		assertTrue(text.contains("|ticket-a1|alice"), text);
		assertTrue(text.contains("crm-app") && text.contains("ws-17"), text);
		assertTrue(text.contains("mellano.uams.UamsRole") && text.contains("printer-42"), text);

		String xml = read("uams_xml0.log");
		assertTrue(xml.contains("<principal>admin</principal>"), xml);
		// The double quotes inside the resource value are escaped as &quot; within a line element,
		// indented by three tabs under its attribute element.
		assertTrue(xml.contains("<attribute name=\"RESOURCE_ID\">\n\t\t\t<line>role &quot;auditors&quot;</line>"), xml);

		// fields: date time s-bundle s-eventid s-severity s-facility s-host s-process s-system s-sessionid c-uid cs-user cs-data
		Map<String, String[]> rows = new HashMap<>();
		// Lines starting with # are ELFF headers. Each row is keyed by s-sessionid (index 9) and
		// c-uid (index 10). The stored array uses split limit -1 so trailing empty fields still
		// count, which keeps cs-data at index 12.
		for (String line : read("uams_elff0.log").split("\n"))
			if (!line.startsWith("#"))
				rows.put(line.split("\t")[9] + "/" + line.split("\t")[10], line.split("\t", -1));
		String[] login = rows.get("ticket-a1/alice");
		assertEquals(UamsEvents.class.getName(), login[2]);
		assertEquals("0", login[3]);
		assertEquals("alice", login[10]);
		assertEquals("alice", login[11]);
		assertEquals("\"crm-app\"", login[12]);
		// Unstructured values are wrapped in double quotes and inner quotes are doubled: role
		// "auditors" becomes "role ""auditors""".
		assertEquals("\"role \"\"auditors\"\"\"", rows.get("ticket-b2/admin")[12]);
		// For the Events bundle the session field reads N/A and the c-uid field holds sid-9, hence
		// the key N/A/sid-9.
		String[] added = rows.get("N/A/sid-9");
		assertEquals(Events.class.getName(), added[2]);
		assertEquals("-", added[11], "Events has no USER_ID: the field is empty");
		assertEquals("\"printer-42\"", added[12]);
	}

	@Test
	void anElffUnstructuredValueIsCutBeforeItsTab() throws Exception {
		// The USER_ID value carries a tab between "floor 3" and "saloon".
		UamsLogEvent login = uamsEvents().getEvent(UamsEvents.EVENT_LOGIN_SUCCESS_ID, "gus", "ticket-g7", "UAMS", 0, 0)
			.setString(UamsEvents.ATTR_USER_ID_ID, "floor 3\tsaloon");
		// A separate writer with the file base name uams_unstructured keeps this check apart from
		// the shared ELFF log.
		new ElffFileWriter(home.getPath(), "uams_unstructured", 100000, "log", new ElffEntryInfo[] { new ElffEntryInfo("cs-data", 7) })
			.write(new LogFormatter(new int[] { UamsEvents.ATTR_USER_ID_ID }, login));
		// The written line ends with "floor 3", a tab and a newline, so everything after the
		// value's tab is dropped.
		assertTrue(read("uams_unstructured0.log").endsWith("\nfloor 3\t\n"), read("uams_unstructured0.log"));
	}

	@Test
	void aDebugMessageWithANullParameterStillReachesTheTextAndXmlLogs() throws Exception {
		Map<String, String> params = new HashMap<>();
		params.put("pool", null);
		// A parameter map whose one value is null must not stop the event being written.
		uamsEvents().reportDEBUG_MESSAGEEvent("UAMS", "portal.host", "UAMS", "pool closed", "N/A", params);
		String text = read("uams_text0.log");
		// The text log renders the null value as [null], while the XML log writes the word null
		// inside a line element.
		assertTrue(text.contains("pool closed") && text.contains("pool := [null]"), text);
		assertTrue(read("uams_xml0.log").contains("<attribute name=\"pool\">\n\t\t\t<line>null</line>"), read("uams_xml0.log"));
	}

	@Test
	void theAuditServiceReadsTheJdbcLogBackWithAFilter() throws Exception {
		UamsLogService log = (UamsLogService) UamsSystem.getService(null, "UamsLog");
		// This event is sent straight to the UamsLog service rather than through the bundle's
		// report method, and the fields read back are compared with it.
		UamsLogEvent sent = uamsEvents().getEvent(UamsEvents.EVENT_LOGOUT_ID, "bob", "ticket-c3", "UAMS", 0, 0)
			.setString(UamsEvents.ATTR_USER_ID_ID, "bob").setString(UamsEvents.ATTR_CLIENT_HOST_ID, "ws-22");
		log.reportEvent(sent);
		uamsEvents().reportLOGOUTEvent("carol", "ticket-d4", "UAMS", "carol", "ws-33");

		UamsAuditService audit = (UamsAuditService) UamsSystem.getService(null, "UamsAuditService");
		// The filter is LDAP-style: an & of user_id=bob and the logout event id, so carol's logout
		// is not matched.
		UamsEnumeration found = audit.getAuditEvents(null, "(&(user_id=bob)(event=" + UamsEvents.EVENT_LOGOUT_ID + "))", 0);
		assertTrue(found.hasMore());
		UamsLogEvent got = (UamsLogEvent) found.next();
		assertFalse(found.hasMore());
		assertEquals(sent.getTimestamp(), got.getTimestamp());
		assertEquals(sent.getEventID(), got.getEventID());
		// assertSame holds because the source read back is the same object that was sent, not
		// merely an equal one.
		assertSame(sent.getSource(), got.getSource());
		assertEquals(sent.getSeverity(), got.getSeverity());
		assertEquals(sent.getFacility(), got.getFacility());
		assertEquals(sent.getUser(), got.getUser());
		assertEquals(sent.getSessionID(), got.getSessionID());
		assertEquals(sent.getSystem(), got.getSystem());
		assertEquals(sent.getHost(), got.getHost());
		assertEquals(sent.getProcess(), got.getProcess());
		assertEquals("bob", got.getString(UamsEvents.ATTR_USER_ID_ID));

		// A limit of 0 returns both bob and carol, while a limit of 1 caps the result at one
		// event.
		assertEquals(2, count(audit.getAuditEvents(null, "(|(user_id=bob)(user_id=carol))", 0)));
		assertEquals(1, count(audit.getAuditEvents(null, "(|(user_id=bob)(user_id=carol))", 1)));
		// A filter without enclosing parentheses is rejected with UamsOperationException.
		assertThrows(mellano.uams.UamsOperationException.class, () -> audit.getAuditEvents(null, "user_id=bob", 0));
	}

	@Test
	void theAuditServiceReadsTimestampAndDateColumnsBackToTheMillisecond() throws Exception {
		// The trailing 123 milliseconds show whether the timestamp and date columns keep full
		// precision.
		long seen = 1765000000123L;
		uamsEvents().reportLOGIN_FAILUREEvent("hank", "ticket-h8", "UAMS", "portal.host", "ws-44", "crm", seen, "hank", "crm-app");
		uamsEvents().reportOBJECT_SET_SUCCESSEvent("ivy", "ticket-i9", "UAMS", seen, "mellano.uams.UamsRole", "floor", "ws-18");
		UamsAuditService audit = (UamsAuditService) UamsSystem.getService(null, "UamsAuditService");
		UamsLogEvent failure = (UamsLogEvent) audit.getAuditEvents(null, "(session=ticket-h8)", 0).next();
		// USER_STATUS is stored in the added SEEN_AT timestamp column and must come back as the
		// same long.
		assertEquals(seen, failure.getLong(UamsEvents.ATTR_USER_STATUS_ID));
		UamsLogEvent set = (UamsLogEvent) audit.getAuditEvents(null, "(session=ticket-i9)", 0).next();
		// OBJ_HISTORY is stored in the added HIST_DATE column and must come back as the same long.
		assertEquals(seen, set.getLong(UamsEvents.ATTR_OBJ_HISTORY_ID));
	}

	/**
	 * Counts by calling next() until hasMore() is false, which consumes the enumeration.
	 */
	static int count(UamsEnumeration events) throws Exception {
		int n = 0;
		for (; events.hasMore(); events.next())
			n++;
		return n;
	}

	@Test
	void errorsAreMailedAsynchronouslyAndOtherEventsAreNot() throws Exception {
		// A login failure is reported first, and only the audit-report failure is expected to be
		// mailed.
		uamsEvents().reportLOGIN_FAILUREEvent("dave", "ticket-e5", "UAMS", "portal.host", "ws-44", "crm", 0L, "dave", "crm-app");
		uamsEvents().reportAUDIT_REPORT_FAILUREEvent("UAMS", "N/A", "UAMS", "disk full on /var/audit");
		assertTrue(smtp.waitForIncomingEmail(10000, 1));
		// The extra half second gives any second mail time to arrive, so the count of exactly one
		// is meaningful.
		Thread.sleep(500);
		MimeMessage[] mails = smtp.getReceivedMessages();
		assertEquals(1, mails.length);
		assertEquals("UAMS Alert", mails[0].getSubject());
		assertEquals("admin@localhost", mails[0].getAllRecipients()[0].toString());
		assertTrue(GreenMailUtil.getBody(mails[0]).contains("disk full on /var/audit"));

		// the dispatcher goes on after a deactivation and activation
		UamsPasswordCredential none = new UamsPasswordCredential("none");
		// The dispatcher service log.async is stopped and restarted with a placeholder credential;
		// both later alerts must still be mailed, bringing the total to three.
		UamsSystem.deactivateService(none, "log.async");
		UamsSystem.activateService(none, "log.async");
		uamsEvents().reportAUDIT_REPORT_FAILUREEvent("UAMS", "N/A", "UAMS", "second alert");
		uamsEvents().reportAUDIT_REPORT_FAILUREEvent("UAMS", "N/A", "UAMS", "third alert");
		assertTrue(smtp.waitForIncomingEmail(10000, 3));
	}

	@Test
	void theDispatcherQueueServesErrorsFirstAndEachListInArrivalOrder() throws Exception {
		LogList queue = new LogList();
		// A capacity of 8 is well above the three events inserted, so none is refused.
		queue.setMaxEventsNum(8);
		UamsLogEvent first = uamsEvents().getEvent(UamsEvents.EVENT_LOGOUT_ID, "jane", "ticket-j1", "UAMS", 0, 0);
		UamsLogEvent second = uamsEvents().getEvent(UamsEvents.EVENT_LOGOUT_ID, "kim", "ticket-k2", "UAMS", 0, 0);
		UamsLogEvent error = uamsEvents().getEvent(UamsEvents.EVENT_LOGOUT_ID, "lou", "ticket-l3", "UAMS", 0, 0);
		queue.insert(first, UamsLog.S_UAMS_INFO);
		queue.insert(second, UamsLog.S_UAMS_INFO);
		queue.insert(error, UamsLog.S_UAMS_ERROR);
		// The error inserted last is served first. After it come the two info events in their
		// insertion order, first and then second.
		assertSame(error, queue.getService());
		assertSame(first, queue.getService());
		assertSame(second, queue.getService());
	}

	@Test
	void debugLogWritesErrorsAndItsFilterDropsDebugTraces() throws Exception {
		// Severity 2 ANDed with the filter module mask 15 gives 2, so the message passes. Severity
		// 32 (0x20) ANDed with 15 gives 0, so the trace is dropped.
		DebugLog.log(2, 16, "storage error 17");
		DebugLog.log(32, 16, "trace detail 18");
		String debug = read("uams_debug0.log");
		assertTrue(debug.contains("storage error 17"), debug);
		assertFalse(debug.contains("trace detail 18"), debug);
	}

	@Test
	void getLogServiceCreatesTheConfiguredMessengerLogService() throws Exception {
		assertTrue(UamsLog.getLogService(null) instanceof MessengerLogService);
		LogEvents bundle = (LogEvents) UamsLogEventBundle.getBundle(LogEvents.class.getName());
		// the dispatcher as log.service.class would name it, writing to log.dispatcher.class (see start)
		UamsLogService dispatcher = (UamsLogService) Class.forName(DispatcherLogService.class.getName())
			.getDeclaredConstructor().newInstance();
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// System.out is captured because the messenger prints there, and the finally block
		// restores it even if reporting throws.
		System.setOut(new PrintStream(buf, true));
		try {
			bundle.reportNewUserLogEvent("admin", "erin");
			dispatcher.reportEvent(bundle.getEvent(LogEvents.NEW_USER_ID, "admin", null, null).setString(LogEvents.ATTR_USER, "gina"));
			// The dispatcher delivers asynchronously, so the test polls up to 50 times at 100 ms
			// intervals, at most 5 seconds, until gina shows up.
			for (int i = 0; i < 50 && !buf.toString().contains("gina"); i++)
				Thread.sleep(100);
		} finally {
			System.setOut(out);
		}
		// The direct bundle report for erin is printed before the dispatched event for gina.
		assertEquals("LOG: New user: ATTR_USER=erin\nLOG: New user: ATTR_USER=gina", buf.toString().trim());
	}

	@Test
	void logFilterPassesAnEventOnlyWhenBothMasksHaveItsBits() throws Exception {
		// LOGIN_SUCCESS: severity S_AUDIT_HIGH (128), facility F_UAMS_LOGIN_SERVICE (1)
		UamsLogEvent login = uamsEvents().getEvent(UamsEvents.EVENT_LOGIN_SUCCESS_ID, "u", "s", "UAMS", 0, 0);
		// The event passes because 128 is within S_AUDIT_UPTO_HIGH and facility bit 1 is within
		// F_UAMS_LOGIN_SERVICE.
		assertTrue(new LogFilter(UamsLog.S_AUDIT_UPTO_HIGH, UamsLog.F_UAMS_LOGIN_SERVICE).isLoggable(login));
		// The severity mask still matches, but the facility mask lacks bit 1, so the event is
		// refused.
		assertFalse(new LogFilter(UamsLog.S_AUDIT_UPTO_HIGH, UamsLog.F_UAMS_SESSION_CONTROL).isLoggable(login));
		// The facility mask -1 has every bit set, yet the production severity mask lacks 128, so
		// one failing mask alone refuses the event.
		assertFalse(new LogFilter(UamsLog.S_UAMS_PRODUCTION, -1).isLoggable(login));
		assertTrue(new LogFilter().isLoggable(login), "defaults: every severity but fatal, every facility");
	}

	@Test
	void formatterGivesBasicAndBundleAttributesAndRejectsTheOthers() throws Exception {
		UamsLogEvent login = uamsEvents().getEvent(UamsEvents.EVENT_LOGIN_SUCCESS_ID, "frank", "ticket-f6", "UAMS", 0, 0)
			.setString(UamsEvents.ATTR_USER_ID_ID, "frank").setLong(UamsEvents.ATTR_USER_STATUS_ID, 6L);
		// Negative ids pick basic fields: -1 the timestamp, -2 the event id, -3 the bundle name,
		// -6 the user. Positive ids pick the bundle's own attributes.
		LogFormatter f = new LogFormatter(new int[] { -1, -2, -3, -6, UamsEvents.ATTR_USER_ID_ID,
			UamsEvents.ATTR_USER_STATUS_ID, -11, UamsEvents.ATTR_OBJ_TYPE_ID }, login);
		assertEquals(login.getTimestamp(), f.getLong(0));
		assertEquals(UamsEvents.EVENT_LOGIN_SUCCESS_ID, f.getInt(1));
		assertEquals(UamsEvents.class.getName(), f.getString(2));
		assertEquals("frank", f.getString(3));
		assertEquals("frank", f.getString(4));
		assertEquals(6L, f.getLong(5));
		// A long attribute can also be read as a string, giving 6 → "6"; the reverse read of a
		// name as a long fails.
		assertEquals("6", f.getString(5));
		assertThrows(UamsIllegalArgumentException.class, () -> f.getLong(3), "a name is no number");
		assertThrows(UamsIllegalArgumentException.class, () -> f.getString(6), "a field the bundle does not fill");
		assertThrows(UamsIllegalArgumentException.class, () -> f.getString(7), "an attribute the event does not carry");

		// With an empty mapping table the ELFF factory knows no bundle, so asking for a formatter
		// fails with UamsOperationException.
		LogFormatterFactoryImpl elff = new LogFormatterFactoryImpl("ELFF", new java.util.Hashtable());
		assertThrows(mellano.uams.UamsOperationException.class, () -> elff.newFormatter(login), "unmapped bundle");
	}

	@Test
	void javaLoggerFilesFollowTheFilterModuleSeverity() throws Exception {
		// UamsDebugLog's severity mask is 15: errors pass (2), debug (0x20) does not
		LogFilteringModule.initiateJavaLogger("uams.test.errors", "uamsErrors.log", false, UamsLog.S_UAMS_ERROR);
		// Each logger gets its own file, and the severity passed decides whether the filter module
		// lets it write at all.
		LogFilteringModule.initiateJavaLogger("uams.test.debug", "uamsDebug.log", false, UamsLog.S_UAMS_DEBUG);
		java.util.logging.Logger.getLogger("uams.test.errors").severe("pool exhausted");
		java.util.logging.Logger.getLogger("uams.test.debug").severe("not written");
		assertTrue(read("uamsErrors.log").contains("pool exhausted"));
		// The debug logger never writes, so its file is not even created.
		assertFalse(new File(home, "uamsDebug.log").exists());
	}
}
