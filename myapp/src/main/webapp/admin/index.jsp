<html><body><h1>Admin</h1><p>Logged in as <%= request.getRemoteUser() %></p></body></html>
