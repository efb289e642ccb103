/*
 * Starts one embedded Jetty server per test class on a free port, serving src/main/webapp at the
 * root context, and drives it over real HTTP with a java.net.http client whose CookieManager makes
 * it behave like a browser. The tests cover the redirect of an anonymous request to the login page
 * with a token, form login, wrong passwords, stale tokens, roles and the saved-login cookie. The
 * Ajax tests call the same login logic through DWR's plaincall protocol. JUnit builds a new
 * instance for each test, so each test starts with its own client, cookies and session.
 */
package com.myapp;

import static org.junit.Assert.*;

import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The web app's logins and roles, through src/main/webapp served by embedded Jetty. */
public class WebAppTest {
	static Server server;
	static String base;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the system pick a free port; the port actually bound is read back from the
		// first connector afterwards.
		server = new Server(0);
		// Puts AnnotationConfiguration ahead of JettyWebXmlConfiguration, so the web app's
		// annotated classes are scanned when the context starts.
		Configuration.ClassList.setServerDefault(server).addBefore(JettyWebXmlConfiguration.class.getName(),
				AnnotationConfiguration.class.getName());
		server.setHandler(new WebAppContext("src/main/webapp", "/"));
		server.start();
		base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	/**
	 * An instance field, so each test gets an empty cookie store and therefore a fresh HTTP
	 * session.
	 */
	HttpClient browser = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

	HttpResponse<String> get(String path) throws Exception {
		// Absolute URLs pass through unchanged, so a Location header taken from a redirect can be
		// fetched directly.
		return send(HttpRequest.newBuilder(URI.create(path.startsWith("http") ? path : base + path)));
	}

