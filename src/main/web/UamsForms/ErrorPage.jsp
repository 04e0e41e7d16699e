<%@ page contentType="text/html; charset=UTF-8" import="mellano.uamsimpl.client.login.sso.servlet.UamsServletUtil" %>
<html><head><title>Login error</title></head><body>
<h1>Login error</h1>
<%  Object error = session.getAttribute(UamsServletUtil.EXCEPTION);
    session.removeAttribute(UamsServletUtil.EXCEPTION); %>
<p><%= error == null ? "" : UamsServletUtil.escape(((Exception) error).getMessage(), mellano.uamsimpl.tools.protection.coder.CodingEntity.HTML, "") %></p>
</body></html>
