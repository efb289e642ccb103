/*
 * Wraps a regex so it can be sorted, hashed and serialized by its source text; the field holds a
 * compiled Pattern or, in compare-only mode, the raw string. Equality, ordering and hash code all
 * go through toString, which yields that text either way.
 */
package com.torridex.commons;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 
 *  Helper Class to allow Serialization.
 */
public class ComparablePattern implements Comparable<ComparablePattern>, Serializable {

	private transient Object p = null;
	
	public String toString(){
		if( p instanceof Pattern )
			return ((Pattern)p).pattern();
		return p.toString();
	}

	public static ComparablePattern compile(String s) {
		return new ComparablePattern(s, false);
	}//of method

	public ComparablePattern(String s, boolean compareonly) {
		super();
		// Compare-only mode skips compilation, so an invalid regex is not rejected here.
		p = compareonly?s:Pattern.compile(s);
	}//of method

	public ComparablePattern(Pattern p) {
		super();
		this.p = p;
	}//of method
	
	public boolean equals(Object o){
		return toString().equals(o.toString());
	}//of method

	public Matcher matcher(CharSequence input){
		return ((Pattern)p).matcher( input );
	}//of method

	public int compareTo(ComparablePattern o) {
		return toString().compareTo(o.toString());
	}

	public int hashCode(){
		return toString().hashCode();		
	}//of method
	
	private void writeObject(ObjectOutputStream aOutputStream) throws IOException
    {
      aOutputStream.writeUTF( toString() );
    }

    private void readObject(ObjectInputStream aInputStream) throws ClassNotFoundException, IOException
    {
      // Reading always recompiles, so a compare-only instance comes back as a compiled Pattern.
      p = Pattern.compile(aInputStream.readUTF());
    }
	
}//of class
