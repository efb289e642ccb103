package com.myapp;

import com.torridex.web.filter.access.Yaaf;

import javax.servlet.ServletContext;

public class Resolver implements Yaaf.UserRoleResolver  {
	/**
	 * user_id is ignored; the answer depends on the role name alone.
	 */
	public boolean isUserInRole(String user_id, String role) {
		// every user has "role1" and no other role
		return "role1".equals(role);
	}
	
	public Resolver (ServletContext ctx) {
		ctx.log ("**** Resolver has been created");
	}
}
