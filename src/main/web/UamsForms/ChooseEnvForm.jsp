<%@ page contentType="text/html; charset=UTF-8" import="mellano.uamsimpl.client.login.sso.servlet.UamsServletUtil, mellano.uamsimpl.tools.protection.coder.CodingEntity" %>
<html><head><title>Environment</title></head><body>
<h1>Choose the environment</h1>
<form method="post" action="<%= UamsServletUtil.escape(request.getParameter("target"), CodingEntity.HTML, "") %>">
<%  String envs = request.getParameter("envs");
    for (String env : (envs == null ? "" : envs).split("\\$")) {
        if (env.length() == 0) continue;
        env = UamsServletUtil.escape(env, CodingEntity.HTML, ""); %>
<input type="radio" name="env" value="<%= env %>"> <%= env %><br>
<%  } %>
<%  // The application's own parameters go back with the form.
    for (java.util.Enumeration<String> names = request.getParameterNames(); names.hasMoreElements();) {
        String name = names.nextElement();
        if (java.util.List.of("target", "envs").contains(name)) continue; %>
<input type="hidden" name="<%= UamsServletUtil.escape(name, CodingEntity.HTML, "") %>" value="<%= UamsServletUtil.escape(request.getParameter(name), CodingEntity.HTML, "") %>">
<%  } %>
<input type="submit" value="Continue">
</form>
</body></html>
