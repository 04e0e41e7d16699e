<%@ page import="mellano.uamsimpl.client.login.sso.servlet.UamsServletUtil" %><%
    // The application's target (uams_sso_target, uams_sso_context) stays in the session.
    UamsServletUtil.setTargetParameters(request);
    response.sendRedirect(UamsServletUtil.getAuthnServlet());
%>
