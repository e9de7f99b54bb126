/*
 * Holds one camera's settings as a plain mutable model: brightness, contrast, a Wi-Fi name and
 * three flags, changed by setters, toggles or an int tag.
 */
package com.tortador.f25.model;

public class CameraInfo {
	private static final int BAR_PRO=4;
	private int brighrness,contrast;
	private String wifiName = "";
	private boolean isRotate,isDateCode,isChangeWifi;
	public CameraInfo(){
		
	}
	
	/**
	 * The change-Wi-Fi flag is not a parameter and starts false, as it does in the no-argument
	 * constructor.
	 */
	public CameraInfo(int brighrness,int contrast,String wifiName,boolean isRotate,boolean isDetaCode){
		this.brighrness = brighrness;
		this.contrast = contrast;
		this.wifiName = wifiName;
		this.isRotate = isRotate;
		this.isDateCode = isDetaCode;
	}
	/**
	 * Sets brightness and contrast to BAR_PRO and clears both flags; the Wi-Fi name and
	 * change-Wi-Fi flag keep their values.
	 */
	public void Reset(){
		this.brighrness =BAR_PRO;
		this.contrast =BAR_PRO;
		this.isRotate = false;
		this.isDateCode = false;
	}
	
	
	public int getBrighrness() {
		return brighrness;
	}
	public void setBrighrness(int brighrness) {
		this.brighrness = brighrness;
	}
	public int getContrast() {
		return contrast;
	}
	public void setContrast(int contrast) {
		this.contrast = contrast;
	}
	public String getWifiName() {
		return wifiName;
	}
	public void setWifiName(String wifiName) {
		this.wifiName = wifiName;
	}
	public boolean isRotate() {
		return isRotate;
	}

	/**
	 * Only 1 sets rotation; 0, 2 or any other value clears it.
	 */
	public void setRotate(int isTag) {
		this.isRotate = (isTag==1)?true:false;
	}
	public void setRotate() {
		this.isRotate = !this.isRotate;
	}

	public boolean isDateCode() {
		return isDateCode;
	}
	/**
	 * Toggles rather than sets, so two calls restore the earlier value.
	 */
	public void setDateCode(){
		this.isDateCode = !this.isDateCode;
	}
	public boolean isChangeWifi() {
		return isChangeWifi;
	}

	public void setChangeWifi(boolean isChangeWifi) {
		this.isChangeWifi = isChangeWifi;
	}
}
