/*
 * Stand-in for the Tuxedo application with SUM's security services that BEA Jolt reaches; neither
 * can be had here. The application's data is a small table, the properties file named by the JVM
 * property sum.tuxedo.table, read at each call and written back after a change (so that several
 * programs share it):
 *   address=//host:port            the address that the sessions' APPADDRESS must name
 *   user.<name>.id, .password, .fullname, .expired (Y/N), .locked (Y/N), .used (earlier passwords),
 *     .envs (env:profile,...), .hosts (allowed hosts; none: any), .position, .department,
 *     .function, .crm.line, .max.sessions
 *   env.<code>.market, .description, .wsnaddr   profile.<id>.apps   param.<section>.<name>
 *   logical.date (else today)   session.<id>=<user>@<host> (open sessions), session.<id>.stamp
 * Log records (InsrtLog) are appended to the file <table>.log. A service is known by the middle
 * of its name (seVerUser00 and gnVerUser00 are VerUser); a failure is answered in ERR_COUNTER and
 * ERR_TEXT, as Tuxedo services do.
 */
package bea.jolt;

import bea.jolt.pool.DataSet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;

final class TuxedoApplication {

	static final String TABLE = "sum.tuxedo.table";
	private static final List SERVICES = Arrays.asList(new String[] { "GtSystDt", "GtLgclDt", "GtSecPrm",
			"GtApplic", "InsrtLog", "CloseSess", "SndStamp", "VerUser", "GtEncPwd", "ChgPass", "LoginChk",
			"ChkUsrHost", "CrUsrSess", "SetCrmUser", "GtUsrDet", "LoginBack" });
	private static final String[] USER_FIELDS = { "USER_SHORT_NAME", "SC2C_USER_ID", "USERID", "USER_ID",
			"US_USER_ID", "UI_USER_ID" };
	private static final byte Y = (byte) 'Y', N = (byte) 'N';

	private final File table;

	private TuxedoApplication(File table) {
		this.table = table;
	}

	/**
	 * No network connection is opened here, unlike Jolt, which reaches the Tuxedo listener at
	 * APPADDRESS. The address only has to equal the table's address entry, and the table file has
	 * to exist when connect is called.
	 */
	static TuxedoApplication connect(String address) {
		String name = System.getProperty(TABLE);
		if (name == null || !new File(name).isFile())
			throw new IllegalStateException("No Tuxedo application: " + TABLE + " names no table file.");
		TuxedoApplication application = new TuxedoApplication(new File(name));
		if (address == null || !address.equals(application.load().getProperty("address")))
			throw new IllegalStateException("No Tuxedo application at " + address);
		return application;
	}

	/**
	 * Whether a service exists depends only on the fixed SERVICES list, not on what a Tuxedo
	 * application advertises.
	 */
	boolean offers(String service) {
		return SERVICES.contains(base(service));
	}

	private static String base(String service) {
		return service.replaceAll("^[a-z]{2}|\\d+$", "");
	}

	DataSet call(String service, DataSet input) {
		synchronized (TuxedoApplication.class) { // one call at a time reads and writes the table
			Properties t = load();
			Call call = new Call(t, input);
			if (call.answer(base(service)))
				try (OutputStream out = new FileOutputStream(table)) {
					t.store(out, "Tuxedo application stand-in (SUM)");
				} catch (IOException e) {
					throw new IllegalStateException(e.toString());
				}
			return call.out;
		}
	}

	private Properties load() {
		Properties t = new Properties();
		try (InputStream in = new FileInputStream(table)) {
			t.load(in);
		} catch (IOException e) {
			throw new IllegalStateException(e.toString());
		}
		return t;
	}

	private static List list(String value) {
		return value == null || value.trim().equals("") ? new ArrayList() : new ArrayList(Arrays.asList(value.trim().split("\\s*,\\s*")));
	}

	private static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/** One call: the table, the input fields, the answer and the user that the input names. */
	private class Call {
		final Properties t;
		final DataSet in;
		final DataSet out = new DataSet();
		String user;

		Call(Properties t, DataSet in) {
			this.t = t;
			this.in = in;
			for (int i = 0; i < USER_FIELDS.length && user == null; i++) {
				String who = in(USER_FIELDS[i]);
				if (t.getProperty("user." + who + ".id") != null)
					user = who;
				for (String key : t.stringPropertyNames())
					if (user == null && !who.equals("") && key.endsWith(".id") && key.startsWith("user.") && who.equals(t.getProperty(key)))
						user = key.substring(5, key.length() - 3);
			}
		}

		String in(String name) {
			return String.valueOf(in.getValue(name, "")).trim();
		}

		String u(String key, String def) {
			return t.getProperty("user." + user + "." + key, def);
		}

		boolean error(String text) {
			out.setInt("ERR_COUNTER", 1);
			out.setString("ERR_TEXT", text);
			return false;
		}

