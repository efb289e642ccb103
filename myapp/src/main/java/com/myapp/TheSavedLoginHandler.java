package com.myapp;

import com.torridex.web.filter.access.SavedLoginHandler;
import com.torridex.web.filter.access.Yaaf;

import javax.servlet.ServletContext;

public class TheSavedLoginHandler extends SavedLoginHandler {
	// this class demonstrates how to customize SavedLoginHandler
	
	@Override
	public String createSavedLogin(String user_id) {
		// create predictable login for user_id == "pupkin"
		if ("pupkin".equals(user_id))
			return "right_secret";
		else // default behaviour
			return super.createSavedLogin(user_id);
	}

	/**
	 * Only the token createSavedLogin issues for pupkin maps back to a name; any other token
	 * leaves ssi unchanged.
	 */
	public void assignCredentials(String saved_login, Yaaf.SessionSecurityInfo ssi) {
		// provide aut. login for given saved_login "right_secret"
		if ("right_secret".equals(saved_login))
			ssi.setName("pupkin");
	}
	
	/**
	 * Nothing is kept, so store and drop have no effect on later lookups.
	 */
	public void store(String user_id, String savedLogin) {
		// do nothing.
	}
	public void drop(String user_id) {
		// do nothing.
	}

	public TheSavedLoginHandler(ServletContext ctx) {
		ctx.log ("**** SavedLoginHandler has been created");
	}
}
