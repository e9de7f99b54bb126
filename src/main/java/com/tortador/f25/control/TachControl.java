/*
 * Turns each device command into one JSON message and passes it to TcpService.sendTCP, returning
 * that call's success flag. One shared instance comes from getControl. After entry starts the
 * service, TcpService fills in tcpClient from its onCreate. Commands work only once that has
 * happened. Replies are not returned here: TcpService hands them to the ClientController held by
 * this class, which must be set before any command.
 */
package com.tortador.f25.control;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tortador.f25.contants.Constants;
import com.tortador.f25.util.JsonUtil;

public class TachControl implements ControlInterface {
    private final static String TAG = "TachTcpControl";
    /**
     * Created lazily by getControl; the constructor is public, so other instances can still exist.
     */
    private static TachControl controlSingleton = null;
    private ClientController clientController;
    private TcpService tcpClient;
    private Context context;

    public TachControl(Context context) {
        this.context = context;
    }

    public static TachControl getControl(Context context) {
        // Only the context passed on the first call is kept; later calls return the same instance
        // and ignore their argument.
        if (controlSingleton == null) {
            controlSingleton = new TachControl(context);
        }
        return controlSingleton;
    }

    public ClientController getClientController() {
        return clientController;
    }

    public void setClientController(ClientController clientController) {
        this.clientController = clientController;
    }

    public void entry() {
        Log.d(TAG, "entry ");
        // The service registers itself through setTcpClient in its onCreate, so this starts it
        // only while it has not done so yet.
        if (tcpClient == null) {
            Log.d(TAG, "startService ");
            Intent i = new Intent(context, TcpService.class);
            context.startService(i);
        }
    }

    public void close() {
        if (tcpClient != null) {
        	// Clearing the flag first makes the next sendTCP open a new connection instead of
        	// writing to the closed socket.
        	tcpClient.setConnect(false);
            tcpClient.close();
        }
    }

    public TcpService getTcpClient() {
        return tcpClient;
    }

    public void setTcpClient(TcpService tcpClient) {
        Log.e(TAG, "setTcpClient");
        this.tcpClient = tcpClient;
    }

    @Override
    public boolean setWifiName(String name) {
        return tcpClient.sendTCP(JsonUtil.creatJson(Constants.WIFI_NAME, name));

    }

    public boolean brightness(int number) {
        // Shifts the value down by 4 before sending: 0 sends -4, 4 sends 0, 8 sends 4.
        return tcpClient.sendTCP(JsonUtil.creatJson(Constants.BRIGHTNESS, number - 4));

    }

    public boolean contrast(int number) {
        return tcpClient.sendTCP(JsonUtil.creatJson(Constants.CONTRAST, number - 4));

    }

    public boolean reset() {
        return tcpClient.sendTCP(JsonUtil.creatJson(Constants.RESET, 0));

    }

    public boolean init() {
        return tcpClient.sendTCP(JsonUtil.creatJson(Constants.INIT, 0));

    }

    public boolean rotate(boolean direction) {
        // true is sent as 1 and false as 0.
        return tcpClient.sendTCP(JsonUtil.creatJson(Constants.ROTATE, direction ? 1 : 0));

    }

}
