/*
 * A background thread that wakes every spaceTime milliseconds and, while the toolkit reports a
 * connection, sends "KK". It also sends "GB" on the first connected pass and then on every tenth
 * pass; with spaceTime 1000 that is "KK" each second and "GB" every ten seconds. destroy clears
 * the flag, and the loop exits after its current sleep.
 */
package com.leo.jg270.Controler.jgremoter;

import com.leo.jg270.communicate.IToolkit;

public class AsynSendCMD extends Thread{
	private volatile boolean isRun =false;
	private IToolkit toolkit = null;
	private int spaceTime =1000;
	
	//电池电量读取频率。
	private int getBatteryValueClick =0;
	
	public AsynSendCMD(IToolkit toolkit , int spaceTime){
		this.toolkit = toolkit;
		this.spaceTime = spaceTime;
	}
	
	public void destroy(){
		isRun = false;
	}
	
	public boolean isRun(){
		return isRun;
	}
	
	/**
	 * The flag is set here, not in run(), so a destroy() made before the thread runs is kept.
	 */
	@Override
	public synchronized void start(){
		isRun = true;
		super.start();
	}
	
	@Override
	public void run(){
		while(isRun){
			try {
				sleep(this.spaceTime);
				
				// Sends are serialised with any other code that locks the same toolkit object.
				synchronized(this.toolkit)
				{
					
					if ( this.toolkit != null && this.toolkit.isConnect() ){
						toolkit.send("KK");
						
						//电池电量读取频率
						this.getBatteryValueClick --;
						// The counter starts at 0, so the first connected pass sends "GB" at once
						// and then resets it to 10.
						if ( this.getBatteryValueClick <= 0 ){
							//获取电池电量
							this.toolkit.send("GB");
							
							this.getBatteryValueClick = 10;
						}
					}	
				}
				
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
