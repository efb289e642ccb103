<html><head>
<script src="dwr/engine.js"></script>
<script src="dwr/interface/Authenticator.js"></script>
<script>
function show(text) { document.getElementById("name").textContent = text; }
function shown(r) { show(r.name ? r.name : "login failed"); }
function login() {
  var a = { login: document.getElementById("login").value, password: document.getElementById("password").value };
  if (document.getElementById("remember").checked) Authenticator.loginAndRemember(a, 30, shown);
  else Authenticator.login(a, shown);
}
function logout() { Authenticator.logout(function() { show("nobody"); }); }
Authenticator.getName(function(n) { show(n ? n : "nobody"); });
</script>
</head><body>
<h1>Home</h1>
<p>Logged in: <span id="name"></span></p>
Login <input id="login"> Password <input id="password" type="password">
<label><input id="remember" type="checkbox"> remember me</label>
<button onclick="login()">Log in</button> <button onclick="logout()">Log out</button>
<p><a href="secret/">Secret</a> <a href="admin/">Admin</a></p>
</body></html>