	HttpResponse<String> post(String path, String referer, String body) throws Exception {
		// The Referer carries the login page URL, and with it any yaaf_token, so a test can
		// present a current, stale or missing token.
		return send(HttpRequest.newBuilder(URI.create(base + path)).header("Referer", referer)
				.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(body)));
	}

	HttpResponse<String> send(HttpRequest.Builder b) throws Exception {
		return browser.send(b.build(), HttpResponse.BodyHandlers.ofString());
	}

	/** Location of the redirect to the login page, which carries the token. */
	String loginPage() throws Exception {
		// A new session is not logged in, so asking for a protected path must redirect.
		HttpResponse<String> r = get("/secret/");
		assertEquals(302, r.statusCode());
		String loc = r.headers().firstValue("Location").get();
		// 36 hex digits and hyphens is the 8-4-4-4-12 form of a UUID string.
		assertTrue(loc, loc.matches(base + "/login\\.jsp\\?yaaf_token=[-0-9a-f]{36}"));
		return loc;
	}

	HttpResponse<String> login(String referer, String password) throws Exception {
		return post("/login.do", referer, "login=pupkin&password=" + password);
	}

	void assertBackToSecret(HttpResponse<String> r) throws Exception {
		assertEquals(302, r.statusCode());
		assertEquals(base + "/secret/", r.headers().firstValue("Location").get());
		assertTrue(get("/secret/").body().contains("Logged in as pupkin"));
	}

	@Test
	public void anonymousIsSentToLoginPage() throws Exception {
		assertTrue(get(loginPage()).body().contains("action=\"login.do\""));
	}

	@Test
	public void loginCompletesSavedRequestAndSavesLogin() throws Exception {
		HttpResponse<String> r = login(loginPage(), "stam");
		// Max-Age 31536000 is 365 × 86400 seconds, one year.
		String cookie = r.headers().firstValue("Set-Cookie").get();
		assertTrue(cookie, cookie.startsWith("yaacfy_savedLogin=right_secret;") && cookie.contains("Max-Age=31536000"));
		assertBackToSecret(r);
	}

	@Test
	public void explicitLogin() throws Exception {
		get("/login.jsp");
		assertTrue(login(base + "/login.jsp", "stam").body().contains("<h1>Home</h1>"));
	}

	@Test
	public void wrongPasswordThenRightOne() throws Exception {
		String page = loginPage();
		assertTrue(login(page, "bad").body().contains("Wrong login or password"));
		// A Referer without a token still completes the request saved before the wrong password.
		assertBackToSecret(login(base + "/login.do", "stam"));
	}

	@Test
	public void loginWhileLoggedIn() throws Exception {
		login(loginPage(), "stam");
		assertTrue(login(base + "/login.jsp", "stam").body().contains("already logged in as pupkin"));
	}

	@Test
	public void outdatedLoginForm() throws Exception {
		String old = loginPage();
		// The second redirect replaces the session's token, so the first URL's token no longer
		// matches and the login is refused.
		loginPage();
		assertTrue(login(old, "stam").body().contains("outdated"));
		assertEquals(302, get("/secret/").statusCode());
	}

	@Test
	public void roles() throws Exception {
		login(loginPage(), "stam");
		assertEquals(200, get("/secret/").statusCode());
		assertEquals(403, get("/admin/").statusCode());
	}

	@Test
	public void savedLoginCookie() throws Exception {
		// The cookie is set by hand while the store is empty, so the new session is logged in from
		// that cookie alone.
		HttpResponse<String> r = send(HttpRequest.newBuilder(URI.create(base + "/secret/")).header("Cookie",
				"yaacfy_savedLogin=right_secret"));
		assertTrue(r.body().contains("Logged in as pupkin"));
		// A client with no cookie handler drops the logged-in session, so only the other cookie
		// value is judged.
		browser = HttpClient.newHttpClient();
		r = send(HttpRequest.newBuilder(URI.create(base + "/secret/")).header("Cookie", "yaacfy_savedLogin=other"));
		assertEquals(302, r.statusCode());
	}

	// Ajax calls to com.myapp.Authenticator, in DWR's plaincall protocol

	String scriptSessionId;

	/**
	 * Sends a single call with id 0 and extracts the value from the handleCallback("0","0",…) line
	 * of the reply.
	 */
	String dwr(String script, String method, String params) throws Exception {
		String body = "callCount=1\nc0-scriptName=" + script + "\nc0-methodName=" + method + "\nc0-id=0\n" + params
				+ "batchId=0\ninstanceId=0\npage=%2Findex.jsp\nscriptSessionId=" + scriptSessionId + "\nwindowName=\n";
		HttpResponse<String> r = send(HttpRequest.newBuilder(URI.create(base + "/dwr/call/plaincall/" + script + "." + method
				+ ".dwr")).POST(HttpRequest.BodyPublishers.ofString(body)));
		// Kept so tests can check cookies that an Ajax response sets.
		lastCookies = String.join("\n", r.headers().allValues("Set-Cookie"));
		Matcher m = Pattern.compile("handleCallback\\(\"0\",\"0\",(.*)\\);").matcher(r.body());
		assertTrue(r.body(), m.find());
		return m.group(1);
	}

	String lastCookies;

	String ajax(String method, String params) throws Exception {
		if (scriptSessionId == null) {
			// Set to empty first, so the generateId call sends an empty scriptSessionId rather
			// than "null".
			scriptSessionId = "";
			String id = dwr("__System", "generateId", "").replace("\"", "");
			HttpCookie c = new HttpCookie("DWRSESSIONID", id);
			c.setPath("/");
			((CookieManager) browser.cookieHandler().get()).getCookieStore().add(URI.create(base), c);
			scriptSessionId = id + "/page-1";
		}
		return dwr("Authenticator", method, params);
	}

	static String credentials(String password) {
		// The object parameter refers to two string entries holding the login and the password.
		return "c0-param0=Object_Object:{login:reference:c0-e1, password:reference:c0-e2}\nc0-e1=string:pupkin\nc0-e2=string:"
				+ password + "\n";
	}

	@Test
	public void ajaxLogin() throws Exception {
		assertEquals("{}", ajax("login", credentials("bad")));
		assertEquals(302, get("/secret/").statusCode());
		assertEquals("{name:\"pupkin\"}", ajax("login", credentials("stam")));
		assertEquals(200, get("/secret/").statusCode());
	}

	@Test
	public void ajaxLoginAndRemember() throws Exception {
		// The number 30 gives Max-Age 2592000, which is 30 × 86400 seconds.
		assertEquals("{name:\"pupkin\"}", ajax("loginAndRemember", credentials("stam") + "c0-param1=number:30\n"));
		assertTrue(lastCookies, lastCookies.matches("(?s).*yaacfy_savedLogin=right_secret;.*Max-Age=2592000.*"));
	}

	@Test
	public void ajaxGetName() throws Exception {
		assertEquals("null", ajax("getName", ""));
		ajax("login", credentials("stam"));
		assertEquals("\"pupkin\"", ajax("getName", ""));
	}

	@Test
	public void ajaxLogout() throws Exception {
		ajax("login", credentials("stam"));
		ajax("logout", "");
		// Logout answers with the saved-login cookie set to an empty value.
		assertTrue(lastCookies, lastCookies.startsWith("yaacfy_savedLogin=;"));
		assertEquals(302, get("/secret/").statusCode());
	}
}
