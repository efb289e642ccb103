<html><body><p>This login form is outdated. <a href="index.jsp">Home</a></p></body></html>
