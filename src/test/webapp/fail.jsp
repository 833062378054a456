<%@ taglib uri="/WEB-INF/gl.tld" prefix="gl" %>
<gl:page><% gl.rejectUnauthorizedCallers();
  com.adobe.gl.runtime6.jdbc.CSWResultSet.wrapJDBCResultSet(gl, "demo", "SELECT missing FROM product", "all", "id", "p"); %></gl:page>
