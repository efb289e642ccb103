package com.torridex.web.filter.access;

import com.torridex.commons.ComparablePattern;
import com.torridex.commons.ServletUtils;
import com.torridex.commons.UrlUtils;
import com.torridex.commons.Xml;

import java.io.File;
import java.io.IOException;
import java.security.Principal;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Access filter. Its settings are an XML file of the web app, named by the init-param "config":
 * <pre>
 * &lt;yaaf login-page="/login.jsp" role-resolver="..." saved-login-handler="..."&gt;
 *   &lt;protect pattern="/secret/.*" role="role1"/&gt;
 * &lt;/yaaf&gt;
 * </pre>
 */
public class Yaaf implements Filter {

  /** Parameter carrying the login sequence's token to the login page. */
  public static final String TOKEN = "yaaf_token";

  /**
   * Session attribute key under which each session's SessionSecurityInfo is kept.
   */
  private static final String SSI = Yaaf.class.getName();

  public interface UserRoleResolver {
    boolean isUserInRole(String user_id, String role);
  }//of interface

  private String loginPage;
  private UserRoleResolver resolver;
  private SavedLoginHandler savedLoginHandler;
  // protected path pattern -> role it needs
  private final Map<ComparablePattern, String> protectedUrls = new TreeMap<ComparablePattern, String>();

  /**
   * Security state of one HTTP session; the wrapped request's principal.
   */
  public class SessionSecurityInfo implements Principal {
    /**
     * null while the session is not logged in.
     */
    private String name;
    /**
     * URL of the protected request that sent the user to the login page; null when none is
     * pending.
     */
    private String savedUrl;
    /**
     * Token of the current login sequence; replaced on each redirect to the login page.
     */
    private String token;

    public Object getLock() {
      return this;
    }//of method

    public String getName() {
      return name;
    }//of method

    public void setName(String name) {
      this.name = name;
    }//of method

    /**
     * False when the login form carries the token of another login sequence.
     */
    public boolean isSavedRequestValid(HttpServletRequest request) {
      String t = ServletUtils.getParameterWithReferer(TOKEN, request);
      // A form without a token is accepted; only a token differing from the current one is
      // refused.
      return t == null || t.equals(token);
    }//of method

    public void saveLogin(HttpServletRequest request, HttpServletResponse response, int days) {
      savedLoginHandler.afterLogin(request, response, days);
    }//of method

    public boolean isExplicitLogin() {
      return savedUrl == null;
    }//of method

    public void completeLogin(HttpServletRequest request, HttpServletResponse response) throws IOException {
      String url = savedUrl;
      // savedUrl and token are cleared before the redirect, so a form still carrying the old token
      // is refused afterwards.
      savedUrl = null;
      token = null;
      response.sendRedirect(url);
    }//of method

    public void bye(HttpServletRequest request, HttpServletResponse response) {
      // The handler runs while name still holds the user.
      savedLoginHandler.beforeLogout(request, response);
      name = null;
    }//of method
  }//of class

  public void init(FilterConfig config) throws ServletException {
    ServletContext ctx = config.getServletContext();
    String file = config.getInitParameter("config");
    String path = file == null ? null : ctx.getRealPath(file);
    Document doc = path == null ? null : Xml.loadXmlFile(new File(path));
    // A missing init-param, an unresolvable path or an unreadable file all end here.
    if (doc == null)
      throw new ServletException("Yaaf: cannot read the settings file " + file);
    Element root = doc.getDocumentElement();
    loginPage = root.getAttribute("login-page");
    // Both classes need a public constructor taking a ServletContext; any failure stops the
    // filter's init.
    resolver = (UserRoleResolver) create(root.getAttribute("role-resolver"), ctx);
    savedLoginHandler = (SavedLoginHandler) create(root.getAttribute("saved-login-handler"), ctx);
    NodeList nl = root.getElementsByTagName("protect");
    for (int i = 0; i < nl.getLength(); i++) {
      Element e = (Element) nl.item(i);
      // The TreeMap orders patterns by ComparablePattern; patterns comparing equal keep only the
      // last role.
      protectedUrls.put(ComparablePattern.compile(e.getAttribute("pattern")), e.getAttribute("role"));
    }//of for
  }//of method

  private static Object create(String className, ServletContext ctx) throws ServletException {
    try {
      return Class.forName(className).getConstructor(ServletContext.class).newInstance(ctx);
    } catch (Exception e) {
      throw new ServletException("Yaaf: cannot create " + className, e);
    }//of try
  }//of method

  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
      throws IOException, ServletException {
    final HttpServletRequest req = (HttpServletRequest) request;
    final HttpServletResponse res = (HttpServletResponse) response;
    final SessionSecurityInfo ssi = getSessionSecurityInfo(req);
    final HttpServletRequest wrapped = new HttpServletRequestWrapper(req) {
      public Principal getUserPrincipal() {
        return ssi;
      }
      public String getRemoteUser() {
        return ssi.getName();
      }
      public boolean isUserInRole(String role) {
        String name = ssi.getName();
        // An anonymous session is in no role and the resolver is not asked.
        return name != null && resolver.isUserInRole(name, role);
      }
    };
    // The context path is left out of what the patterns are matched against.
    String path = req.getServletPath() + (req.getPathInfo() == null ? "" : req.getPathInfo());
    // Every matching pattern is checked, so a request passes only with every matched role.
    for (Map.Entry<ComparablePattern, String> e : protectedUrls.entrySet()) {
      if (!e.getKey().matcher(path).matches())
        continue;
      if (ssi.getName() == null) {
        String token = UUID.randomUUID().toString();
        synchronized (ssi.getLock()) {
          ssi.token = token;
          // The full URL with its query is kept for completeLogin's redirect.
          ssi.savedUrl = req.getRequestURL() + (req.getQueryString() == null ? "" : "?" + req.getQueryString());
        }//of synchronized
        // Redirects to the context root plus loginPage with yaaf_token set, replacing any token
        // already in loginPage.
        res.sendRedirect(UrlUtils.setParamInUrl(ServletUtils.getContextRoot(req) + loginPage, TOKEN, token));
        return;
      }//of if
      if (!wrapped.isUserInRole(e.getValue())) {
        res.sendError(HttpServletResponse.SC_FORBIDDEN);
        return;
      }//of if
    }//of for
    chain.doFilter(wrapped, response);
  }//of method

  private SessionSecurityInfo getSessionSecurityInfo(HttpServletRequest req) {
    // Creates the session when there is none.
    HttpSession session = req.getSession();
    SessionSecurityInfo ssi = (SessionSecurityInfo) session.getAttribute(SSI);
    if (ssi == null) {
      // Rechecked under the filter's lock so racing first requests of one session share one info
      // object.
      synchronized (this) {
        ssi = (SessionSecurityInfo) session.getAttribute(SSI);
        if (ssi == null) {
          ssi = new SessionSecurityInfo();
          // a browser that brings its saved login is logged in at once
          savedLoginHandler.assignCredentials(req, ssi);
          session.setAttribute(SSI, ssi);
        }//of if
      }//of synchronized
    }//of if
    return ssi;
  }//of method

  public void destroy() {
  }//of method
}//of class
