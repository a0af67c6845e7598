/*
 * Service contract that both Main and Play implement. Each operation takes a context, a request
 * bean carrying the device code, and a listener that is called back with the outcome.
 */
package com.melrator.www.main.mode.interfaces;

import android.content.Context;

import com.melrator.www.main.mode.dao.MainRequestBean;

public interface UserMain {

    void getProgramList(Context context, MainRequestBean mainRequestBean, ICallGetProgramListListener callGetProgramListListener);

    void keepaliveDevice(Context context,MainRequestBean mainRequestBean, ICallKeepaliveDeviceListListener callKeepaliveDeviceListListener);
}
