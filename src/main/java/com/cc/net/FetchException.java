/*
 * The checked exception HttpFetcher.fetch throws, optionally wrapping the request or read failure
 * that caused it.
 */
package com.cc.net;

public final class FetchException
  extends Exception
{
  public FetchException()
  {
	  
  }
  
public FetchException(String message, Throwable cause)
  {
	  super(message, cause);
  }
}
