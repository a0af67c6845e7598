/*
 * Callbacks through which a program-list fetch reports a parsed result, a failure message, an
 * unchanged list, or lack of network.
 */
package com.melrator.www.main.mode.interfaces;

import com.melrator.www.main.mode.dao.MainReturnBean;

public interface ICallGetProgramListListener {

    void getProgramListSuccess(MainReturnBean mainReturnBean);

    void getProgramListFail(String msg);

    void dismissProgressBarDialog();

    void notWork();

}
