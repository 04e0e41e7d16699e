<%@ page contentType="text/html; charset=UTF-8" import="mellano.uamsimpl.client.login.sso.servlet.UamsServletUtil" %>
<html><head><title>Login</title></head><body>
<h1>Login</h1>
<p><%= UamsServletUtil.getErrorMessage(request) %></p>
<form method="post" action="<%= UamsServletUtil.getPostLoginServlet() %>">
User: <input name="uams_sso_username"><br>
Password: <input type="password" name="uams_sso_password"><br>
<input type="checkbox" name="uams_sso_change_passwd_ind" value="true"> Change the password<br>
<input type="submit" value="Login">
</form>
</body></html>
