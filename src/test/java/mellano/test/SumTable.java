package mellano.test;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Prepares conf/sum with the table of the Tuxedo stand-in (stubs/bea/jolt): dana (two
 * environments, hosts ws-1 and ws-2), eli (expired password), fay (locked account).
 */
public final class SumTable {

	private SumTable() {
	}

	/** Prepares conf/sum, writes the table (and the extra lines) into it and names it. */
	public static File prepare(String... lines) throws IOException {
		File home = UamsTestHome.prepare("sum");
		File table = new File(home, "sum_users.properties");
		Files.writeString(table.toPath(), String.join("\n", "address=//localhost:2222", "param.login.use_id=N",
			"env.PRD.market=IL", "env.TST.market=US", "profile.clerk.apps=CRM,BIL", "profile.admin.apps=CRM,ADM",
			"user.dana.id=1001", "user.dana.password=Dana1pass", "user.dana.fullname=Dana Levi",
			"user.dana.envs=PRD:clerk,TST:admin", "user.dana.hosts=ws-1,ws-2", "user.dana.position=WP7",
			"user.dana.department=SALES", "user.dana.function=ORDERS", "user.dana.crm.line=42",
			"user.eli.id=1002", "user.eli.password=Eli1pass", "user.eli.envs=PRD:clerk", "user.eli.expired=Y",
			"user.fay.id=1003", "user.fay.password=Fay1pass", "user.fay.envs=PRD:clerk", "user.fay.locked=Y",
			String.join("\n", lines)) + "\n");
		System.setProperty("sum.tuxedo.table", table.getAbsolutePath());
		return home;
	}

	/** The table's current text. */
	public static String read(File home) throws IOException {
		return Files.readString(new File(home, "sum_users.properties").toPath());
	}
}
