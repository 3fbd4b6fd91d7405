/*
 * Checks runtime permissions for an activity. Granted ones are filtered out, and the rest are
 * requested through a fragment with no view, added to the activity. The fragment's result callback
 * reports one success or failure to the listener and then removes itself. checkSelfPermission and
 * requestPermissions both need API 23.
 */
package com.elmetec.student.util;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * 检查权限：全部已授予时直接成功，否则申请并由自带的碎片收取授权结果
 */
public class CheckPermissionUtils {

    public interface CheckListener {
        void success();

        void failed();
    }

    public static void checkPermission(Activity activity, CheckListener listener, String... permissions) {
        ArrayList<String> needs = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                needs.add(permission);
            }
        }
        // With nothing left to request, success is reported at once on the calling thread and no
        // fragment is added; an empty permissions argument also ends here.
        if (needs.isEmpty()) {
            listener.success();
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.listener = listener;
        fragment.permissions = needs.toArray(new String[0]);
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state; the request itself starts in the fragment's onCreate.
        activity.getFragmentManager().beginTransaction().add(fragment, "check_permission").commitAllowingStateLoss();
    }

    public static class RequestFragment extends Fragment {
        private CheckListener listener;
        private String[] permissions;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // When the system recreates this fragment it uses the no-argument constructor, so
            // listener and permissions are null; the fragment removes itself instead of
            // requesting.
            if (permissions == null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            // The request code is not checked in the result callback, since this fragment makes
            // only one request.
            requestPermissions(permissions, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // An empty grantResults, which Android gives when the request is interrupted, counts
            // as failure; otherwise every entry must be granted, so {GRANTED, DENIED} leads to
            // failed.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            if (granted) {
                listener.success();
            } else {
                listener.failed();
            }
            // Removed after reporting, so a later check adds a new fragment.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
