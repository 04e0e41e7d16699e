<%@ page contentType="text/html; charset=UTF-8" import="mellano.uamsimpl.client.login.sso.servlet.UamsServletUtil" %>
<html><head><title>Logout</title></head><body>
<h1>You are logged out</h1>
<p><%= UamsServletUtil.getErrorMessage(request) %></p>
</body></html>
