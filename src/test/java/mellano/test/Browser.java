package mellano.test;

import java.io.File;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.StringJoiner;

import org.apache.catalina.startup.Tomcat;

/**
 * A browser-like HTTP client (cookies, redirects followed) against the shipped web applications
 * (src/main/web) in an embedded Tomcat 9 on a free port.
 */
public final class Browser {

	public final Tomcat tomcat;
	public final String base;
	final CookieManager cookies = new CookieManager();
	final HttpClient client = HttpClient.newBuilder().cookieHandler(cookies)
		.followRedirects(HttpClient.Redirect.NORMAL).build();

	/** Starts Tomcat with the web applications UamsForms and UamsApp, in the prepared home. */
	public Browser(File home) throws Exception {
		tomcat = new Tomcat();
		tomcat.setBaseDir(new File(home, "tomcat").getAbsolutePath());
		tomcat.setPort(0);
		for (String app : new String[] { "UamsForms", "UamsApp" })
			tomcat.addWebapp("/" + app, new File("src/main/web", app).getAbsolutePath());
		tomcat.getConnector();
		tomcat.start();
		base = "http://localhost:" + tomcat.getConnector().getLocalPort();
	}

	/** GETs a path of this server (or a full URL); the response after all redirects. */
	public HttpResponse<String> get(String path) throws Exception {
		return client.send(HttpRequest.newBuilder(URI.create(path.startsWith("http") ? path : base + path)).build(),
			HttpResponse.BodyHandlers.ofString());
	}

	/** POSTs a form (name, value, name, value, ...) to a path or full URL. */
	public HttpResponse<String> post(String path, String... form) throws Exception {
		StringJoiner body = new StringJoiner("&");
		for (int i = 0; i < form.length; i += 2)
			body.add(URLEncoder.encode(form[i], StandardCharsets.UTF_8) + "=" + URLEncoder.encode(form[i + 1], StandardCharsets.UTF_8));
		return client.send(HttpRequest.newBuilder(URI.create(path.startsWith("http") ? path : base + path))
			.header("Content-Type", "application/x-www-form-urlencoded")
			.POST(HttpRequest.BodyPublishers.ofString(body.toString())).build(), HttpResponse.BodyHandlers.ofString());
	}

	/** The value of a cookie held by the browser, or null. */
	public String cookie(String name) {
		for (HttpCookie c : cookies.getCookieStore().getCookies())
			if (c.getName().equals(name))
				return c.getValue();
		return null;
	}

	public void stop() throws Exception {
		tomcat.stop();
		tomcat.destroy();
	}
}
