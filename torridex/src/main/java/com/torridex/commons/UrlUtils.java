package com.torridex.commons;

import java.net.URI;
import java.net.URLDecoder;
import java.util.regex.Pattern;

public class UrlUtils {

  public static String getRootUrl(String u) {
    try {
      URI uri = new URI(u);
      return new URI(uri.getScheme(), uri.getUserInfo(), uri.getHost(), uri.getPort(), null, null, null).toString();
    } catch (Throwable t) {
      return null;
    }//of try
  }//of method

  /**
   * params is appended unchanged after any existing query, joined with '&'.
   */
  public static String addParamtsToUrl(String u, String params) {
      try {
          URI uri = new URI(u);
          String q = uri.getQuery();
          if( q==null )
              q = params;
          else
              q = q + "&" + params;
          return new URI(uri.getScheme(), uri.getUserInfo(), uri.getHost(), uri.getPort(), uri.getPath(), q, uri.getFragment()).toString();
      } catch (Throwable t) {
        return null;
      }//of try
  }//of method

  /**
   * Changes the given URL by setting new parameter value.
   * @param u
   * @param name
   * @param value
   * @return
   */
  public static String setParamInUrl(String u, String name, String value) {
      try {
          URI uri = new URI(u);
          String q = uri.getQuery();
          final String s = name +'='+ value;
          if( q==null )
              q = s;
          else {
              // Quoting makes regex characters in name match literally.
              final String quotedName = Pattern.quote(name);
              // First pass drops later occurrences, second drops a leading one. Query
              // "a=1&b=2&a=3" with name "a" becomes "a=1&b=2", then "b=2", then "b=2&a=v".
              q = q.replaceAll("&"+quotedName+"=[^&]*", "" ).replaceAll("^"+quotedName+"=[^&]*&?", "");
              if( q.length() == 0 )
                  q = s;
              else
                  q = q + '&' + s;
          }
          // The multi-argument URI constructor quotes characters not legal in a query.
          return new URI(uri.getScheme(), uri.getUserInfo(), uri.getHost(), uri.getPort(), uri.getPath(), q, uri.getFragment()).toString();
      } catch (Throwable t) {
        return null;
      }//of try
  }//of method

    /**
   * URL is URI - parameter is in query part!
   * @param u
   * @param name
   * @return
   */
  public static String getParamFromUrl(String u, String name) {
      try {
          return getParamFromQuery(new URI(u).getRawQuery(), name);
      } catch (Throwable t) {
        return null;
      }//of try
  }//of method

  /**
   * Separates the given param from query string
   * @param params
   * @param name
   * @return
   */
  public static String getParamFromQuery(String params, String name) {
      try {
          if( params != null ) {
              String[] a = params.split("&");
              if( a!=null ) {
                  // params is the raw query string; a null or absent name returns null.
                  // Matching on "name=" keeps "ab=1" from matching name "a"; the first match wins.
                  String m = name +'=';
                  for( String s: a )
                      if( s.startsWith(m) )
                        return URLDecoder.decode(s.substring(m.length()), "UTF-8");
              }//of if
          }//of if
          return null;
      } catch (Throwable t) {
        return null;
      }//of try
  }//of method

}//of class
