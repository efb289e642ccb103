<html><body><h1>Secret</h1><p>Logged in as <%= request.getRemoteUser() %></p></body></html>