		/** Answers the call in out; true when the table changed. */
		boolean answer(String service) {
			switch (service) {
			case "GtSystDt":
				out.setString("SYSTEM_DATE", now("yyyyMMdd"));
				return false;
			case "GtLgclDt":
				out.setString("DATE", t.getProperty("logical.date", now("yyyyMMdd")));
				return false;
			case "GtSecPrm": {
				String name = in("SP_PARAM_NAME");
				int n = 0;
				for (String key : t.stringPropertyNames())
					if (key.startsWith("param.") && key.endsWith("." + name)) {
						out.setStringItem("SP_SECTION", n, key.substring(6, key.length() - name.length() - 1));
						out.setStringItem("SP_PARAM_NAME", n, name);
						out.setStringItem("SP_PARAM_VALUE", n++, t.getProperty(key));
					}
				out.setInt("ROWCOUNT", n);
				return false;
			}
			case "GtApplic": {
				List apps = list(t.getProperty("profile." + in("PROFILEID") + ".apps"));
				for (int i = 0; i < apps.size(); i++)
					out.setStringItem("SP_APP_ID", i, (String) apps.get(i));
				return false;
			}
			case "InsrtLog":
				try (FileWriter log = new FileWriter(table.getPath() + ".log", true)) {
					log.write(now("yyyy-MM-dd HH:mm:ss") + " " + in("COMPUTER_LOCATION") + " " + in("EFFECTED_USER_ID") + " "
							+ in("EFFECTED_ENVIRONMENT") + " " + in("EVENT_DESCRIPTION") + "\n");
				} catch (IOException e) {
					return error("The log is not writable: " + e.getMessage());
				}
				return false;
			case "CloseSess":
			case "SndStamp": {
				String session = "session." + in("US_SESSION_ID");
				if (t.getProperty(session) == null)
					return error("No SUM session " + in("US_SESSION_ID"));
				if (service.equals("SndStamp"))
					t.setProperty(session + ".stamp", now("yyyyMMddHHmmss"));
				else {
					t.remove(session);
					t.remove(session + ".stamp");
				}
				return true;
			}
			case "VerUser":
				if (user == null) {
					out.setByte("USERVALIDIND", N);
					out.setByte("PASSVALIDIND", N);
					return false;
				}
			}
			if (user == null)
				return error("No such SUM user.");
			switch (service) {
			case "VerUser": {
				boolean valid = u("password", "").equals(in("USERPASSWORD"));
				out.setByte("USERVALIDIND", Y);
				out.setByte("PASSVALIDIND", valid ? Y : N);
				out.setByte("PASSEXPIREIND", (byte) u("expired", "N").charAt(0));
				out.setByte("LOCKIND", (byte) u("locked", "N").charAt(0));
				int sessions = 0;
				for (Object host : t.values())
					sessions += host.toString().startsWith(user + "@") ? 1 : 0;
				out.setByte("MORESESSIND", sessions < Integer.parseInt(u("max.sessions", "" + Integer.MAX_VALUE)) ? Y : N);
				out.setInt("USERID", Integer.parseInt(u("id", "0")));
				out.setString("USER_SHORT_NAME", user);
				out.setString("USERFULLNAME", u("fullname", ""));
				List envs = valid ? list(u("envs", null)) : new ArrayList();
				int size = in("PAGESIZE").equals("") ? envs.size() : Integer.parseInt(in("PAGESIZE"));
				int first = in("PAGE").equals("") ? 0 : Integer.parseInt(in("PAGE")) * size;
				out.setInt("TOTALCOUNT", envs.size());
				for (int i = first; i < envs.size() && i < first + size; i++) {
					String[] env = ((String) envs.get(i)).split(":");
					out.setStringItem("ENVARRAYENV_CODE", i - first, env[0]);
					out.setStringItem("PROFILE_ID", i - first, env.length > 1 ? env[1] : "");
					out.setStringItem("ENV_MARKET_CODE", i - first, t.getProperty("env." + env[0] + ".market", ""));
					out.setStringItem("ENV_DESCRIPTION", i - first, t.getProperty("env." + env[0] + ".description", ""));
					out.setStringItem("ENV_WSNADDR", i - first, t.getProperty("env." + env[0] + ".wsnaddr", ""));
				}
				return false;
			}
			case "GtEncPwd":
				out.setString("USER_PASSWORD", u("password", ""));
				return false;
			case "ChgPass": {
				String password = in("USERPASSWORD");
				List used = list(u("used", null));
				boolean exists = password.equals(u("password", "")) || used.contains(password);
				out.setByte("PASSEXSTIND", exists ? Y : N);
				out.setByte("PASSRULEIND", N);
				out.setByte("PASSPERIODIND", N);
				out.setByte("PASSSUCCIND", exists ? N : Y);
				if (exists) {
					out.setString("ERRMSG", "The password was used before.");
					return false;
				}
				used.add(u("password", ""));
				t.setProperty("user." + user + ".used", String.join(",", used));
				t.setProperty("user." + user + ".password", password);
				t.setProperty("user." + user + ".expired", "N");
				return true;
			}
			case "LoginChk": {
				if (!u("password", "").equals(in("PASSWORD")))
					return error("Wrong password of SUM user " + user);
				if (!in("ENV_CODE").equals("") && !(("," + u("envs", "")).contains("," + in("ENV_CODE") + ":")))
					return error("SUM user " + user + " has no environment " + in("ENV_CODE"));
				out.setString("WP_WORK_POSITION_CODE", u("position", ""));
				out.setString("FUNC_DEPARTMENT_CODE", u("department", ""));
				out.setString("FUNC_FUNCTION_CODE", u("function", ""));
				return false;
			}
			case "ChkUsrHost": {
				List hosts = list(u("hosts", null));
				out.setByte("HOSTVALIDIND", hosts.isEmpty() || hosts.contains(in("USER_LOCATION")) ? Y : N);
				return false;
			}
			case "CrUsrSess": {
				int id = Integer.parseInt(t.getProperty("session.last", "0")) + 1;
				t.setProperty("session.last", "" + id);
				t.setProperty("session." + id, user + "@" + in("US_LOCATION"));
				out.setInt("US_SESSION_ID", id);
				return true;
			}
			case "SetCrmUser":
				out.setInt("SC2C_LINENO", Integer.parseInt(u("crm.line", "0")));
				return false;
			case "GtUsrDet":
				out.setString("USER_SHORT_NAME", user);
				out.setString("USERFULLNAME", u("fullname", ""));
				return false;
			default: // LoginBack
				t.setProperty("user." + user + ".last.login", now("yyyyMMddHHmmss"));
				return true;
			}
		}
	}
}
