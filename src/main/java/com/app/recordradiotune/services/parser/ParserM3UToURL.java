/*
 * Downloads a playlist over HTTP and returns one stream URL taken from it, picking by the given
 * type. For "m3u" it returns the first line containing "http". For "m3u8" it pairs the line after
 * each #EXTINF tag with the first number on that tag and returns the line with the largest number.
 * For any other type it returns the first "http" line, trimmed to start at "http".
 */
package com.app.recordradiotune.services.parser;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParserM3UToURL {
	/**
	 * type must be non-null because it is compared with equals. Returns the first line containing
	 * "http" (for m3u8, the entry with the highest #EXTINF number), or null if no line matches or
	 * the URL or the read fails.
	 */
	public static String parse(String urlString, String type){

    	URL url;
    	HttpURLConnection urlConnection = null;
		try {
			url = new URL(urlString);
	    	
	    	urlConnection = (HttpURLConnection)
	    			url.openConnection();
	    	InputStream stream = urlConnection.getInputStream();
	    	BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
	    	
	    	StringBuffer stringBuffer = new StringBuffer();
    		String line = "";
    		if (type.equals("m3u")) {
	    		while((line = reader.readLine()) != null) {
	    			if(line.contains("http")) {
	    				urlConnection.disconnect();
	    				reader.close();
	    				stream.close();
	    				return line;
	    			}
	    			stringBuffer.append(line);
	    		}
    		}
    		else if(type.equals("m3u8")){
    			try 
    			{
    				// Reads the same stream as UTF-8; reader has not been read on this path, so no
    				// data sits unused in its buffer.
    				BufferedReader in = new BufferedReader(new InputStreamReader(stream,"UTF-8"));
    				String str;
    				Pattern pattern = Pattern.compile("\\d+");
    				Matcher matcher;
    				HashMap<String,Integer> bitrates=new HashMap<String,Integer>();
				    while ((str = in.readLine()) != null) 
				    {
				    	if (str.equals("#EXTM3U"))
				    	{
				    		// A fresh #EXTM3U header drops the entries gathered so far, so only
				    		// entries after the last header compete.
				    		bitrates=new HashMap<String,Integer>();
				    	}
				    	else if(str.contains("#EXTINF"))
				    	{
				    		matcher=pattern.matcher(str);
				    		matcher.find();
				    		// The next line is consumed here as the key, so "#EXTINF:128,Name"
				    		// followed by a URL maps that URL to 128; a repeated URL keeps its
				    		// later number.
				    		bitrates.put(in.readLine(), Integer.parseInt(matcher.group(0)));
				    	}
				    }
				    in.close();
				    if (!bitrates.isEmpty()) {
				    	// When numbers are equal, the winner depends on HashMap iteration order.
				    	return Collections.max(bitrates.entrySet(), Map.Entry.comparingByValue()).getKey();
				    }
    			}
    			catch(IOException e)
    			{   	
    			    e.printStackTrace();
    			} 
    		}
    		else {
		    	while((line = reader.readLine()) != null) {
	    			if(line.contains("http")) {
	    				urlConnection.disconnect();
	    				reader.close();
	    				line=line.substring(line.indexOf("http"));
	    				Log.e("line",line);
	    				return line;
	    			}
		    		stringBuffer.append(line);
		    	}
    		}
	    	urlConnection.disconnect();
	    	reader.close();
	    	stream.close();
	    	
		} catch (MalformedURLException e) {
	    	e.printStackTrace();
	    	
	    } catch (IOException e) {
	    	e.printStackTrace();
	    } finally {
	    	// A read that fails part way still lets the connection go.
	    	if (urlConnection != null) {
	    		urlConnection.disconnect();
	    	}
	    }

		return null;
	}
}
