<%@ page contentType="text/html; charset=UTF-8" import="com.adobe.gl.runtime6.utils.*,com.adobe.gl.runtime6.jdbc.*,java.util.Hashtable,java.util.Vector,java.sql.Connection,java.sql.PreparedStatement" %>
<%@ taglib uri="/WEB-INF/gl.tld" prefix="gl" %>
<%!
  // Carries out the update form that the page set up, then redirects to its success or failure URL.
  static void update(GLContext gl, GLJdbcAction action) throws Exception {
    Hashtable params = gl.getRequestParameters();
    CSWError errors = null;
    Vector rows = new Vector();
    do {
      String row = action.getRowName();
      boolean bad = false;
      for (int i = 1; i < action.columns.length; i++) {
        String v = gl.getFormValue(params, action.columns[i] + row);
        try {
          if (v != null) GLJdbc.toObject(v, action.coltype[i], gl);
        } catch (Exception x) {
          if (errors == null) errors = CSWError.newError(gl, (String) params.get("$cswName"));
          errors.MoveTo(Integer.parseInt(row.substring(1, row.length() - 1)));
          errors.SetError(action.columns[i], "invalid value");
          bad = true;
        }
      }
      Hashtable data = bad ? null : action.getFormData(gl, params);
      if (data != null && !data.isEmpty()) rows.add(new Hashtable[] {data, action.where});
    } while (action.nextRow(gl));

    if (errors != null) {
      gl.storeError(errors);
      Hashtable formerr = new Hashtable();
      formerr.put(GLContext.FORMERR_NAME, "1");
      gl.redirect(action.getReturnURL(gl, (String) params.get("$update_failure")), formerr, false);
      return;
    }
    Connection con = GLJdbc.getConnection(gl, action.dbname);
    for (int r = 0; r < rows.size(); r++) {
      Hashtable data = ((Hashtable[]) rows.get(r))[0], where = ((Hashtable[]) rows.get(r))[1];
      String[] cols = GLUtils.hkeys(data);
      String[] keys = GLUtils.split(",", action.pkey);
      PreparedStatement pst = con.prepareStatement("UPDATE " + action.getTableName() + " SET "
          + GLJdbc.makeBlankClause(cols, ", ") + "WHERE " + GLJdbc.makeWhereClause(keys, where));
      action.fillClause(pst, cols, data, 0);
      action.fillClause(pst, keys, where, cols.length);
      pst.executeUpdate();
      pst.close();
    }
    gl.redirect(action.getReturnURL(gl, (String) params.get("$update_success")), null, true);
  }
%>
<gl:page>
<%
  String csg = "POST".equals(request.getMethod()) ? gl.getFormValue("$csg") : null;
  GLJdbcAction action = (csg == null) ? null : (GLJdbcAction) gl.unintern(csg);
  if (action != null) {
    update(gl, action);
  } else {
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
<% } %>
</gl:page>
