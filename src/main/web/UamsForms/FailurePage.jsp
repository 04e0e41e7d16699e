<%@ page contentType="text/html; charset=UTF-8" import="mellano.uamsimpl.client.login.sso.servlet.UamsServletUtil" %>
<html><head><title>Login failed</title></head><body>
<h1>Login failed</h1>
<p><%= UamsServletUtil.getErrorMessage(request) %></p>
</body></html>
