<%@ page contentType="text/html; charset=UTF-8" import="com.adobe.gl.runtime6.utils.*,com.adobe.gl.runtime6.jdbc.*" %>
<%@ taglib uri="/WEB-INF/gl.tld" prefix="gl" %>
<gl:page>
<%
  CSWResultSet rs = CSWResultSet.wrapJDBCResultSet(gl, "demo",
      "SELECT id, name, price FROM product ORDER BY id", "block=3", "id", "products");
  CSWBlockNavigatorView pager = CSWBlockNavigatorView.newView(gl, "all", rs, "pager");
%>
<html><head><title>Products</title><style>.error { background: #fcc; }</style></head><body>
<h3>Products</h3>
<% if (GLCondition.NoRecords(gl, rs)) { %>
<p>No products.</p>
<% } else { %>
<p>Records <%= rs.FirstRecordOnPage() %>-<%= rs.LastRecordOnPage() %> of <%= rs.RecordCount() %>
<%= GLCondition.FirstRecord(gl, rs) ? "(first page)" : "" %><%= GLCondition.LastRecord(gl, rs) ? "(last page)" : "" %></p>
<form method="post" action="records.jsp">
<table border="1">
<tr><th>id</th><th>name</th><th>price</th><th>new price</th></tr>
<% for (rs.MoveTo(rs.FirstRecordOnPage()); !rs.EOB(); rs.MoveNext()) { int r = rs.AbsolutePosition(); %>
<tr><td><%= rs.Value("id") %></td>
<td><input name="name[<%= r %>]" value="<%= GLContext.fixHTMLquotes(rs.Value("name")) %>" <%= gl.showError(rs.Error("name")) %>> <%= GLUtils.htmlEncode(rs.Error("name")) %></td>
<td><%= GLNumberFormat.Currency(gl, rs.Value("price"), 2, 2, -1, -1) %></td>
<td><input name="price[<%= r %>]" value="<%= GLContext.fixHTMLquotes(rs.Value("price")) %>" <%= gl.showError(rs.Error("price")) %>> <%= GLUtils.htmlEncode(rs.Error("price")) %></td></tr>
<% } %>
</table>
<%
  GLJdbcAction.setupUpdate(gl, rs, "$return", "$return");
  GLJdbcAction.setupForm(gl, rs);
%>
<input type="submit" value="Update">
</form>
<p><a<%= gl.linkToFirstRecord(rs) %>>First</a> <a<%= gl.linkToPreviousRecord(rs) %>>Previous</a>
<a<%= gl.linkToNextRecord(rs) %>>Next</a> <a<%= gl.linkToLastRecord(rs) %>>Last</a></p>
<p>Pages:
<% for (pager.MoveTo(pager.FirstRecordOnPage()); !pager.EOB(); pager.MoveNext()) { %>
<a href='<%= pager.Value("Link_URL") %>'><%= pager.Value("First") %>-<%= pager.Value("Last") %></a>
<% } %></p>
<% } %>
<p><a href="index.jsp">Back</a></p>
</body></html>
</gl:page>
