/*
 * Mutable record for one Wi-Fi list entry: network id, SSID, summary, signal level, security, and
 * saved and selected flags. SSID and security have no setters and are set only by the two-argument
 * constructor. The no-argument constructor leaves SSID null and the numbers zero.
 */
package com.tortador.f25.wifi;

public class WifiListItem {
	private boolean mIsSaved;
	private boolean mIsSelect;
public boolean isIsSaved() {
		return mIsSaved;
	}
	public boolean ismIsSelect() {
	return mIsSelect;
}
public void setmIsSelect(boolean mIsSelect) {
	this.mIsSelect = mIsSelect;
}
	public void setIsSaved(boolean isSaved) {
		this.mIsSaved = isSaved;
	}
	private int mNetworkId;
	private String mSummary;
	private int mLevel;
	private String mSsid;
	
	public WifiListItem(){
		
	}
	public int getNetworkId() {
		return mNetworkId;
	}
	public void setNetworkId(int mNetworkId) {
		this.mNetworkId = mNetworkId;
	}
	public String getSummary() {
		return mSummary;
	}
	public void setSummary(String mSummary) {
		this.mSummary = mSummary;
	}
	public int getLevel() {
		return mLevel;
	}
	public void setLevel(int mLevel) {
		this.mLevel = mLevel;
	}
	public String getSsid() {
		return mSsid;
	}
	public WifiListItem(String mSsid, int security)
	{
		this.mSsid = mSsid;
		this.mSecurity = security;
	}
	
	private int mSecurity;
	public int getSecurity() {
		return mSecurity;
	}

}
