/*
 * Performs a blocking HTTP GET and returns the response body as a String. openStream builds the
 * request, adds language headers when the flag is set, executes it and returns the entity stream.
 * fetch copies that stream into a BuilderWriter through StreamUtils.copy and closes the stream in
 * a finally block.
 */
package com.cc.net;

import android.util.Log;

import com.cc.text.IoCloser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpFetcher
{
  private HttpClient client = new DefaultHttpClient();
  private boolean sendLanguageHeaders = false;
  
  private boolean logRequests = false;
  
  private InputStream openStream(String url)
    throws FetchException
  {
    HttpGet request = new HttpGet(url);
    if (this.sendLanguageHeaders)
    {
      request.setHeader("Accept-Language", "en_US");
      request.setHeader("Accept", "application/xml");
    }
    try
    {
      if (this.logRequests) {
        Log.d(HttpFetcher.class.toString(), url);
      }
      HttpResponse response = this.client.execute(request);
      return response.getEntity().getContent();
    }
    catch (Exception e)
    {
      request.abort();
      throw new FetchException("Http request failed", e);
    }
  }
  
  public final String fetch(String url)
    throws FetchException
  {
    InputStream stream = null;
    try
    {
      stream = openStream(url);
      BuilderWriter writer = new BuilderWriter();
      // The bytes are decoded with the platform's default charset.
      StreamUtils.copy(new InputStreamReader(stream), writer);
      return writer.toString();
    }
    catch (IOException e)
    {
      // Read errors become FetchException. A FetchException from openStream is not an IOException,
      // so it passes through this catch unchanged.
      throw new FetchException(e.getMessage(), e);
    }
    finally
    {
      // Runs on success and failure alike, including when openStream threw and the stream is still
      // null.
      IoCloser.closeQuietly(stream);
    }
  }
}
