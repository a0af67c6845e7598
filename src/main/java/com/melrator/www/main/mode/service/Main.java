/*
 * Fetches the device's program list over HTTP and turns the first entry into a MainReturnBean for
 * the caller's listener. The device code is salted, hashed with MD5.getMD5String and sent as a
 * query parameter. The response body is parsed as JSON, and only code "200" is handled. Before a
 * result is built, the whole list is hashed and compared with the shared static MD5.mMd5Code, so a
 * matching list only dismisses the progress dialog. Request failures go to getProgramListFail, a
 * missing network shows a toast, and read or parse errors are printed and otherwise dropped.
 */
package com.melrator.www.main.mode.service;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.melrator.www.R;
import com.melrator.www.http.HttpConnect;
import com.melrator.www.http.ServerPath;
import com.melrator.www.main.mode.dao.MainRequestBean;
import com.melrator.www.main.mode.dao.MainReturnBean;
import com.melrator.www.main.mode.interfaces.ICallGetProgramListListener;
import com.melrator.www.main.mode.interfaces.ICallKeepaliveDeviceListListener;
import com.melrator.www.main.mode.interfaces.UserMain;
import com.melrator.www.util.MD5;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class Main implements UserMain {
    @Override
    public void getProgramList(final Context context, MainRequestBean mainRequestBean, final ICallGetProgramListListener callGetProgramListListener) {

        Log.e("macaddress", MD5.getMD5String(mainRequestBean.getDevice_code() + "ymo"));

        // The raw device code gets the suffix "ymo" before hashing, so the server receives a
        // 10-character uppercase slice of the digest instead of the code itself.
        HttpConnect.getInstance().get(context, ServerPath.PATH + "getProgramList?device_code=" + MD5.getMD5String(mainRequestBean.getDevice_code() + "ymo"), new HttpConnect.CallbackResult() {
            @Override
            public void onFailure(String e) {
                // Every transport failure is reported with one fixed message meaning the API
                // request failed; the error text e is not passed on.
                callGetProgramListListener.getProgramListFail("接口请求失败");
            }

            @Override
            public void onResponse(Response response) {


                try {
                    try {
                        // Reads the full response body as a JSON object. Any read or parse error
                        // falls to the catch below and is only printed, so the listener receives
                        // no callback.
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        Log.e("jsonObject", jsonObject.toString());
                        // optString returns "" when code is absent, so any reply other than the
                        // string "200" ends silently without a callback.
                        if (jsonObject.optString("code").equals("200")) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            // optJSONObject and optJSONArray return null when a key is missing.
                            // The dereference that follows then throws, and the catch swallows the
                            // error.
                            JSONArray programs = data.optJSONArray("list");
                            // Only the first program's fields are read. optJSONObject(0) yields
                            // null for an empty list.
                            JSONObject program = programs.optJSONObject(0);


                            // Compares the 32-digit MD5 hex of the serialized list with the stored
                            // hash. If they are equal, only the progress dialog is dismissed and
                            // no result is delivered.
                            if (MD5.mMd5Code.equals(MD5.getArray(programs.toString()))) {
                                callGetProgramListListener.dismissProgressBarDialog();
                                return;
                            }


                            // An empty list gets past the hash check but reaches no callback.
                            if (program != null) {
                                MainReturnBean mainReturnBean = new MainReturnBean();
                                mainReturnBean.setMaterial(program.optString("p_material"));
                                mainReturnBean.setPattern(program.optString("p_pattern"));
                                mainReturnBean.setScreenNum(program.optString("p_screen_num"));
                                // The whole list is passed on as its JSON text, alongside the
                                // first program's material, pattern and screen count.
                                mainReturnBean.setList(programs.toString());
                                callGetProgramListListener.getProgramListSuccess(mainReturnBean);
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onNotNetwork() {
                // A missing network shows a short toast here instead of calling the listener's
                // notWork.
                Toast.makeText(context, context.getResources().getString(R.string.device_net_work), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void keepaliveDevice(Context context, MainRequestBean mainRequestBean, ICallKeepaliveDeviceListListener callKeepaliveDeviceListListener) {

    }
}
