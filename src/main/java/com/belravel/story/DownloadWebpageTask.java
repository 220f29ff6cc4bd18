/*
 * Runs a form-encoded POST to a URL on a background thread and hands the response body to a
 * Handler as the "RESPONSE" string in a Bundle. Callers set the parameter list with setParams and
 * the Handler with setHandle before execute. Each list entry is a [name, value] array. A
 * connectivity check that needs no task run is also provided.
 */
package com.belravel.story;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DownloadWebpageTask extends AsyncTask<String, Void, String> {
	private Handler handler;
	/**
	 * Each array supplies element 0 as the name and element 1 as the value; any further elements
	 * are ignored.
	 */
	ArrayList<String[]> list;
	
	public void setHandle(Handler handler){
		this.handler=handler;
	}
	public void setParams(ArrayList<String[]> list) {
		this.list=list;
	}
	/**
	 * Returns true only when an active network exists and reports itself connected; any exception
	 * counts as not connected.
	 */
	public Boolean isConnected(AppCompatActivity act){
		try{
			ConnectivityManager conMgr = (ConnectivityManager) act
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();

			if (activeNetwork != null && activeNetwork.isConnected()) {
				return true;
			}
			else{
				return false;
			}
		}catch (Exception e){
			return false;
		}
	}
	@Override
    protected String doInBackground(String... urls) {
        try {
            return downloadUrl(urls[0]);
        } catch (IOException e) {
            return e.toString()+"Không thể kết nối đến server lúc này, thành thật xin lỗi bạn.";
        }
    }
	
    @Override
    public void onPostExecute(String result) {
        super.onPostExecute(result);
    	// Gửi kết quả cho handler
        Message message = handler.obtainMessage();
        Bundle bundle = new Bundle();
        
        bundle.putString("RESPONSE", result);
        message.setData(bundle);
        handler.sendMessage(message);
    }
    
 
    /**
     * Joins URL-encoded name=value pairs with "&"; for example, ("a","x y") and ("b","1") give
     * "a=x+y&b=1", and an empty list gives "".
     */
    private String getQuery(List<NameValuePair> params) throws UnsupportedEncodingException
	{
		StringBuilder result = new StringBuilder();
		boolean first = true;
	 
		for (NameValuePair pair : params)
		{
			if (first)
				first = false;
			else
				result.append("&");
	 
			result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
			result.append("=");
			result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
		}
	 
		return result.toString();
	}
    private String downloadUrl(String urlString) throws IOException {
        InputStream is = null;
        
        try {
	    	URL url = new URL(urlString);
	    	HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	    	// Enabling output makes HttpURLConnection send the request as a POST once the body is
	    	// written.
	    	conn.setDoOutput(true);
	    	
            List<NameValuePair> params = new ArrayList<NameValuePair>();
	    	for(String[] p:list){
		        params.add(new BasicNameValuePair(p[0], p[1]));
	    	}
            // Obtaining the output stream already opens the connection, so the body is written and
            // closed before connect is reached.
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(getQuery(params));
            writer.flush();
            writer.close();
            os.close();
        	
            // Starts the query
            conn.connect();
            is = conn.getInputStream();

           return readIt(is);
        } finally {
            // Only the input stream is closed here, even when reading fails.
            if (is != null) {
                is.close();
            } 
        }
    }

    // Reads an InputStream and converts it to a String.
    public String readIt(InputStream stream) throws IOException, UnsupportedEncodingException {
        // readLine drops line terminators and lines are appended without separators, so "a\nb"
        // comes back as "ab"; decoding uses the platform default charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        StringBuilder out = new StringBuilder();
        String line;

        while ((line = reader.readLine()) != null){
        	out.append(line);
        }
        return out.toString();
    }
}
