package com.leo.jg270.communicate;

import android.content.Context;

/**
 * 提供和设备进行连接的一些功能接口
 *
 */
public interface IToolkit {
	/**
	 * 功能描述 ：连接设备
	 * 
	 * @param deviceInfo
	 *            设备的连接参数
	 */
	public void connect(DeviceInfo deviceInfo); 

	/**
	 * 功能描述 ：关闭连接
	 * 
	 */
	public void close();

	/**
	 * 功能描述 ： 获取设备连接参数
	 * 
	 * @return 设备内容参数，包含IP、 端口、MAC地址等
	 */
	public DeviceInfo getAddress();

	/**
	 * 功能描述 ： 检测设备是否连接
	 * 
	 * @return 是否已连接
	 */
	public boolean isConnect();
	
	/**
	 * 功能描述 ： 检测设备是否可用(打开蓝牙，启动网络等)
	 */	
	public boolean checkEquipment(); 

	/**
	 * Toggles whether a failed send triggers a reconnect.
	 */
	public void enableAutoCon(boolean isEnable);		
	
	/**
	 * 功能描述 ： 发送控制指令
	 */
	public void send(int[] cmd);
	
	/**
	 * Text command. The toolkits here ignore null, empty or odd-length strings.
	 */
	public void send(String cmd);
	
	/**
	 * 功能描述 ： 接收指控制回复
	 */
	public String read();	
	
	/**
	 * The toolkits here call close() first, then connect() with the new parameters.
	 */
	public void reConnect(DeviceInfo deviceInfo);
	
	public void setContext(Context act);
	
	/**
	 * Socket toolkits cast this to Activity.
	 */
	public Context getContext();	
	
	/*加密接口*/
	public String lock(String orgCMD,int key);
	
	/*解锁接口*/
	public String unlock(String lockCMD,int key);	
	
	/**
	 * 功能描述 ： 发送一条未经加密的指令
	 */
	public void unLockSend(String cmd);
}
