<%@ page contentType="text/html; charset=UTF-8" import="mellano.uamsimpl.client.login.sso.servlet.UamsServletUtil" %>
<html><head><title>Change password</title></head><body>
<h1>Change password</h1>
<p><%= UamsServletUtil.getErrorMessage(request) %></p>
<form method="post" action="<%= UamsServletUtil.getPostLoginServlet() %>">
User: <%= UamsServletUtil.escape((String) session.getAttribute(UamsServletUtil.USERNAME), mellano.uamsimpl.tools.protection.coder.CodingEntity.HTML, "") %><br>
Password: <input type="password" name="credential"><br>
New password: <input type="password" name="newCredential"><br>
Confirm the new password: <input type="password" name="confirmNewCredential"><br>
<input type="submit" value="Change">
</form>
</body></html>
