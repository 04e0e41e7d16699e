<%@ page contentType="text/html; charset=UTF-8" import="mellano.uamsimpl.client.login.sso.servlet.UamsServletUtil, mellano.uamsimpl.tools.protection.coder.CodingEntity" %>
<html><head><title>Login</title></head><body>
<h1>Login</h1>
<p><%= UamsServletUtil.escape(request.getParameter("errorMessage"), CodingEntity.HTML, "") %></p>
<form method="post" action="<%= UamsServletUtil.escape(request.getParameter("target"), CodingEntity.HTML, "") %>">
User: <input name="USERNAME"><br>
Password: <input type="password" name="PASSWORD"><br>
<input type="submit" value="Login">
</form>
</body></html>
