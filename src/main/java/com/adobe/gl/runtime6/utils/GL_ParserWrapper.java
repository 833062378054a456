package com.adobe.gl.runtime6.utils;

import java.io.FileReader;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXParseException;

/**
   A container that wraps an interface to the Xerces DOMParser with a
   simpler interface more tailored for GeneralLink.
 */
public class
  GL_ParserWrapper
implements
  ErrorHandler
{

  //
  // Static variables
  //

/**
   The parser validation feature.
 */
  private static final boolean setValidation = false;

/**
   The parser namespace awareness feature.
 */
  private static final boolean setNameSpaces = true;

/**
   The parser schema awareness feature.
 */
  private static final boolean setSchemaSupport = true;

/**
   The parser textnode deferral feature.
 */
  private static final boolean setDeferredDOM = true;

  //
  // Public/Protected interface
  //

/**
   Construct a ParserWrapper that will use the indicated GLContext to
   deliver result codes and error messages.
 */
  public GL_ParserWrapper(GLContext gl)
  {
    // gl must be set before any setFeature call, because setFeature reports failures through it.
    this.gl = gl;
    // A failed feature is only logged, so construction still completes and that feature keeps the
    // parser's default.
    setFeature("http://apache.org/xml/features/dom/defer-node-expansion", setDeferredDOM);
    setFeature("http://xml.org/sax/features/validation", setValidation);
    setFeature("http://xml.org/sax/features/namespaces", setNameSpaces);
    setFeature("http://apache.org/xml/features/validation/schema", setSchemaSupport);
    // Do not resolve external entities.
    setFeature("http://xml.org/sax/features/external-general-entities", false);
    setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    // Parser diagnostics are routed to the error, fatalError and warning methods of this object.
    parser.setErrorHandler(this);
  }

/**
   Return a DOM document obtained by parsing the specified ASCII
   file.
 */
  public Document parse(String systemId)
  throws Exception
  {
    // systemId is opened as a file path with the platform default charset. The InputSource carries
    // no system ID, so error locations show the value GLNull gives for null.
    parser.parse(new InputSource(new FileReader(systemId)));
    return parser.getDocument();
  }

/**
   Used to convey a recoverable error from the parser.
 */
  public void error(SAXParseException exception)
  {
    // Recoverable errors are only logged, so parsing continues.
    gl.runtimeErrorMessage("[Error] " + getLocationString(exception) + ": " + 
                         exception.getMessage());
  }

/**
   Used to convey a non-recoverable error from the parser.
 */
  public void fatalError(SAXParseException exception)
    throws SAXException
  {
    gl.runtimeErrorMessage("[Fatal] " + getLocationString(exception) + ": " + 
                         exception.getMessage());
    // Rethrowing stops the parse, and the exception propagates out of parse().
    throw exception;
  }

/**
   Used to convey a warning from the parser.
 */
  public void warning(SAXParseException exception)
  {
    // Warnings go to the debug channel, not the error channel.
    gl.runtimeDebugMessage("[Warning] " + getLocationString(exception) + ": " + 
                          exception.getMessage());
  }

  //
  // Private interface
  //

/**
   The parent GLContext.
 */
  private GLContext gl;

/**
   The actual parser that we wrap around.
 */
  private DOMParser parser = new DOMParser();

/**
   Convenience method for setting parser features from this class.
 */
  private void setFeature(String key, boolean value)
  {
    try
    {
      parser.setFeature(key, value);
    }
    catch (SAXNotRecognizedException e)
    {
      gl.runtimeDebugMessage("Error setting " + key + " " + value + ": unrecognized.");
    }
    catch (SAXNotSupportedException e)
    {
      gl.runtimeDebugMessage("Error setting " + key + " " + value + ": unsupported.");
    }
  }

/**
   Convenience method for pretty printing a location.
 */
  private String getLocationString(SAXParseException ex)
  {
    StringBuffer str = new StringBuffer();

    // This gives "id:line:column", with -1 where the parser does not know the line or column.
    String systemId = GLNull.nonnull(ex.getSystemId()).toString();
    str.append(systemId);
    str.append(":");
    str.append(ex.getLineNumber());
    str.append(":");
    str.append(ex.getColumnNumber());

    return str.toString();
  }

};
