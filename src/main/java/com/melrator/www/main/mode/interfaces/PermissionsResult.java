/*
 * A pair of no-argument callbacks, one for a success outcome and one for a failure outcome.
 */
package com.melrator.www.main.mode.interfaces;

public interface PermissionsResult {

    void callPermissionsSuccess();

    void callPermissionsFail();
}
