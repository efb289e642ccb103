/*
 * Handles a submitted Struts login form for the session's security info, all under that info's
 * lock. Sessions that already have a name and invalid saved requests are turned away before the
 * form's login and password are checked against one fixed pair.
 */
package com.myapp.struts;

import com.torridex.web.filter.access.Yaaf;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class LoginAction extends Action {
	
	public ActionForward execute(ActionMapping mapping, 
																 ActionForm form, 
																 HttpServletRequest request, 
																 HttpServletResponse response) 
	throws java.lang.Exception
	{
		DynaActionForm dac = (DynaActionForm)form;
		// The cast fails unless the request's principal is the session security info.
		Yaaf.SessionSecurityInfo ssi = (Yaaf.SessionSecurityInfo)request.getUserPrincipal();
		// if user tries to log in while already logged in, just show him appropriate page
		synchronized(ssi.getLock()) {
			if (ssi.getName() != null) {
				return mapping.findForward("alreadyLoggedIn");
			}
			if (!ssi.isSavedRequestValid(request)) {
				return mapping.findForward("outdatedLoginSequence");
			}
			// authentificate the user somehow
			if ("pupkin".equals(dac.getString("login")) && "stam".equals(dac.getString("password"))) {
				ssi.setName("pupkin");
				// keep him logged in
				ssi.saveLogin(request, response, 365);
				if (ssi.isExplicitLogin())
					return mapping.findForward("afterExplicitLogin");
				ssi.completeLogin(request, response);
				// Returning null tells Struts not to forward, leaving the response to
				// completeLogin.
				return null;
			}
			// The failure attribute is set only when the login or password does not match.
			request.setAttribute("failure", "failure");
			return mapping.findForward("loginScreen");
		}
	}
}
