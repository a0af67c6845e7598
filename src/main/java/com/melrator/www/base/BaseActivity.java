/*
 * Every screen gets a progress dialog made in onCreate and a storage permission check. The check
 * either answers true at once or asks the system and answers false. In the second case the outcome
 * arrives later in onRequestPermissionsResult and is passed to the PermissionsResult set
 * beforehand. With no listener set, the answer is dropped.
 */
package com.melrator.www.base;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.melrator.www.base.dialog.ProgressBarDialog;
import com.melrator.www.main.mode.interfaces.PermissionsResult;

/**
 * Base of every screen: the progress dialog and the storage permission check.
 */
public class BaseActivity extends Activity {

    private static final int REQUEST_PERMISSIONS = 1;
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    protected ProgressBarDialog mProgressBarDialog;
    private PermissionsResult mPermissionsResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made in onCreate, so subclasses can use it only after calling super.onCreate.
        mProgressBarDialog = new ProgressBarDialog(this);
    }

    public void setPermissionsResult(PermissionsResult permissionsResult) {
        mPermissionsResult = permissionsResult;
    }

    /**
     * True when storage read and write are granted; otherwise asks for them and answers false.
     */
    public boolean checkPermission() {
        for (String permission : PERMISSIONS) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                // Both permissions are asked for together, even if only one is missing.
                requestPermissions(PERMISSIONS, REQUEST_PERMISSIONS);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSIONS || mPermissionsResult == null) {
            return;
        }
        // An empty result array, as when the request is cancelled, counts as refused; any single
        // denial also clears the flag.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            mPermissionsResult.callPermissionsSuccess();
        } else {
            mPermissionsResult.callPermissionsFail();
        }
    }
}
