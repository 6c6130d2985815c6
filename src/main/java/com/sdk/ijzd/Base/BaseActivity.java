/*
 * Base screen that asks for runtime permissions and swaps full-screen views. checkPermissions
 * stores the listener in a field and requests only the missing permissions with code 100.
 * onRequestPermissionsResult later matches that code and reports to the same listener, so a second
 * check made before the answer arrives replaces the first listener. showView pushes each view it
 * shows onto a stack.
 */
package com.sdk.ijzd.Base;

import sdk.lib.core.util.SdkActivityManager;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.sdk.ijzd.domain.PermissionListener;
import com.sdk.ijzd.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Every instance registers with SdkActivityManager on create and unregisters on destroy. It also
 * holds the listener for the latest permission check.
 */
public class BaseActivity extends FragmentActivity {
    /**
     * Replaced on every checkPermissions call and read again in onRequestPermissionsResult, so it
     * must be non-null whenever a check or a result can call it.
     */
    public PermissionListener permissionListener;
    public Stack<View> viewStack = new Stack<>();

    /**
     * 获取权限
     *
     * @param permissions
     * @param permissionListener
     * @return 0 是6.0以下版本， 1 是 6.0或以上
     */

    public int checkPermissions(String[] permissions, PermissionListener permissionListener) {
        this.permissionListener = permissionListener;
        //List存放没有获取的权限
        List<String> toApplyList = new ArrayList<>();
        // Below Android 6.0 permissions are granted at install, so the method returns 0 without
        // calling the listener and the caller handles that case itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //check
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                    toApplyList.add(permission);
                    Logger.msg(permission);
                }
            }
            //遍历完
            if (!toApplyList.isEmpty()) {
                // For example, three permissions with one missing sends a request for just that
                // one, and the listener then hears back only through onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, toApplyList.toArray(new String[toApplyList.size()]), 100);
            } else {
                //已全部获取
                Logger.msg("check全部成功");
                permissionListener.onGranted();
            }
        } else {
            //6.0以下版本
            return 0;
        }
        return 1;
    }


    /**
     * 切换当前显示的页面
     *
     * @param v 需要显示的view
     */
    public void showView(View v) {
        // The replaced view loses focus before the new one becomes the content view and takes
        // focus.
        if (viewStack.size() > 0) {
            View currentView = viewStack.peek();
            //防止背景跳动
            currentView.clearFocus();
        }

        viewStack.push(v);
        setContentView(v);
        v.requestFocus();
    }


    //请求获取权限回调方法，需要重写
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 100) { //此处的100是checkPermisstion方法请求码距值，需保持一致
            // An empty result array, as when the request is interrupted, calls neither onGranted
            // nor onDenied.
            if (grantResults.length > 0) {
                List<String> deniedPermissions = new ArrayList<>();//被拒绝的
                for (int i = 0; i < grantResults.length; i++) {
                    int grantResult = grantResults[i];
                    String permission = permissions[i];
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        deniedPermissions.add(permission);
                    }
                }
                if (deniedPermissions.isEmpty()) {
                    permissionListener.onGranted();
                } else {
                    permissionListener.onDenied(deniedPermissions);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkActivityManager.getInstance().addActivity(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SdkActivityManager.getInstance().removeActivity(this);
    }
}
