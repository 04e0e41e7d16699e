package mellano.uamsx.acm;

import mellano.uams.UamsException;
import mellano.uams.UamsSystem;
import mellano.uamsx.acm.shared.services.SessionAttributesService;

/**
 * A program on the client home that reads and writes the attributes of the session whose ticket
 * is the JVM property ticket, through the proxy SessionAttributesService.
 */
public class AcmRemoteClient {

	public static void main(String[] args) throws Exception {
		SessionAttributesService attrs = (SessionAttributesService) UamsSystem.getService(null, "SessionAttributesService");
		String ticket = System.getProperty("ticket");
		System.out.println("Env=" + attrs.getProperty(ticket, "Env"));
		attrs.setProperty(ticket, "BE", "Sales");
		System.out.println("BE=" + attrs.getProperty(ticket, "BE"));
		System.out.println("none=" + attrs.getProperty(ticket, "nothing", "none"));
		try {
			attrs.setProperty(ticket, "Env", "LE_TEST_PE");
		} catch (UamsException e) {
			System.out.println("refused " + e.getClass().getSimpleName());
		}
		System.exit(0);
	}
}
