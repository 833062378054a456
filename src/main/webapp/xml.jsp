<%@ page contentType="text/html; charset=UTF-8" import="com.adobe.gl.runtime6.utils.*,com.adobe.gl.runtime6.xml.*" %>
<%@ taglib uri="/WEB-INF/gl.tld" prefix="gl" %>
<gl:page>
<% CSWXML books = CSWXML.GetXMLSource(gl, "block=2", "catalog", "/data/catalog.xml", "books"); %>
<html><head><title>Books</title></head><body>
<h3>Books <%= books.FirstRecordOnPage() %>-<%= books.LastRecordOnPage() %> of <%= books.RecordCount() %></h3>
<% for (books.MoveTo(books.FirstRecordOnPage()); !books.EOB(); books.MoveNext()) { %>
<h4><%= books.Value("title") %> (<%= books.Value("@id") %>) by <%= books.Value("author") %></h4>
<ul>
<% ContentSourceWrapper chapters = books.NestedCSW("chapters/chapter");
   for (chapters.MoveFirst(); !chapters.EOF(); chapters.MoveNext()) { %>
<li><%= chapters.Value("@n") %>. <%= chapters.Value(".") %></li>
<% } %>
</ul>
<% } %>
<p><a<%= gl.linkToPreviousRecord(books) %>>Previous</a> <a<%= gl.linkToNextRecord(books) %>>Next</a></p>
<p><a href="index.jsp">Back</a></p>
</body></html>
</gl:page>
