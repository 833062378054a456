<%@ page contentType="text/html; charset=UTF-8" isErrorPage="true" import="com.adobe.gl.runtime6.utils.*,javax.servlet.jsp.JspException" %>
<%@ taglib uri="/WEB-INF/gl.tld" prefix="gl" %>
<gl:page>
<%
  // The failing page's own exception, out of the ServletException or JasperException around it
  Throwable cause = exception;
  while ((cause instanceof ServletException || cause instanceof JspException) && cause.getCause() != null) {
    cause = cause.getCause();
  }
  gl.exception = cause;
  GLDebug debug = GLDebug.getInstance(gl);
  response.setStatus(debug.err);
%>
<html><head><title>Error <%= debug.err %></title></head><body>
<h3>Error <%= debug.err %></h3>
<p><%= GLUtils.htmlEncode(cause.getMessage()) %></p>
<% if (debug.advise) { %>
<p>Please tell <%= GLUtils.htmlEncode(debug.admin_email) %> about this error and quote request <%= GLUtils.htmlEncode(debug.logName) %>.</p>
<% } %>
<% if (debug.trace) { %>
<%= debug %>
<% } %>
</body></html>
</gl:page>
