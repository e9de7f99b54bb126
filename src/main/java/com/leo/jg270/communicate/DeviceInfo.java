/*
 * Carries the connection parameters for a device: ip and port strings for the socket toolkits, and
 * mac for Bluetooth lookups in BTToolkit.
 */
package com.leo.jg270.communicate;

import java.util.UUID;

/**
 * 提供设备(Wifi/Bluetooth)的连接参数
 *
 */
public class DeviceInfo {
	/**
	 * Service UUID that BTToolkit passes when creating its RFCOMM socket.
	 */
	public static final UUID BT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	
    // Wifi type device parameters
    public String ip;
    public String port; 
    public String videoPort;       
    public String audioPort;
    
    // Bluetooth type device parameters
    public String name;
    public String mac;  
	
    public DeviceInfo(String ip,String port,String videoPort,String audioPort){
    	this.ip = ip;
    	this.port = port;
    	this.videoPort = videoPort;    	  
    	this.audioPort = audioPort;
    }
    
    public DeviceInfo() {
	}
}
