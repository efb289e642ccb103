package com.torridex.web.filter.access;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AjaxLoginPeer {

  public String getName(HttpServletRequest request) {
    return request.getRemoteUser();
  }//of method

  /**
   * Helper method. Pass to this method ajax url's parameters as attributes.
   * @param attributes Attributes to pass to assignCredentials function.
   * @param request
   * @param response
   * @return Returns Map object according to assignCredentials.
   */
  public Map login(Map attributes, HttpServletRequest request, HttpServletResponse response ) {
    // Zero days means no saved login.
    return loginAndRemember(attributes, 0, request, response);
  }//of method

  /**
   * Helper method. Pass to this method ajax url's parameters as attributes.
   * @param attributes Attributes to pass to assignCredentials function.
   * @param days_to_keep_log_in log request in as long as specified in argument
   * @param request
   * @param response
   * @return Returns Map object according to assignCredentials.
   */
  public Map loginAndRemember(Map attributes, int days_to_keep_log_in, HttpServletRequest request, HttpServletResponse response ) {
        // The principal must be a Yaaf.SessionSecurityInfo, otherwise the cast throws.
        final Yaaf.SessionSecurityInfo ssi = ( Yaaf.SessionSecurityInfo ) request.getUserPrincipal();
        // Locking on the session's lock keeps two concurrent logins from both running
        // assignCredentials.
        synchronized (ssi.getLock()) {
            HashMap hm = new HashMap();
            // Already logged in: attributes are ignored and only the name is returned.
            if( ssi.getName() != null ) {
                hm.put( "name", ssi.getName() );
                return hm;
            } else {
                Map r = assignCredentials(attributes, ssi, request, response);
                // assignCredentials signals success by setting a name; the login is saved only
                // when days_to_keep_log_in is above zero.
                if( ssi.getName() != null ) {
                    if( days_to_keep_log_in>0 )
                        ssi.saveLogin(request, response, days_to_keep_log_in);
                    hm.put( "name", ssi.getName() );
                }//of if
                // Added after "name", so a "name" key in r overrides it.
                if( r != null )
                    hm.putAll( r );
                return hm;
            }
        }//of synchronized
  }//of method
 
  /**
   * Call this method to logout user.
   * @param request
   * @param response
   */
  public void logout(HttpServletRequest request, HttpServletResponse response) {
        final Yaaf.SessionSecurityInfo ssi = (Yaaf.SessionSecurityInfo) request.getUserPrincipal();
        synchronized (ssi.getLock()) {
            ssi.bye(request, response);
        }//of synchronized
  }//of method

  protected abstract Map assignCredentials(Map attributes, Yaaf.SessionSecurityInfo ssi, HttpServletRequest request, HttpServletResponse response);
}//of class
