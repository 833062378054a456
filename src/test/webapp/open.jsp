<%@ taglib uri="/WEB-INF/gl.tld" prefix="gl" %>
<gl:page><%= com.adobe.gl.runtime6.jdbc.GLJdbc.getConnection(gl, "demo").isClosed() %></gl:page>
