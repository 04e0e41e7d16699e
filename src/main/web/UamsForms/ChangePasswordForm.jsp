<%@ page contentType="text/html; charset=UTF-8" import="mellano.uamsimpl.client.login.sso.servlet.UamsServletUtil, mellano.uamsimpl.tools.protection.coder.CodingEntity" %>
<html><head><title>Change password</title></head><body>
<h1>Change password</h1>
<p><%= UamsServletUtil.escape(request.getParameter("sign"), CodingEntity.HTML, "") %></p>
<form method="post" action="<%= UamsServletUtil.escape(request.getParameter("target"), CodingEntity.HTML, "") %>">
User: <input name="USERNAME" value="<%= UamsServletUtil.escape(request.getParameter("m_user"), CodingEntity.HTML, "") %>"><br>
Password: <input type="password" name="PASSWORD"><br>
New password: <input type="password" name="NEW_PASSWORD"><br>
<%  // The application's own parameters go back with the form.
    for (java.util.Enumeration<String> names = request.getParameterNames(); names.hasMoreElements();) {
        String name = names.nextElement();
        if (java.util.List.of("target", "sign", "m_user").contains(name)) continue; %>
<input type="hidden" name="<%= UamsServletUtil.escape(name, CodingEntity.HTML, "") %>" value="<%= UamsServletUtil.escape(request.getParameter(name), CodingEntity.HTML, "") %>">
<%  } %>
<input type="submit" value="Change">
</form>
</body></html>
