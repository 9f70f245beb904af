/*
 * A base activity that registers a receiver in onCreate, so that a "broadcast_exit_app" broadcast
 * finishes every live subclass instance; the receiver is unregistered in onDestroy. It also offers
 * a tinted, translucent status bar helper. It runs a permission flow: onResume calls the
 * checkPermission hook once, and denied results open one of two reusable dialogs. One dialog sends
 * the user to the app's settings page; the other re-requests the permissions.
 */
package com.alnedex.vfain;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.Window;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;

public abstract class BaseActivity extends FragmentActivity {
    /**
     * onRequestPermissionsResult does not compare request codes, so results from any request get
     * the same handling.
     */
    private static final int PERMISSION_REQUEST_CODE = 0b101100;    //44

    private AlertDialog mDialogForSetting;
    private AlertDialog mDialogForPermission;
    /**
     * Starts true so the first onResume runs checkPermission. It is set false there and set true
     * again when the user is sent to settings, so returning from settings checks once more.
     */
    private boolean isCheckAgain = true;

    private BroadcastReceiver exitAppBroadCast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("broadcast_exit_app")) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        regiestBroadcast();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the registration in onCreate; the receiver must have been registered for
        // this call to succeed.
        unregisterReceiver(exitAppBroadCast);
    }

    /**
     * 沉浸式状态栏
     */
    public void ImmerSiveStatusBar(int colorId){
        // The translucent flag is applied only on API 19 and up. The tint view is then colored
        // from the colorId resource on every version.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(colorId);//通知栏所需颜色
    }

    /**
     * 设置状态栏全透明
     */
    public void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // Only the translucent-status bit is set or cleared; the window's other flags are
            // kept.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // The modified flags take effect only once the params are passed back through
        // setAttributes.
        win.setAttributes(winParams);
    }

    //**************************************权限请求**********************************//

    /**
     * 注册广播
     */
    public void regiestBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast_exit_app");
        registerReceiver(exitAppBroadCast, filter);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag limits checkPermission to the first resume and to the resume after a trip to
        // settings, rather than every resume.
        if (isCheckAgain){
            isCheckAgain = false;
            checkPermission();
        }
    }

    /**
     * Empty hook; subclasses override it to request the permissions they need.
     */
    public void checkPermission(){

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are scanned in order and only the first denial is acted on. If the system will
        // no longer show its prompt, for example after "don't ask again", the user is sent to
        // settings; otherwise the whole permission set is requested again. Empty results trigger
        // nothing.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    dialogForSetting();
                } else {
                    dialogForPermission(permissions);
                }
                break;
            }
        }
    }

    protected void dialogForSetting(){
        // The dialog is built once and reused; the isShowing check keeps repeated results from
        // stacking copies.
        if (mDialogForSetting == null){
            mDialogForSetting =  new AlertDialog.Builder(this).setTitle("提示")
                    .setMessage("程序没有权限将无法正常运行,\n请在接下来的对话框中点击“确认”按钮\n手动设置权限\n点击“取消”将退出程序")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mDialogForSetting.dismiss();
                            isCheckAgain = true;
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // The settings screen opens in its own task.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            startActivity(intent);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog cannot be cancelled, so the user must choose; cancel ends
                            // the activity.
                            finish();
                        }
                    }).setCancelable(false).create();
        }
        if (!mDialogForSetting.isShowing()){
            mDialogForSetting.show();
        }
    }

    protected void dialogForPermission(final String ... permissions){
        // The button captures the permissions array from the first call that builds the dialog;
        // later calls reuse that dialog and ignore their arguments.
        if (mDialogForPermission == null){
            mDialogForPermission = new AlertDialog.Builder(this).setTitle("提示")
                    .setMessage("程序没有权限将无法正常运行,\n请在接下来的对话框中点击“允许”\n点击“取消”将退出程序")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mDialogForPermission.dismiss();
                            // The new results come back to onRequestPermissionsResult, which may
                            // show a dialog again if a permission is still denied.
                            ActivityCompat.requestPermissions(BaseActivity.this, permissions, PERMISSION_REQUEST_CODE);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setCancelable(false).create();
        }
        if (!mDialogForPermission.isShowing()){
            mDialogForPermission.show();
        }
    }
}
