<html><body>
<h1>Login</h1>
<% if (request.getAttribute("failure") != null) { %><p>Wrong login or password.</p><% } %>
<form action="login.do" method="post">
  Login <input name="login"> Password <input name="password" type="password">
  <input type="submit" value="Log in">
</form>
</body></html>
