/*
 * Unit tests of the URL query helpers, of ComparablePattern's serialization, equality and
 * ordering, and of Xml returning null for a missing file.
 */
package com.torridex.commons;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class CommonsTest {

  @Test
  public void setParamInUrlReplacesEveryOccurrence() {
    assertEquals("http://h/p?t=1", UrlUtils.setParamInUrl("http://h/p", "t", "1"));
    // Every "a" is removed and one new pair is appended after the remaining parameters, before the
    // fragment.
    assertEquals("http://h:8/p?b=2&a=v#f", UrlUtils.setParamInUrl("http://h:8/p?a=1&b=2&a=3#f", "a", "v"));
    assertEquals("http://h/p?a.b=v", UrlUtils.setParamInUrl("http://h/p?a.b=1", "a.b", "v"));
    // The name is matched literally, so "." does not match "x".
    assertEquals("http://h/p?axb=1&a.b=v", UrlUtils.setParamInUrl("http://h/p?axb=1", "a.b", "v"));
    assertNull(UrlUtils.setParamInUrl("not a url", "a", "v"));
  }//of method

  @Test
  public void paramsFromUrlAndQuery() {
    // Only the exact name "a" matches; the first value is returned with "+" decoded to a space.
    assertEquals("x y", UrlUtils.getParamFromUrl("http://h/p?ab=1&a=x+y&a=2", "a"));
    assertNull(UrlUtils.getParamFromUrl("http://h/p", "a"));
    assertEquals("x&y=%", UrlUtils.getParamFromUrl("http://h/p?a=x%26y%3D%25&b=1", "a"));
    assertEquals("1", UrlUtils.getParamFromQuery("b=2&a=1", "a"));
    assertNull(UrlUtils.getParamFromQuery(null, "a"));
    assertEquals("http://h/p?a=1&b=2", UrlUtils.addParamtsToUrl("http://h/p?a=1", "b=2"));
    assertEquals("http://h:8", UrlUtils.getRootUrl("http://h:8/p?a=1"));
  }//of method

  @Test
  public void comparablePatternSurvivesSerialization() throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    ObjectOutputStream out = new ObjectOutputStream(bytes);
    out.writeObject(new ComparablePattern("/secret/.*", true));
    out.close();
    ComparablePattern p = (ComparablePattern) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    assertTrue(p.matcher("/secret/x").matches());
    assertEquals(ComparablePattern.compile("/secret/.*"), p);
    // "/secret/" sorts after "/admin/" because 's' follows 'a'.
    assertTrue(p.compareTo(ComparablePattern.compile("/admin/.*")) > 0);
  }//of method

  @Test
  public void missingXmlFileGivesNull() {
    assertNull(Xml.loadXmlFile(new File("no/such/file.xml")));
  }//of method
}//of class
