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
<input type="submit" value="Continue">
</form>
</body></html>
