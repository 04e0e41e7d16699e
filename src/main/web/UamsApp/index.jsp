<%@ page contentType="text/html; charset=UTF-8" import="java.util.Map" %>
<html><head><title>UamsApp</title></head><body>
<%  Map profile = (Map) session.getAttribute("uams_sso_profile"); %>
<p>Welcome <%= profile == null ? "" : profile.get("UamsUsername") %></p>
<p><a href="Logout">Logout</a></p>
</body></html>
