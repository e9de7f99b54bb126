/*
 * Holds the app's shared constants: JSON command and field names, FTP status names, file path
 * pieces, RTSP stream addresses, numeric codes for media, playback and orientation, and Wi-Fi
 * capability tokens. Every member is a static final field and there is no behavior. The three
 * stream addresses are built from the device.host system property when the class loads.
 */
package com.tortador.f25.contants;

import java.io.File;

public class Constants {
	/**
	 * The photo and video roots end in a slash so a file name can be appended directly.
	 */
	public final static String ROOT_VIDEO = "video/";
	public final static String ROOT_PHOTO = "photo/";
	/**
	 * Starts with the platform separator, so on Android it is "/Tachograph" and can be appended to
	 * a storage root path.
	 */
	public final static String FILE_PARENT = File.separator + "Tachograph";
	
	public final static String WIFI_NAME  = "Wifi_Name";
	public final static String GRAVITY_SENSOR = "GravitySensor";
	
	/**
	 * FTP outcome names; they are plain strings, so any code that compares them must use exactly
	 * these spellings.
	 */
	public final static String FTP_CONNECT_SUCCESSS = "Ftp_connet_success";
	public final static String FTP_CONNECT_FAIL = "Ftp_connect_fail";
	public final static String FTP_DISCONNECT_SUCCESS = "Ftp_disconnect_success";
	public final static String FTP_FILE_NOTEXISTS = "Ftp_file_notexist";
	public final static String FTP_DOWN_FAIL = "Ftp_down_fail";
	public final static String FTP_DOWN_SUCCESS = "Ftp_down_success";
	public final static String FTP_DOWN_LOADING = "Ftp_down_loading";
	public final static String FTP_UPLOAD_FAIL = "Ftp_upload_fail";
	public final static String FTP_UPLOAD_SUCCESS = "Ftp_upload_success";
	public final static String FTP_UPLOAD_LOADING = "Ftp_upload_loading";
	public final static String FTP_DELETEFILE_SUCCESS = "Ftp_deletefile_success";
	public final static String FTP_DELETEFILE_FAIL = "Ftp_deletefile_fail";
	/**
	 * A separate value from UDP_PORT below and from TcpService's TCP_PORT; changing one does not
	 * change the others.
	 */
	public final static int PORT = 1216;
	
	public final static String H264_STREAM_URL = "rtsp://" + System.getProperty("device.host", "192.168.100.1") + ":7070/H264VideoSMS";
	public final static String JPEG_STREAM_URL = "rtsp://" + System.getProperty("device.host", "192.168.100.1") + ":7070/JPEGVideoSMS";
	public static final String VIDEO_FILE_URL = "rtsp://" + System.getProperty("device.host", "192.168.100.1") + ":7070/VideoFileLive";
	
	/**
	 * Field and command names; TachControl passes names such as BRIGHTNESS, CONTRAST, RESET, INIT,
	 * ROTATE and WIFI_NAME as the first argument of JsonUtil.creatJson.
	 */
	public static final String KEY = "Type"; 
	public final static String CMD = "Cmd";
	public final static String RESULT = "Result";
	public static final String BRIGHTNESS = "Brightness"; 
	public static final String CONTRAST = "Contrast";
	public static final String WHITE_BALANCE = "WhiteBalance";
	public static final String COLOR_SETTING = "ColorSetting";
	public static final String RESOLUTION = "Resolution";
	public static final String CARD_TATOL_SIZE = "CardTatolSize";
	public static final String CARD_USED_SIZE = "CardUsedSize";
	public static final String CARD_FREE_SIZE = "CardFreeSize";
	public static final String PREVIEW = "Preview";
	public static final String RESET = "Reset";
	public static final String ROTATE = "Rotate";
	public static final String SHOW_DATE = "ShowDate";
	public static final String GET_CAR_NUMBER = "GetCarNumber";
	public static final String SET_CAR_NUMBER = "SetCarNumber";
	public static final String CAR_NUMBER = "CarNumber";  
	public static final String VOICE = "Voice";  
	public static final String INIT = "Init";  
	public static final String RESET_SD = "Reset_SD";  
	
	public static final String VERSION_INFO = "Version_Info"; 
	
	public static final String RECORDING_TIME = "RecordingTime";
	public static final String RECORDING_WHEN_START = "RecordingWhenStart";
	public static final String SET_SYSTEM_DATE = "SetSystemDate";
	public static final String GET_SYSTEM_DATE = "GetSystemDate";
	public static final String SYSTIME = "SysTime";
	public static final String SYSDATE = "SysDate";
	
