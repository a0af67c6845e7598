/*
 * Drives the Play service for an IMainView, forwarding program-list results, failure messages,
 * dialog dismissal and no-network notices to the view unchanged. It also exposes a keepalive
 * request for the same device code. Play starts its work on new threads, so both public methods
 * return without waiting for a result.
 */
package com.melrator.www.main.presenter;

import android.content.Context;
import android.util.Log;

import com.melrator.www.main.mode.dao.MainRequestBean;
import com.melrator.www.main.mode.dao.MainReturnBean;
import com.melrator.www.main.mode.interfaces.ICallGetProgramListListener;
import com.melrator.www.main.mode.interfaces.ICallKeepaliveDeviceListListener;
import com.melrator.www.main.mode.interfaces.UserMain;
import com.melrator.www.main.mode.service.Play;
import com.melrator.www.main.view.IMainView;

public class PlayPresenter {

    private UserMain userMain;
    private IMainView mainView;

    public PlayPresenter(IMainView mainView) {
        this.mainView = mainView;
        // The service is fixed to Play, which runs each request on a new thread and reads the
        // stored list hash from preferences.
        userMain = new Play();
    }

    public void getProgramList(Context context, MainRequestBean mainRequestBean) {

        Log.e("aaaaaaaaaaaaaaaaa", "aaaaaaaaaa");

        // Success and failure map to showDataSuccess and showDataFail. The other two callbacks map
        // to view methods of the same name.
        userMain.getProgramList(context, mainRequestBean, new ICallGetProgramListListener() {

            @Override
            public void getProgramListSuccess(MainReturnBean mainReturnBean) {
                mainView.showDataSuccess(mainReturnBean);
            }

            @Override
            public void getProgramListFail(String msg) {
                mainView.showDataFail(msg);
            }

            @Override
            public void dismissProgressBarDialog() {
                mainView.dismissProgressBarDialog();
            }

            @Override
            public void notWork() {
                mainView.notWork();
            }
        });
    }


    /**
     * Sends a keepalive for the bean's device code; nothing from it is forwarded to the view.
     */
    public void keepaliveDevice(Context context, MainRequestBean mainRequestBean) {

        userMain.keepaliveDevice(context, mainRequestBean, new ICallKeepaliveDeviceListListener() {
            @Override
            public void keepaliveDeviceSuccess() {

            }

            @Override
            public void keepaliveDeviceFail(String msg) {

            }
        });
    }
}
