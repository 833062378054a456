<%@ page contentType="text/html; charset=UTF-8" import="com.adobe.gl.runtime6.utils.*,com.adobe.gl.runtime6.custommerchant.*" %>
<%@ taglib uri="/WEB-INF/gl.tld" prefix="gl" %>
<gl:page>
<%
  CSWCMCart cart = CSWCMCart.newCart(gl, "", "shop", "cart");
  CSWCMOrderForm order = CSWCMOrderForm.newOrderForm(gl, "", "shop", "order");
  ContentSourceWrapper items = cart.NestedCSW("item");
%>
<html><head><title>Cart</title></head><body>
<h3>Cart of shopper <%= GLUtils.htmlEncode(cart.shopperID) %></h3>
<form method="post" action="cart.jsp">
<table border="1">
<tr><th>sku</th><th>description</th><th>unit price</th><th>quantity</th></tr>
<% for (items.MoveFirst(); !items.EOF(); items.MoveNext()) { %>
<tr><td><%= items.Value("sku") %></td><td><%= items.Value("description") %></td>
<td><%= GLNumberFormat.Currency(gl, items.Value("unit-price"), 2, 2, -1, -1) %></td>
<td><input name="quantity[<%= items.AbsolutePosition() %>]" value="<%= items.Value("quantity") %>"></td></tr>
<% } %>
</table>
<p><%= cart.Value("item-count") %> items, total <%= GLNumberFormat.Currency(gl, cart.Value("total"), 2, 2, -1, -1) %></p>
<%
  CMCartAction.setupUpdateTotals(gl, "$return", "$return", cart);
  CMCartAction.setupClearCart(gl, "$return", "$return", cart);
  CMCartAction.setupForm(gl, cart);
%>
<input type="submit" value="Update totals">
</form>
<form method="post" action="cart.jsp">
<% CMCartAction.setupAddToCart(gl, "$return", "$return", "shop", "PEN-1", "Fountain pen", "24.50");
   CMCartAction.setupForm(gl, null); %>
<input type="submit" value="Add a fountain pen">
</form>
<h4>Order form</h4>
<form method="post" action="cart.jsp">
<p><%= order.Value("item-count") %> items, total <%= GLNumberFormat.Currency(gl, order.Value("total"), 2, 2, -1, -1) %></p>
<% CMOrderAction.setupPurchaseNow(gl, "$return", "/index.jsp", order);
   CMOrderAction.setupForm(gl, order); %>
<input type="submit" value="Purchase now">
</form>
<p><a href="index.jsp">Back</a></p>
</body></html>
</gl:page>
