<%@ page contentType="text/html; charset=UTF-8" import="mellano.uamsimpl.client.login.sso.servlet.UamsServletUtil" %>
<html><head><title>Login rejected</title></head><body>
<h1>Login rejected</h1>
<p><%= UamsServletUtil.getErrorMessage(request) %></p>
</body></html>
