/*
 * Display side that presenters notify with a program-list result, a failure message, a dialog
 * dismissal, or lack of network.
 */
package com.melrator.www.main.view;

import com.melrator.www.main.mode.dao.MainReturnBean;

public interface IMainView {

    void showDataSuccess(MainReturnBean mainReturnBean);

    void showDataFail(String msg);

    void dismissProgressBarDialog();

    void notWork();
}
