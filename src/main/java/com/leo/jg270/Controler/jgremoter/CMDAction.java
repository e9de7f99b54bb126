/*
 * Pairs a command string with a duration value.
 */
package com.leo.jg270.Controler.jgremoter;

//命令动作数据
public class CMDAction {
		public String cmd;
		public long duration;
		
		public CMDAction(String cmd , long duration){
			this.cmd = cmd;
			this.duration = duration;
		}
}
