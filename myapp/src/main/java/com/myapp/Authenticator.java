/*
 * Authenticates by matching the login and password attributes against one fixed pair, setting the
 * user name on the session security info on success.
 */
package com.myapp;

import com.torridex.web.filter.access.AjaxLoginPeer;
import com.torridex.web.filter.access.Yaaf;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Authenticator extends AjaxLoginPeer {

	protected Map assignCredentials(Map attributes, Yaaf.SessionSecurityInfo ssi, HttpServletRequest req,
			HttpServletResponse res) {
		String login = (String) attributes.get("login");	// Extracting user credentials
		String password = (String) attributes.get("password");
		if ("pupkin".equals(login) && "stam".equals(password)) { 	// comparing
			ssi.setName("pupkin");
			// Both paths return null, so only the name set on ssi tells success from failure.
			return null;
		}
		// on failure the credentials are left unchanged
		return null;
	}
}