	public static final String THUMB_VIDEO = "ThumbVideo";
	public static final String THUMB_PHOTO = "ThumbPhoto";
	public static final String PLAY_VIDEO = "PlayVideo";
	public static final String PHOTO_FILE_NUM = "PhotoFileNum";
	public static final String PHOTO_FILE_NAME = "PhotoFileName";
	public static final String PHOTO_THUMB_NAME = "PhotoThumbName";
	public static final String VIDEO_FILE_NUM = "VideoFileNum";
	public static final String VIDEO_FILE_NNAME = "VideoFileName";
	public static final String VIDEO_THUMB_NAME = "VideoThumbName";
	public static final String DOWNLOAD_VIDEO = "DownloadVideo";
	
	public static final String VIDEO_THUMB_NAME_PAGE = "VideoThumbPageDec";
	public static final String PHOTO_THUMB_NAME_PAGE = "PhotoThumbPageDec";
	
	public static final String VIDEO_LOCAL_URL = "VIDEO_LOCAL_URL";
	
	public static final String GET_CONTAINER_SIZE = "GetContainerSize";
	public static final String DELETE_FILE = "DeleteFile";
	
	public static final String EMPTY = "empty";
	
	public static final String FILE_NAME = "Filename";
	
	/******** value *********/
	public static final int RECORD_START = 1;
	/**
	 * Recording commands use 1 to start and 2 to stop, so 0 is neither.
	 */
	public static final int RECORD_STOP = 2;
	
	public static final String DCIM = "DCIM";
	
	/**
	 * Preview codes: 1 selects video and 0 selects photo, the reverse of PORTRAIT and LANDSCAPE
	 * ordering below.
	 */
	public static final int PREVIEW_VIDEO = 1;
	public static final int PREVIEW_PHOTO = 0;
	
	public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	
	public static final String WX_APP_ID = "YOUR_WX_APP_ID";
	public static final String WB_APP_KEY = "YOUR_WB_APP_KEY";
	public static final String QQ_ZONE_SHARED = "QQ\u7ecc\u6d2a\ufffd?";
	public static final String WB_SHARED = "\u5bf0\ue1bc\ufffd?";
	public static final String WEIXIN_SHARED = "\u5bf0\ue1bb\ufffd?";
	public static final String QQ_SHARED = "QQ\u9352\u55d5\ufffd?";
	public static final String REDIRECT_URL = "http://sns.whalecloud.com/sina2/callback";
	public static final String SCOPE = "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write";	


	public static final int CAPTURE = 1;
	public static final int FILE_PLAY = 2;
	
	public static final String BUNDLE_TYPR = "Bundle_TYPE";
	
	/**
	 * Media codes 0, 1 and 2 overlap the values of other groups, such as VIDEO and PLAY, so
	 * compare a value only against members of its own group.
	 */
	public static final int MEDIA_PHOTO = 0;
	public static final int MEDIA_VIDEO = 1;
	public static final int MEDIA_DOWNLOAD = 2;
	
	public static final int RECORD_ALL_TIME = 300;

	public static final int RTSP_PLAY = 0;
	public static final int LOCAL_PLAY = 1;
	/**
	 * Player states continue the numbering from RTSP_PLAY and LOCAL_PLAY, so these five values are
	 * all distinct.
	 */
	public static final int PLAY_STATE = 2;
	public static final int PAUSE_STATE = 3;
	public static final int NONE_STATE = 4;

	/**
	 * PLAY and PAUSE reuse 0 and 1 and are separate from PLAY_STATE and PAUSE_STATE.
	 */
	public static final int PLAY = 0;
	public static final int PAUSE = 1;

	public static final int VIDEO = 0;
	
	public static final String POSITION = "position";
	
	/**
	 * TachControl's brightness and contrast subtract 4 before sending, so a value of 4 sends 0 and
	 * a value of 8 sends 4.
	 */
	public static final int BAR_PROGRESS = 4;
	
	public static final int BAR_MAX = 8;
	
	/**
	 * Tokens written with their brackets, in the form Android uses in a Wi-Fi scan result's
	 * capabilities text.
	 */
	public static final String WPA = "[WPA-PSK-CCMP]";
	public static final String WPA_TKIP = "[WPA-PSK-CCMP+TKIP]";
	public static final String WPA2 = "[WPA2-PSK-CCMP]";
	public static final String WPA2_TKIP = "[WPA2-PSK-CCMP+TKIP]";
	public static final String WPS = "[WPS]";
	public static final String ESS = "[ESS]";
	public static final String P2P = "[P2P]";
	
	
	public static final int PORTRAIT = 1;
	public static final int LANDSCAPE = 0;
	
	/**
	 * Same number as TcpService.UDP_PORT, which is declared on its own; the two must be kept in
	 * step by hand.
	 */
	public final static int UDP_PORT = 6565; 
}
