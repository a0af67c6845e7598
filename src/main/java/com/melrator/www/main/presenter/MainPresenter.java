/*
 * Binds an IMainView to the Main service. It asks Main for the program list and forwards each
 * listener callback to the matching view method unchanged. It holds no state besides the two
 * references and starts no threads itself, so view methods run on whatever thread Main's callbacks
 * arrive on.
 */
package com.melrator.www.main.presenter;

import android.content.Context;

import com.melrator.www.main.mode.dao.MainRequestBean;
import com.melrator.www.main.mode.dao.MainReturnBean;
import com.melrator.www.main.mode.interfaces.ICallGetProgramListListener;
import com.melrator.www.main.mode.interfaces.UserMain;
import com.melrator.www.main.mode.service.Main;
import com.melrator.www.main.view.IMainView;

public class MainPresenter {

    private UserMain userMain;
    private IMainView mainView;

    public MainPresenter(IMainView mainView) {
        this.mainView = mainView;
        // The service is fixed to Main here; PlayPresenter is the counterpart wired to Play.
        userMain = new Main();
    }

    public void getProgramList(Context context, MainRequestBean mainRequestBean) {
        // A new anonymous listener is created for each call, so overlapping requests each report
        // separately to the same view.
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
}
