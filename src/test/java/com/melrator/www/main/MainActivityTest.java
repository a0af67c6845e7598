package com.melrator.www.main;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.melrator.www.R;
import com.melrator.www.util.MD5;
import com.melrator.www.util.MacAddressUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void showsTheDeviceCode() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String code = MD5.getMD5String(MacAddressUtil.getMacFromHardware(activity) + "ymo");
        assertEquals(code, ((TextView) activity.findViewById(R.id.tv_main_macaddress)).getText().toString());
    }
}
