/*
 * Parses an XML file into a DOM Document with external entities, external DTD loading and entity
 * expansion disabled, returning null on any failure.
 */
package com.torridex.commons;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class Xml {

  public static Document loadXmlFile(File src) {
    Document doc = null;
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // do not resolve external entities or DTDs
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      // This feature is parser-specific; if the factory rejects it, setFeature throws and the
      // method returns null.
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      factory.setExpandEntityReferences(false);
      DocumentBuilder builder = factory.newDocumentBuilder();
      InputStream is = new FileInputStream(src);
      if (is != null) {
        try {
          doc = builder.parse(is);
        } finally {
          // Closing in finally releases the file handle even when parsing throws.
          is.close();
        }//of try
      }
    } catch (Throwable t) {
    }//of try
    return doc;
  }//of method
}//of class
