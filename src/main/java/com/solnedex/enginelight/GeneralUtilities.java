/*
 * Reports app and device details to a stats web service. The constructor fixes the base URL with
 * the app key and product ID. confirmDevice then checks for an active network, adds device
 * parameters through prepareInfo, and sends one POST over a single-connection Apache HttpClient
 * that has a username/password credentials provider. It returns false when there is no network or
 * when the request throws, and true otherwise.
 */
package com.solnedex.enginelight;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

class GeneralUtilities {
	
	 /**
	  * The system property enginelight.stats.url overrides the default. The default ends in '?',
	  * so the constructor's first parameter follows it directly.
	  */
	 String url = System.getProperty("enginelight.stats.url", "https://ws-stats.example/stats/api/v1/execution?");
	 Context context;
	 final String username = "USERNAME_PLACEHOLDER";
	 final String password = "PASSWORD_PLACEHOLDER";

	public GeneralUtilities(Context ctx , String appKey , String productId) throws UnsupportedEncodingException {
		
		// Only appKey is URL-encoded; productId and the values from prepareInfo go in unencoded.
		// UTF-8 is always supported, so the encoding exception cannot arise here.
		url += "txt_app_key=" + URLEncoder.encode(appKey, "UTF-8");
		url += "&id_product="+productId;
			
		context = ctx;
		
	}
	
	public boolean confirmDevice () throws UnsupportedEncodingException {
		 
		 // Check if device connected to network.
		 
		 ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
         NetworkInfo networkInfo = connMgr.getActiveNetworkInfo(); 
        // A null result means there is no default network. A non-null network that is not
        // connected still goes on to the request.
        if (networkInfo == null)
        	return false;
         
         // The request URL is url with the device parameters appended; url itself is kept.
         String requestUrl = prepareInfo();

         int TIMEOUT_MILLISEC = 10000;

         HttpParams httpParams = new BasicHttpParams();
         HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLISEC);
         HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC);

         SchemeRegistry schemeRegistry = new SchemeRegistry();
         schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
         schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        
      
         UsernamePasswordCredentials c = new UsernamePasswordCredentials(username, password);
         BasicCredentialsProvider cP = new BasicCredentialsProvider();
         // AuthScope.ANY offers these credentials to any host, port and realm that challenges.
         cP.setCredentials(AuthScope.ANY, c);
        
         HttpParams params = new BasicHttpParams();
         params.setParameter(ConnManagerPNames.MAX_TOTAL_CONNECTIONS, 30);
         params.setParameter(ConnManagerPNames.MAX_CONNECTIONS_PER_ROUTE, new ConnPerRouteBean(30));
         params.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
        
         HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

         // SingleClientConnManager holds one connection. The finally below shuts it down whether
         // the request returns, throws, or the catch returns false.
         ClientConnectionManager cm = new SingleClientConnManager(params, schemeRegistry);
         
         DefaultHttpClient client = new DefaultHttpClient(cm,params);
         client.setCredentialsProvider(cP);
        
         try{  	
         // The POST carries no body; all data travels in the query string built by prepareInfo.
         HttpPost httpost = new HttpPost(requestUrl);
         HttpResponse response = client.execute(httpost);
         HttpEntity entity = response.getEntity();

         if (entity != null)  {
             InputStream instream = entity.getContent();

             // The body is read to its end and its stream is closed before the manager shuts down.
             convertStreamToString(instream);
         }
         }catch (Exception e) {
        	 // Any exception from building or executing the request yields false.
        	 return false;
         }finally {
        	 cm.shutdown();
         }
				
		
		// Reached for every response, whatever its HTTP status code.
		return true;
		
	}
	
	private static String convertStreamToString(InputStream is) {

        // Decodes with the platform default charset and adds a newline after each line, so the
        // last line gains one. On IOException the text read so far is returned, and the stream is
        // closed either way.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;

        try {
            while ((line = reader.readLine()) != null) {
              sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
          }
        }
        return sb.toString();
    }
	
	
	/**
	 * Builds on a local copy of url and returns it, so url itself never changes.
	 */
	private String prepareInfo() throws UnsupportedEncodingException {
		
		  String urls = url;
		
		 // get application package name.
          String appName = context.getApplicationContext().getPackageName();
          urls += "&txt_app_name="+appName;

          // get unique ID device.
          TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
          // The telephony ID is replaced by SER plus Build.SERIAL whenever SERIAL is non-null.
          // ANDROID_ID with the prefix ANDID is used only when both are null.
          String deviceId = telephonyManager.getDeviceId();
          
          String strSerial = Build.SERIAL;
          
          if (strSerial != null)
          {
        	  deviceId = "SER"+strSerial;
          }
       
          
          if (deviceId == null){
              deviceId =  "ANDID"+Settings.Secure.getString( context.getContentResolver(),Settings.Secure.ANDROID_ID);
          }
          
          urls+= "&txt_device_id="+deviceId;
          
      	 // get basic device information.
          
          String deviceModel = Build.MODEL.replace(" ", "");
  
          // The model has its spaces removed. The info values are joined with '/' in the order
          // model, so, zone, tstamp.
          String infoDevice = "&txt_device_info=model:"+deviceModel;
          
          /***
           * Get device system version.
           */
          infoDevice += "/so:Android"+Build.VERSION.RELEASE;
          
      	 // Time zone offset in hours and a time stamp in seconds.
          Calendar c2 = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
          Calendar c = Calendar.getInstance();
                    
          TimeZone tz1 = c.getTimeZone();
          TimeZone tz2 = c2.getTimeZone();
          
          // getRawOffset ignores daylight saving, and GMT's raw offset is 0, so this gives the
          // local standard offset in ms. Integer division truncates toward zero: +5:30 gives 5 and
          // −3:30 gives −3. Positive hours get a '+', zero prints GMT0, and negatives keep their
          // minus sign.
          int offset = tz1.getRawOffset() - tz2.getRawOffset();

          int  hours = offset / (1000 * 60 * 60);
          
          if (hours > 0)
          infoDevice += "/zone:GMT+"+String.valueOf(hours);
          else
          infoDevice += "/zone:GMT"+String.valueOf(hours);

          // Epoch milliseconds do not depend on the calendar's zone. The division truncates, so
          // 12,345 ms gives 12.
          long millis = c.getTimeInMillis();
          
          long second = millis / 1000; 
          
          infoDevice += "/tstamp:"+String.valueOf(second);
          
          return urls + infoDevice;        
          
	}
	

	
}
