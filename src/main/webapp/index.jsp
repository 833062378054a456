<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>GL runtime examples</title></head><body>
<h3>GL runtime examples</h3>
<ul>
<li><a href="records.jsp">records.jsp</a>: the demo table through a JDBC record source, in blocks of 3</li>
<li><a href="xml.jsp">xml.jsp</a>: an XML document (data/catalog.xml) as a record source, in blocks of 2, with nested records</li>
<li><a href="cart.jsp">cart.jsp</a>: the Custom Merchant cart and order form of this browser's session (start the provider stand-in first)</li>
<li><a href="acsubst?_t=stubs/altercast/greeting.html&amp;name=Ann&amp;order=42">acsubst</a>: the AlterCast substitution servlet fills a template</li>
</ul>
</body></html>
