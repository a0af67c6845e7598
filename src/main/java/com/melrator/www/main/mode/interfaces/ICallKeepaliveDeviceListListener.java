package com.melrator.www.main.mode.interfaces;

public interface ICallKeepaliveDeviceListListener {

    void getProgramListSuccess();

    void getProgramListFail(String msg);

}
