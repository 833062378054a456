<%@ page contentType="text/html; charset=UTF-8" import="com.adobe.gl.runtime6.utils.*,com.adobe.gl.runtime6.custommerchant.*,com.adobe.gl.runtime6.xml.GLXML,java.net.URLEncoder,java.util.Enumeration,java.util.Hashtable" %>
<%@ taglib uri="/WEB-INF/gl.tld" prefix="gl" %>
<%!
  // Sends an action to the provider the way CSWCMCart asks for the cart; more holds name, value pairs.
  static void send(GLContext gl, String url, String merchant, String shopper, String action, String[] more) throws Exception {
    StringBuffer sb = new StringBuffer(url).append("?action=").append(URLEncoder.encode(action, "UTF-8"))
        .append("&merchant-id=").append(URLEncoder.encode(merchant, "UTF-8"))
        .append("&shopper-id=").append(URLEncoder.encode(shopper, "UTF-8"));
    for (int i = 0; i < more.length; i += 2) {
      sb.append('&').append(more[i]).append('=').append(URLEncoder.encode(more[i + 1], "UTF-8"));
    }
    GLXML.asDom(gl, sb.toString());
  }

  // Carries out the cart or order form that the page set up, then redirects to its return or cancel URL.
  static void carryOut(GLContext gl, Object form) throws Exception {
    Hashtable params = gl.getRequestParameters();
    String action = gl.getFormValue("$$action");
    String to = gl.getFormValue("$" + action + "_return");
    boolean cart = form instanceof CMCartAction;
    CMCartAction c = cart ? (CMCartAction) form : null;
    CMOrderAction o = cart ? null : (CMOrderAction) form;
    String url = cart ? c.providerURL : o.providerURL;
    String merchant = cart ? c.merchantID : o.merchantID;
    String shopper = cart ? c.shopperID : o.shopperID;
    try {
      if ("add-to-cart".equals(action)) {
        send(gl, url, merchant, shopper, action, new String[] {"sku", c.sku, "description", c.description, "unit-price", c.unitPrice});
      } else if ("change-cart-props".equals(action)) {
        for (Enumeration e = params.keys(); e.hasMoreElements();) {
          String k = (String) e.nextElement();
          if (k.startsWith("$key[")) {
            send(gl, url, merchant, shopper, action, new String[] {"sku", (String) params.get(k), "quantity", gl.getFormValue("quantity" + k.substring(4))});
          }
        }
      } else {
        send(gl, url, merchant, shopper, action, new String[0]);
      }
    } catch (GLException x) {
      to = gl.getFormValue("$" + action + "_cancel");
    }
    gl.redirect(to, null);
  }
%>
<gl:page>
<%
  String csg = "POST".equals(request.getMethod()) ? gl.getFormValue("$csg") : null;
  Object form = (csg == null) ? null : gl.unintern(csg);
  if (form != null) {
    carryOut(gl, form);
  } else {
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
<button type="submit" name="$$action" value="change-cart-props">Update totals</button>
<button type="submit" name="$$action" value="clear-cart">Empty the cart</button>
</form>
<form method="post" action="cart.jsp">
<% CMCartAction.setupAddToCart(gl, "$return", "$return", "shop", "PEN-1", "Fountain pen", "24.50");
   CMCartAction.setupForm(gl, null); %>
<button type="submit" name="$$action" value="add-to-cart">Add a fountain pen</button>
</form>
<h4>Order form</h4>
<form method="post" action="cart.jsp">
<p><%= order.Value("item-count") %> items, total <%= GLNumberFormat.Currency(gl, order.Value("total"), 2, 2, -1, -1) %></p>
<% CMOrderAction.setupPurchaseNow(gl, "$return", "/index.jsp", order);
   CMOrderAction.setupForm(gl, order); %>
<button type="submit" name="$$action" value="purchase">Purchase now</button>
</form>
<p><a href="index.jsp">Back</a></p>
</body></html>
<% } %>
</gl:page>
