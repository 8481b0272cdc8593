/*
 * Holds two kinds of static helper. One fetches a text response over HTTP on a worker thread and
 * returns it to the caller synchronously. The other pair pads a user key to 16 bytes and passes
 * it, with a fixed second argument, to StringEncrypter to encrypt or decrypt a string. Failures
 * come back as null, except in the key padding, which runs outside the try.
 */
package com.cyrinix.photocrackerpro.utills;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class SMUtill {
	public static String getLocalIpAddress(Context ctx) 
    {
		 try {
			 	// The callable returns the body only for a 200 response, with its lines joined and
			 	// line breaks dropped; any other status or exception yields null.
			 	FutureTask<String> futureTask = new FutureTask<String>(
			                new Callable<String>() {
			                    @Override
			                    public String call() throws Exception {
			                    	StringBuilder sbResult = new StringBuilder();
	        						try
	        						{
	        							URL url = new URL("http://service.example/api/getIP.asp");
	        							HttpURLConnection con = (HttpURLConnection) url.openConnection();
	        							con.setRequestProperty("User-Agent", "Android-device");
	        							// Connect and each read time out after 15 seconds, which
	        							// keeps futureTask.get below from waiting forever on a
	        							// stalled server.
	        							con.setReadTimeout(15000);
	        							con.setConnectTimeout(15000);
	        							con.setRequestMethod("GET");
	        							con.setRequestProperty("Content-type", "application/json");
				 			
	        							con.connect();
				 			
	        							int resCode = con.getResponseCode();
				 			
	        							if(resCode == HttpURLConnection.HTTP_OK)
	        							{
				 			
	        								BufferedInputStream bis = new BufferedInputStream(con.getInputStream());
	        								BufferedReader bufferReader = new BufferedReader(new InputStreamReader(bis));
				 			
	        								String line = null; 
	        								while((line = bufferReader.readLine()) != null)
	        								{
	        									sbResult.append( line );
	        								}
				 			
	        								con.disconnect();
				 			
	        								SMLog.e("DEUBG", String.format("***** IP:%s", sbResult.toString()));
	        								return sbResult.toString();
	        							}
				 			
	        						} catch(Exception e)
	        						{
	        							e.printStackTrace();
	        							SMLog.e("DEBUG", e);
	        						}
	        						return null;
			                    }
			                }); 

			        // run the request on a separate thread and wait for its result
			        new Thread(futureTask).start();

			        String szResult = null;
			        try {
			            // Blocks the calling thread until the callable finishes; an interrupt or a
			            // failure inside it leaves szResult null.
			            szResult = futureTask.get();

			        } catch (InterruptedException | ExecutionException e) {
			            e.printStackTrace();
			            SMLog.e("DEBUG", e);
			        }
			        return szResult;
		    } catch (Exception e) {
		        Log.e("IP Address", e.toString());
		        SMLog.e("DEBUG", e);
		    }
		    return null;
    }
	
	public static String encrypt(String userKey, String uuid){
		// key is padded to 16 bytes with '0'
		byte[] btemp = new byte[16];
		Arrays.fill(btemp, (byte)0x30);
		// Copies userKey's default-charset bytes over the '0' fill: "abc" becomes "abc" followed
		// by thirteen '0' characters. A key longer than 16 bytes throws
		// ArrayIndexOutOfBoundsException here, outside the try, and a null key throws
		// NullPointerException.
		for(int i=0; i<userKey.getBytes().length; i++)
			btemp[i] = userKey.getBytes()[i];
		SMLog.e("DEBUG", String.format("encrypt.bkey:%s", new String(btemp)));
		try
		{
			return new StringEncrypter(new String(btemp), "PLACEHOLDER_KEY").encrypt(uuid);
		}catch(Exception e)
		{
			SMLog.e("DEBUG", e);
		}
		return null;
	}
	
	public static String decrypt(String userKey, String uuid){
		// key is padded to 16 bytes with '0'
		byte[] btemp = new byte[16];
		Arrays.fill(btemp, (byte)0x30);
		// The padding is the same as in encrypt, so one userKey yields the same 16-byte key in
		// both directions.
		for(int i=0; i<userKey.getBytes().length; i++)
			btemp[i] = userKey.getBytes()[i];
		SMLog.e("DEBUG", String.format("decrypt.bkey:%s", new String(btemp)));
		try
		{
			return new StringEncrypter(new String(btemp), "PLACEHOLDER_KEY").decrypt(uuid);
		}catch(Exception e)
		{
			SMLog.e("DEBUG", e);
		}
		return null;
	}
}
