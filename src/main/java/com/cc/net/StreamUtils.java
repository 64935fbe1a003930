/*
 * Copies characters from a Reader to a Writer in 4096-character chunks until end of stream, and
 * returns how many were copied. It closes neither stream.
 */
package com.cc.net;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

public final class StreamUtils
{
  private StreamUtils() 
  {
	  
  }
  
  public static long copy(Reader input, Writer output)
		    throws IOException
 {
		  char[] buffer = new char[4096];
		  long count = 0L;
		  
		  int n;
		  // read returns -1 at end of stream. count is a long, so more than 2^31 characters do not
		  // overflow it.
		  while (-1 != (n = input.read(buffer)))
		  {
		    output.write(buffer, 0, n);
		    count += n;
		  }
		  return count;
	}
}
