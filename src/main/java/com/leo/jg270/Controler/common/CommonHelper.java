/*
 * Static helpers for the phone's network state and for talking to the device: a shell ping, Wi-Fi
 * address checks against fixed subnet prefixes, connectivity queries, timestamped media file
 * names, and form POSTs to the device's command endpoint. Both address checks go through
 * getLocalIpAddress, which can switch Wi-Fi on as a side effect. The POST bodies are the SYSCMD
 * constants, passed to sendHttpPost.
 */
package com.leo.jg270.Controler.common;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class CommonHelper {
	
	public		static void openEX(String param){
	} 

	 /**
	  * Runs the system ping for one packet with a 10-second deadline and blocks in waitFor until
	  * it exits. Exit status 0 gives SUC and any other status gives FAL, while an IOException or
	  * an interrupt leaves the empty string, so an empty result means the ping could not be run or
	  * waited on.
	  */
	 public static String pingHost(String host) {
		 
		 String result="";
		 try {
		            Process p = Runtime.getRuntime().exec("ping -c 1 -w 10 "+host);
		 
		            int status = p.waitFor();  
		 
		            if (status == 0) {  
		            	 result=SUC;
		                 
		            } else {  
		            	result=FAL;
		            }  
		  
		        } catch (IOException e) {  
		        } catch (InterruptedException e) {  
		        }  
		  
		        return result;  
		  
		    }  
	 
	 /**
	  * True only when the dotted Wi-Fi address starts with this prefix; because it calls
	  * getLocalIpAddress, it can also turn Wi-Fi on.
	  */
	 public static boolean isConnectDevice(Context context){
		return 
		getLocalIpAddress(context).startsWith("10.10.1.");
	 }
	 public static boolean isHcConnectDevice(Context context){
			return 
			getLocalIpAddress(context).startsWith("192.168.100.");
		 }
	 /**
	  * SS is the millisecond field in SimpleDateFormat, so the stamp holds hour, minute and
	  * milliseconds; getVideoName builds the same stamp with .mjpg.
	  */
	 public static String getPhotoName() {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH_mm_SS");
			String newdate = sdf.format(new Date());
			return newdate + ".jpeg";
		}
		public static String getVideoName() {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH_mm_SS");
			String newdate = sdf.format(new Date());
			return newdate + ".mjpg";
		}
	 /**
	  * Turns Wi-Fi on if it is off, then reads the address of the current connection. An address
	  * of 0 comes back as 0.0.0.0.
	  */
	 public static String getLocalIpAddress(Context context) {
			 WifiManager wifiManager=(WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			 // 确保wifi已开启
			 if(!wifiManager.isWifiEnabled()){
				 wifiManager.setWifiEnabled(true);
			 }
			   
			    WifiInfo wifiInfo = wifiManager.getConnectionInfo();  
			    int ipAddress = wifiInfo.getIpAddress();  
			    Log.i("ipaddress", intToIp(ipAddress));
			    return intToIp(ipAddress);  
			    
		}
	 /**
	  * The int holds the first octet in its low byte, so bytes are read from low to high:
	  * 0x04030201 becomes 1.2.3.4. Each term masks after shifting, which matters because >> on a
	  * negative int fills with ones.
	  */
	 private static String intToIp(int i) {  
		        return (i & 0xFF ) + "." +  
		        ((i >> 8 ) & 0xFF) + "." +  
		        ((i >> 16 ) & 0xFF) + "." +  
		        ( i >> 24 & 0xFF) ;  
		}  

	  /**
	   * Looks only at the active network: false when there is none or when it is not available.
	   */
	  public static boolean isConnectInternet(Context context) {
			ConnectivityManager cwjManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cwjManager.getActiveNetworkInfo();
			return (info != null && info.isAvailable());
		}
	  public static String SUC="success";
	  public static String FAL="failed";
	  
	  /**
	   * Unlike isConnectInternet, this scans every network the manager reports and returns true at
	   * the first one in the CONNECTED state; a null manager or a null list gives false.
	   */
	  public static boolean isNetworkAvailable(Activity mActivity) {  
	        Context context = mActivity.getApplicationContext();     
	        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）  
	        ConnectivityManager connectivity = (ConnectivityManager) context  
	                .getSystemService(Context.CONNECTIVITY_SERVICE);  
	        if (connectivity == null) {  
	            return false;  
	        } else {  
	            // 获取所有网络连接的信息  
	            NetworkInfo[] info = connectivity.getAllNetworkInfo();  
	            if (info != null) {  
	                for (int i = 0; i < info.length; i++) {  
	                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {  
	                        return true;  
	                    }  
	                }  
	            }  
	        }  
	        return false;  
	    }   
	  
	  public static String setQVGA(){
		  String result="";
		  return result;

	  }
	  public static String setVGA(){
		  String result="";
		  return result;
	  }
	  
	  /**
	   * Target of every sendHttpPost. The host comes from the device.host system property, with a
	   * fixed default, and is read once when the class loads.
	   */
	  private static String POST_HTTP_ADDRESS = "http://" + System.getProperty("device.host", "10.10.1.1") + "/boafrm/formSysCmd";
	  /**
	   * Each SYSCMD constant is a complete URL-encoded form body for sendHttpPost: one sysCmd plus
	   * the same apply and submit-url fields.
	   */
	  private static String SYSCMD_ST_VIDEO_PARAM = "sysCmd=flash+set+UVC_RESOLUTION+320x240&apply=Apply&submit-url=%2Fsyscmd.htm";
	  private static String SYSCMD_HD_VIDEO_PARAM = "sysCmd=flash+set+UVC_RESOLUTION+640x480&apply=Apply&submit-url=%2Fsyscmd.htm";
	  private static String SYSCMD_KILL_ALL_PARAM = "sysCmd=killall+uvc_stream&apply=Apply&submit-url=%2Fsyscmd.htm";
	  private static String SYSCMD_REFRESH_ALL_PARAM = "sysCmd=uvc_stream+-r+%60flash+get1+UVC_RESOLUTION%60+-f+%60flash+get1+UVC_FRAME_RATE%60+-p+%60flash+get1+UVC_PORT%60+-l+%60flash+get1+UVC_POWER_FRQ%60+-m+MJPG+-d+%2Fdev%2Fvideo0+-b&apply=Apply&submit-url=%2Fsyscmd.htm";
	  private static String SYSCMD_REBOOT_PARAM = "sysCmd=reboot&apply=Apply&submit-url=%2Fsyscmd.htm";
	  public static String SYSCMD_RESET_BUG = "sysCmd=flash+set+HW_NIC1_ADDR+8007a2ffffff&apply=Apply&submit-url=%2Fsyscmd.htm";
	  private static String CREDENTIALS_USER = "YOUR_USERNAME";
	  private static String CREDENTIALS_PASS = "YOUR_PASSWORD";

	 /**
	  * Returns an empty string on HTTP 200, "Failed" on any other status, and "Failed" plus the
	  * exception message on any exception. A new client is built per call, with the credentials
	  * offered for AuthScope.ANY, and shut down after the call. This is a blocking call, so run it
	  * off the main thread.
	  */
	 public static String sendHttpPost(String cmd)
	 {
	  String errorMessage = "";
	  // HttpPost对象  
	  HttpPost httpRequest = new HttpPost(POST_HTTP_ADDRESS);
	  // 使用DefaultHttpClient  
	  DefaultHttpClient client = new DefaultHttpClient();
	  try {
	   StringEntity se = new StringEntity(cmd);
	   // 设置HttpPost请求参数  
	   httpRequest.setEntity(se);
	    UsernamePasswordCredentials creds = new UsernamePasswordCredentials(CREDENTIALS_USER,  CREDENTIALS_PASS);  
	    // 设置身份信息
	    client.getCredentialsProvider().setCredentials(AuthScope.ANY, creds);  
	   HttpResponse httpResponse = client.execute(httpRequest);
	   // Only the status code decides the result; on 200 the body is read and logged but not
	   // returned.
	   if(httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
	    errorMessage = ("Failed");
	   else {
	    // 取得返回的字符串  
	    String strResult = EntityUtils.toString(httpResponse.getEntity());
	    Log.i("HTML POST", strResult);
	   }
	  } catch (Exception e) {
	   errorMessage =  ("Failed" + e.getMessage());
	  } finally {
	   // Runs on success and on exception, so the connections of each call are shut down before it
	   // returns.
	   client.getConnectionManager().shutdown();
	  }
	  return errorMessage;
	 }
	  
}
