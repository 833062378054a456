<%@ taglib uri="/WEB-INF/gl.tld" prefix="gl" %>
<gl:page><gl:redirect targetPage="records.jsp?from=redirect"/></gl:page>
