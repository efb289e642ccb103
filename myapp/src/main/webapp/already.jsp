<html><body><p>You are already logged in as <%= request.getRemoteUser() %>. <a href="index.jsp">Home</a></p></body></html>
