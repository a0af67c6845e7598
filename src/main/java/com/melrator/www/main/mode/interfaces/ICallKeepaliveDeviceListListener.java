/*
 * Success and failure callbacks for a device keepalive request.
 */
package com.melrator.www.main.mode.interfaces;

public interface ICallKeepaliveDeviceListListener {

    void keepaliveDeviceSuccess();

    void keepaliveDeviceFail(String msg);

}
