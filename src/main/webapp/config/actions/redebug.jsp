<%@ page contentType="text/html; charset=UTF-8" import="com.adobe.gl.runtime6.utils.*" %>
<% String target = (String) request.getAttribute(GLContext.REDIRECT_NAME); %>
<html><head><title>Redirect</title></head><body>
<h3>Redirect</h3>
<p>The page redirects to <a href='<%= GLUtils.htmlEncode(target) %>'><%= GLUtils.htmlEncode(target) %></a></p>
<h4>Trace</h4>
<pre><%= GLUtils.htmlEncode(request.getAttribute("com.adobe.gl.DebugTrace")) %></pre>
</body></html>
