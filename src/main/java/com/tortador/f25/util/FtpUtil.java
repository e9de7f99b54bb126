/*
 * Downloads one file from an FTP server at a fixed host and port, and resumes a shorter local copy
 * when there is one. One shared instance holds a single FTPClient, so openConnect, the transfer
 * and closeConnect all act on the same connection, and concurrent downloads would share it.
 * downloadSingleFile drives the whole sequence and reports each stage to a
 * DownLoadProgressListener as a string code, with a percentage while bytes arrive and the saved
 * File on success.
 */
package com.tortador.f25.util;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class FtpUtil {
  private static FtpUtil ftpUtil;

  /**
   * The host comes from the device.host system property, with a fixed address when the property is
   * unset.
   */
  private String hostName = System.getProperty("device.host", "192.168.100.1");
  private int serverPort = 21;
  private String userName = "<FTP_USER>";
  private String password = "<FTP_PASSWORD>";
  private FTPClient ftpClient = new FTPClient();
  private static final String TAG = "FtpUtil";

  /**
   * Lazily created once, so every caller uses the same FTPClient and its connection.
   */
  public static FtpUtil getInstance() {

    if (ftpUtil == null) {
      ftpUtil = new FtpUtil();
    }
    return ftpUtil;
  }

  /**
   * Connects, lists path to learn the remote size, resumes or restarts the local file
   * savePath/fileName, streams the data and reports each stage to listener. Connect failures and
   * an empty listing are reported and end the call, while read and write errors during the
   * transfer are thrown.
   */
  public void downloadSingleFile(String path, String savePath, String fileName,
      DownLoadProgressListener listener) throws Exception {

      Log.d(TAG,"downloadSingleFile");

    try {
      this.openConnect();
      // Every stage except Ftp_down_loading and Ftp_down_success is reported with progress 0 and a
      // null file.
      listener.onDownLoadProgress("Ftp_connet_success", 0, null);
    } catch (IOException e1) {
      e1.printStackTrace();

      listener.onDownLoadProgress("Ftp_connect_fail " + e1.toString(), 0, null);
      this.closeConnect();
      return;
    }


     Log.d(TAG,"ftpClient.listFiles");
    FTPFile[] files = ftpClient.listFiles(path);

    // An empty listing of path is reported as the file not existing.
    if (files.length == 0) {
      listener.onDownLoadProgress("Ftp_file_notexist", 0, null);
      Log.d(TAG,"files.length == 0");
      this.closeConnect();
      return;
    }


      Log.d(TAG,"new File(localPath):"+savePath);
    File mkFile = new File(savePath);
    // The save directory and any missing parents are created before the local file is opened.
    if(!mkFile.exists()) {
        Log.d(TAG,"mkFile.mkdirs()");
        mkFile.mkdirs();
    }

    String downPath=savePath + File.separator + fileName;
    Log.d(TAG,"files[0].getSize()");
    // The first listed entry is taken as the remote file; its size drives both the resume check
    // and the progress step.
    long fileSize = files[0].getSize();

      Log.d(TAG,"localPath:"+downPath);
      File localFile = new File(downPath);

    long localSize = 0;

    if (localFile.exists()) {

      localSize = localFile.length();
      // A shorter local file is kept and resumed from its length; one of equal or greater length
      // is deleted.
      if (localSize >= fileSize) {
        File file = new File(downPath);
          Log.d(TAG,"file.delete()");
        file.delete();
        // the file is downloaded again from the start
        localSize = 0;
      }
    }
    Log.d(TAG,"serverSize");
    // bytes per percent of progress, at least 1 for files under 100 bytes
    long step = Math.max(fileSize / 100, 1);
    long process = 0;
    long currentSize = 0;
    // The file is opened for appending and the server is asked to start at localSize, so a kept
    // partial file continues where it ended; with localSize 0 the data is written from the start.
    OutputStream out = new FileOutputStream(localFile, true);
    ftpClient.setRestartOffset(localSize);
    // null when the server refuses the file: reported as Ftp_down_fail below.
    InputStream input = ftpClient.retrieveFileStream(path);
    byte[] b = new byte[1024];
    int length = 0;
    Log.d(TAG,"write");
    try {
      while (input != null && (length = input.read(b)) != -1) {
        out.write(b, 0, length);
        currentSize = currentSize + length;
        // process is the percent received, currentSize divided by step. For a 1000-byte file step
        // is 10, so 50 bytes make process 5, which is reported; reads return up to 1024 bytes, so
        // one read can move process by several points.
        if (currentSize / step != process) {
          process = currentSize / step;

          // Only percentages that are multiples of 5 reach the listener.
          if (process % 5 == 0) {
            listener.onDownLoadProgress("Ftp_down_loading", process, null);
          }
        }
      }
      Log.d(TAG,"flush");
      out.flush();
    } catch (IOException e) {
      // a read or write error: the connection is dropped as the exception goes to the caller
      ftpClient.disconnect();
      throw e;
    } finally {
      out.close();
      if (input != null) {
        input.close();
      }
    }

    // completePendingCommand reads the server's final reply for the transfer and must come after
    // the stream is closed; success also needs a stream to have been opened.
    if (input != null && ftpClient.completePendingCommand()) {
      listener.onDownLoadProgress("Ftp_down_success", 0, new File(downPath));
    } else {
      listener.onDownLoadProgress("Ftp_down_fail", 0, null);
    }
      Log.d(TAG,"this.closeConnect();");
    this.closeConnect();
    // Reported after closeConnect returns, so a logout error thrown there skips this call.
    listener.onDownLoadProgress("Ftp_disconnect_success", 0, null);
  }

  /**
   * Receives stage codes such as Ftp_connet_success, Ftp_down_loading or Ftp_down_fail;
   * downProcess is a percent only for Ftp_down_loading, and file is set only with
   * Ftp_down_success.
   */
  public interface DownLoadProgressListener {
    public void onDownLoadProgress(String currentStep, long downProcess, File file);
  }

  /**
   * Connects, checks the greeting reply, logs in and checks that reply; either failure disconnects
   * and throws IOException, and only a successful login goes on to configure the session.
   */
  public void openConnect() throws IOException {

    int reply;
    ftpClient.setControlEncoding("UTF-8");

    ftpClient.connect(hostName, serverPort);


    reply = ftpClient.getReplyCode();
    if (!FTPReply.isPositiveCompletion(reply)) {
      ftpClient.disconnect();
      throw new IOException("connect fail: " + reply);
    }

    ftpClient.login(userName, password);


    reply = ftpClient.getReplyCode();
    if (!FTPReply.isPositiveCompletion(reply)) {
      ftpClient.disconnect();
      throw new IOException("connect fail: " + reply);
    } else {
      // The first word of the server's system type picks the listing parser configuration.
      FTPClientConfig conf = new FTPClientConfig(ftpClient.getSystemType().split(" ")[0]);
      conf.setServerLanguageCode("zh");
      ftpClient.configure(conf);
      // Passive mode and binary type are set again on each openConnect, because a new connect
      // resets FTPClient to active mode and ASCII type.
      ftpClient.enterLocalPassiveMode();
      ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);

    }
  }

  public void closeConnect() throws IOException {
      Log.d(TAG,"closeConnect");
    // a failed connect or login has already disconnected: then there is nothing to log out of
    if (ftpClient != null && ftpClient.isConnected()) {
      ftpClient.logout();
      ftpClient.disconnect();
    }
  }
}
