// Stand-in for the AlterCast SDK's direct server, which is not to be had here: it renders nothing,
// it fills a text template. execute reads the commands ACSubstServlet builds: the data elements of
// the first loadContent, and the template named by source in the second. Each ${name} in the
// template becomes the text of the data element of that name.
package com.adobe.altercast.sdk;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Server
{
	private PrintStream	log;

	public void
	setLogStream (PrintStream log)
	{
		this.log = log;
	}

	public Response
	execute (Request request)
	throws Exception
	{
		Document cmd = DocumentBuilderFactory.newInstance ().newDocumentBuilder ().parse (
			new ByteArrayInputStream (request.commands.getBytes (StandardCharsets.UTF_8)));
		NodeList loads = cmd.getElementsByTagName ("loadContent");
		Hashtable fields = new Hashtable ();
		NodeList data = ((Element) loads.item (0)).getElementsByTagName ("data");
		for (Node n = data.item (0).getFirstChild (); n != null; n = n.getNextSibling ()) {
			if (n.getNodeType () == Node.ELEMENT_NODE) {
				fields.put (n.getNodeName (), n.getTextContent ());
			}
		}
		String source = ((Element) loads.item (1)).getAttribute ("source");
		String template = new String (Files.readAllBytes (new File (source).toPath ()), StandardCharsets.UTF_8);
		StringBuffer sb = new StringBuffer ();
		int at = 0;
		for (int i; (i = template.indexOf ("${", at)) >= 0;) {
			int j = template.indexOf ('}', i);
			Object v = (j < 0) ? null : fields.get (template.substring (i + 2, j));
			sb.append (template, at, i).append ((v == null) ? "${" : v);
			at = (v == null) ? i + 2 : j + 1;
		}
		sb.append (template.substring (at));
		if (log != null) {
			log.println ("AlterCast stand-in filled " + source);
		}
		String type = URLConnection.guessContentTypeFromName (source);
		return new Response (new ResultContent[] {
			new ResultContent ((type == null) ? "text/plain" : type, sb.toString ().getBytes (StandardCharsets.UTF_8))});
	}
}
