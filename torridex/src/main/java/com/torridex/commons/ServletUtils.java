package com.torridex.commons;

import java.net.URLDecoder;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

public class ServletUtils {

  public static String getContextRoot(HttpServletRequest request) {
    return UrlUtils.getRootUrl(request.getRequestURL().toString()) + request.getContextPath();
  }//of method

  /**
   * Gets Cookie object according its name.
   */
  public static Cookie getCookie(String name, HttpServletRequest request) {
    // getCookies returns null when the request carries no cookies.
    Cookie[] coo = request.getCookies();
    if (coo != null) {
      for (Cookie c : coo) {
        if (c.getName().equals(name)) {
          return c;
        }//of if
      }//of for
    }//of if
    return null;
  }//of method

  /**
   * Get Cookie value. UTF-8 used implicitly!
   */
  public static String getCookieValue(String name, HttpServletRequest request) {
    Cookie coo = getCookie(name, request);
    if (coo != null) {
      try {
        return URLDecoder.decode(coo.getValue(), "UTF-8");
      } catch (Throwable t) {
        return null;
      }//of try

    }//of if

    return null;
  }//of method

  /**
   * Lookup order: request parameter, then raw query string, then the query of the Referer header;
   * first non-null wins.
   */
  public static String getParameterWithReferer(String name, HttpServletRequest request) {
    String p = request.getParameter(name);
    if (p == null) {
      p = UrlUtils.getParamFromQuery(request.getQueryString(), name);
      if (p == null) {
        String ref = request.getHeader("referer");
        if (ref != null) {
          p = UrlUtils.getParamFromUrl(ref, name);
        }//of if
      }//of if
    }//of if
    return p;
  }

}//of class
