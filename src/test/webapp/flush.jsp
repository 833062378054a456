<%@ taglib uri="/WEB-INF/gl.tld" prefix="gl" %>
<gl:page>sent <%= gl.idstr %><gl:flush/><% response.setHeader("X-After-Flush", "set"); %></gl:page>
