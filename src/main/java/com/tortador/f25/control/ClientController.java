/*
 * Declares the one callback through which TcpService delivers each reply it reads from the device.
 */
package com.tortador.f25.control;

public interface ClientController {

    public void upData(String data);

}
