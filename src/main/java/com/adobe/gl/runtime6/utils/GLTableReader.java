/*
 * Turns a table in an XML file, parsed by GLXML, into a String[][] of rows of cell texts. fill
 * walks the DOM depth-first, keeping a stack of element names. Text nodes whose three innermost
 * enclosing elements are table, tr and td become cells. Closing a tr moves the cells into a row,
 * and closing a table moves the rows into result. When several tables appear, the last one closed
 * wins, and with none the result is null.
 */
package com.adobe.gl.runtime6.utils;

import com.adobe.gl.runtime6.xml.GLXML;

import java.io.File;
import java.io.IOException;
import java.util.Stack;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GLTableReader{
	private static final String[] table_tr_td= new String[]{"table","tr","td"};
	private static final String[] table_tr 	 = new String[]{"table","tr"};
	private static final String[] table 	 = new String[]{"table"};
	private Stack   stk  = new Stack();
	private Vector cells = new Vector();
	private Vector rows  = new Vector();
	private String[][] result=null;
	private GLContext context;

	private GLTableReader(GLContext ctx){
		context = ctx;
	}

	private void fill(Node node){
		if(node==null){ return; }
		switch(node.getNodeType()){
		case Node.DOCUMENT_NODE:
			fill(((Document)node).getDocumentElement());
			break;
		case Node.ELEMENT_NODE:
			stk.push(node.getNodeName());
			{
				NodeList nl = node.getChildNodes();
				int len = (nl==null)?0:nl.getLength();
				for(int i=0;i<len;i++){
					fill(nl.item(i));
				}
			}
			// Checked before the pop, so the element being closed is still on top of the stack.
			if(stackHas(table_tr)){
				String[] cols = new String[cells.size()];
				cells.copyInto(cols);
				rows.add(cols);
				cells.setSize(0);
			}
			if(stackHas(table)){
				String[][] tabl = new String[rows.size()][];
				rows.copyInto(tabl);
				result = tabl;
				rows.setSize(0);
			}
			stk.pop();
			break;
		case Node.TEXT_NODE:
			// Text inside a nested element such as <td><b>x</b></td> does not match, and an empty
			// td adds no cell, which shifts later columns left.
			if(stackHas(table_tr_td)){
				cells.add(node.getNodeValue());
			}
			break;
		}
	}
	
	public static String[][] getData(GLContext ctx,File file) throws GLException{
		Document dom = null;
		try{
			dom = GLXML.asDom(ctx,file);
		}catch(IOException e){
			throw new GLException(e.toString());
		}
		GLTableReader reader = new GLTableReader(ctx);
		reader.fill(dom);
		return reader.result;
	}

	/**
	 * Compares the pattern with the top of the stack, so [html, table, tr, td] matches
	 * table_tr_td; names are compared case-sensitively.
	 */
	private boolean stackHas(String[] pat){
		int size = stk.size()-pat.length;
		if(size<0){ return false; }
		for(int i=0;i<pat.length;i++){
			if(!pat[i].equals(stk.get(size+i))){ return false; }
		}
		return true;
	}
}
