<%@ page contentType="text/html; charset=UTF-8" import="mellano.uamsimpl.client.login.sso.servlet.UamsServletUtil, mellano.uamsimpl.client.login.sso.servlet.ip.step.EnvironmentsStep" %>
<html><head><title>Environment</title></head><body>
<h1>Choose the environment</h1>
<p><%= UamsServletUtil.getErrorMessage(request) %></p>
<form method="post" action="<%= UamsServletUtil.getPostLoginServlet() %>">
<%  String envs = (String) session.getAttribute(EnvironmentsStep.ENVS_LIST);
    for (String env : (envs == null ? "" : envs).split("\\$")) {
        if (env.length() == 0) continue;
        env = UamsServletUtil.escape(env, mellano.uamsimpl.tools.protection.coder.CodingEntity.HTML, ""); %>
<input type="radio" name="env" value="<%= env %>"> <%= env %><br>
<%  } %>
<input type="submit" value="Continue">
</form>
</body></html>
