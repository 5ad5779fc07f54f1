package com.tordador.CowCraps;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class containing Utilities used by other classes.
 * 
 */
class Utility
{
	final static String BASE_URL = "https://cowcraps.example";
	
	/**
	 * Open an input stream to a URL and return it.
	 * 
	 * @param urlString A url to download from
	 * @return Stream to read from, or null if the response was not OK
	 * @throws IOException
	 */
	public static InputStream OpenHttpConnection(String urlString)
	throws IOException
	{
		InputStream in = null;
		int response = -1;
		URL url = new URL(urlString);
		URLConnection conn = url.openConnection();
		
		if (!(conn instanceof HttpURLConnection))                     
			throw new IOException("Not an HTTP connection");
		
		try{
			HttpURLConnection httpConn = (HttpURLConnection) conn;
			httpConn.setAllowUserInteraction(false);
			httpConn.setInstanceFollowRedirects(true);
			httpConn.setRequestMethod("GET");
			httpConn.connect(); 
			response = httpConn.getResponseCode();        
			if (response == HttpURLConnection.HTTP_OK)        
			    in = httpConn.getInputStream();          
		}
		catch (Exception ex)
		{
			throw new IOException("Error connecting");        
		}
		return in;     
		}

	/**
	 * Download a block of data as a string from a URL
	 * @param URL  String URL to download from
	 * @return the downloaded text, or blank on failure
	 */
	public static String DownloadText(String URL)
	{
        int BUFFER_SIZE = 2000;
        InputStream in = null;
        InputStreamReader isr = null;
        
        int retrySeconds = 5;
        
        while (retrySeconds > 0)
        {
                try {
                        in = OpenHttpConnection(URL);
                        isr = new InputStreamReader(in);
                        retrySeconds = 0;
                }
                catch (Exception e) {
                        if (retrySeconds >= 0)
                        {
                                retrySeconds--;
                                try
                                {
                                	Thread.sleep(300);
                                }
                                catch (InterruptedException e2)
                                {
                                	//do nothing.
                                }
                        }
                        else
                        {
                                return "";
                        }
                }
        }
        
        //every attempt failed
        if (isr == null)
                return "";
        	
        String str = "";
        char[] inputBuffer = new char[BUFFER_SIZE];

        try {
                        int charRead;
                       
                        while ((charRead = isr.read(inputBuffer))>0)
                        {                                                              
                        	//add to str
                            String readString = String.copyValueOf(inputBuffer, 0, charRead);                    
                            str += readString;
                            inputBuffer = new char[BUFFER_SIZE];
                        }
                        in.close();
        } catch (IOException e) {
                e.printStackTrace();
                try {
                        in.close();
                } catch (IOException e2) {
                        //do nothing.
                }
                return "";
        }
        
        return str;
	}
	/**
	 * Simple non-cryptographic hash of a string, as two hex values.
	 */
	public static String quickHash(String in)
	{
		long result1 = 0;
		long result2 = 0;
		int length = in.length();
		if (length < 20)
			length = 20;
		for (int i = 0; i < length; i++)
		{
			int b;
			if (i < in.length())
				b = in.charAt(i);
			else
				b = 127;
			
			result1 += b << i%7;
			result2 += b << i%5;
		}
		return Long.toHexString(result1) + Long.toHexString(result2);
	}
	static class JsonCall
	{
		HashMap<String, String> params = new HashMap<String, String>();
		JSONObject jsonResult = new JSONObject();
		String baseUrl;
		
		public JsonCall(String sUrl)
		{
			baseUrl = BASE_URL+sUrl;
		}
		public JsonCall setParam(String key, String value)
		{
			String urlVal = URLEncoder.encode(value);
			params.put(key, urlVal);
			return this;
		}
		public JsonCall setParam(String key, int value)
		{
			params.put(key, Integer.toString(value));
			return this;
		}
		public JsonCall setParam(String key, long value)
		{
			params.put(key, Long.toString(value));
			return this;
		}
		/**
		 * Executes the call to the server
		 */
		public void execute()
		{
			String url = baseUrl;
			char sep = '?';
			for (String key : params.keySet())
			{
				String value = params.get(key);
				url += sep + key + '=' + value;
				sep = '&';
			}
			//get the response
			String sResult = Utility.DownloadText(url);
			
			//parse it.
			try
			{
				jsonResult = new JSONObject(sResult);
			}
			catch (JSONException jex)
			{
				//leave it default
			}
		}
		/**
		 * Gets the int associated with a key from the result set.
		 * @param key
		 * @return the value as an int or 0 if it doesn't exist.
		 */
		public int getInt(String key)
		{
			int value = 0;
			if (jsonResult.has(key))
				try{
					value = jsonResult.getInt(key);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			return value;
		}
		/**
		 * Gets the string associated with a key from the result set.
		 * @param key
		 * @return the value as a string or blank if it doesn't exist.
		 */
		public String getString(String key)
		{
			String value = "";
			if (jsonResult.has(key))
				try{
					value = jsonResult.getString(key);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			return value;
		}
		/**
		 * Gets the boolean associated with a key from the result set.
		 * @param key
		 * @return the value as a boolean or false if it doesn't exist.
		 */
		public Boolean getBoolean(String key)
		{
			Boolean value = false;
			if (jsonResult.has(key))
				try{
					value = jsonResult.getBoolean(key);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			return value;
		}
		/**
		 * Gets an object from the json output.
		 * @param key Key to search for
		 * @return the total object
		 */
		public JSONObject getJsonObject(String key)
		{
			JSONObject jo = new JSONObject();
			if (jsonResult.has(key))
				try {
					jo = jsonResult.getJSONObject(key);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			return jo;
		}
		/**
		 * Gets an array from the json output.
		 * @param key Key to search for
		 * @return the total array
		 */
		public JSONArray getJsonArray(String key)
		{
			JSONArray ja = new JSONArray();
			if (jsonResult.has(key))
				try {
					ja = jsonResult.getJSONArray(key);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			return ja;
		}
	}
}
