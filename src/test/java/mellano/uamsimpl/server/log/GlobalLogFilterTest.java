/*
 * Checks two global log filters. The first is the database filter named by log.filter.class, whose
 * table is filled through a direct H2 connection before UAMS starts. The second is the property
 * filter, which is instantiated directly. The database test reports three events and reads the
 * text log: the event flagged 1 appears, while the event flagged 0 and the event with no row do
 * not. The property test asks the filter directly, and only the event set to true in
 * uams.properties passes.
 */
package mellano.uamsimpl.server.log;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import mellano.test.UamsTestHome;
import mellano.uams.log.UamsLogEventBundle;
import mellano.uamsimpl.shared.log.Events;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The global log filters, named by log.filter.class: LogGlobalFilterDBImpl reads each event's
 * flag from the filter table of the JDBC log database (filled here before the start);
 * LogGlobalFilterImpl reads log.filter.&lt;bundle&gt;.&lt;event&gt; properties.
 */
class GlobalLogFilterTest {

	static File home;

	@BeforeAll
	static void start() throws Exception {
		home = UamsTestHome.prepare("server");
		// The INIT script creates the log tables when the database is first opened, so the inserts
		// below work on a fresh file; the same URL is later given to the filter as log.jdbc.url.
		String url = "jdbc:h2:" + home.getAbsolutePath() + File.separator
			+ "uams_log;INIT=RUNSCRIPT FROM 'classpath:mellano/uamsimpl/server/log/jdbc/uams_log.sql'";
		try (Connection c = DriverManager.getConnection(url, "sa", ""); Statement st = c.createStatement()) {
			// Rows are keyed by the bundle class name, a dot and the event name, with 1 or 0 as
			// the flag.
			st.executeUpdate("insert into UAMS_LOG_EVENT_FILTER values('" + Events.class.getName() + ".ADD_OBJECT_SUCCESS', 1)");
			st.executeUpdate("insert into UAMS_LOG_EVENT_FILTER values('" + Events.class.getName() + ".REMOVE_OBJECT_SUCCESS', 0)");
		}
		// The SET_OBJECT_SUCCESS property is not read by the database filter. It serves the
		// property filter test, where ADD_OBJECT_SUCCESS has no property and so is refused.
		UamsTestHome.append(home, "uams.properties",
			"log.filter.class=mellano.uamsimpl.server.log.jdbc.LogGlobalFilterDBImpl",
			"log.jdbc.url=" + url, "log.jdbc.user=sa", "log.jdbc.driverClassName=org.h2.Driver",
			"log.filter." + Events.class.getName() + ".SET_OBJECT_SUCCESS=true");
		UamsTestHome.start();
	}

	@Test
	void theDatabaseFilterPassesAndDropsEventsAsItsTableSays() throws Exception {
		Events events = (Events) UamsLogEventBundle.getBundle(Events.class.getName());
		events.reportADD_OBJECT_SUCCESSEvent("sid-1", "kept-object");
		events.reportREMOVE_OBJECT_SUCCESSEvent("sid-1", "dropped-object");
		events.reportGET_OBJECT_SUCCESSEvent("sid-1", "unlisted-object");
		String text = Files.readString(new File(home, "uams_text0.log").toPath());
		assertTrue(text.contains("kept-object"), text);
		assertFalse(text.contains("dropped-object"), text);
		assertFalse(text.contains("unlisted-object"), text);
	}

	@Test
	void thePropertyFilterLogsOnlyTheEventsSetToTrue() {
		UamsLogEventBundle events = UamsLogEventBundle.getBundle(Events.class.getName());
		LogGlobalFilterImpl filter = new LogGlobalFilterImpl();
		assertTrue(filter.isLoggable(events, "SET_OBJECT_SUCCESS"));
		assertFalse(filter.isLoggable(events, "ADD_OBJECT_SUCCESS"));
	}
}
