/*
 * Shows a splash ad, with its whole view tree built in code, and then starts the main activity
 * named by mainActivityName. onCreate lays out the views and checks permissions through
 * PermissionHelper. loadAd then runs, either directly or from onRequestPermissionsResult, and
 * hands the ad container and countdown label to PSplashAd, which reports back through the
 * SplashAdListener callbacks. Closing the ad and failing to load it both go through jumpWhenReady.
 * Its readyToJump flag is cleared in onPause and set at the end of onResume, so a jump requested
 * while paused waits for the next onResume.
 */
package com.app.tk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ssp.sdk.adInterface.SplashAdListener;
import com.ssp.sdk.platform.ui.PSplashAd;

public class SplashActivity extends Activity implements SplashAdListener{

    /*
    mainActivityName: 包名+主Activity类名，为软件的第一个要显示的Activity。
     */
    public static String splashAppId = "YOUR_APPID";
    /**
     * Both ids must be exactly 10 characters long, or loadAd skips the ad and goes straight to the
     * main activity.
     */
    public static String splashAdId = "YOUR_AD_ID";
    public static String splashAdIdAlt = "YOUR_ADID2";
    public static String mainActivityName = "com.ixdetro.ring.activity.MainActivity";

    /**
     * loadAd fetches this again by id 2; it is the same FrameLayout that onCreate creates and
     * adds.
     */
    private FrameLayout adContainer;
    private TextView countdownText;

    private PermissionHelper permissionHelper = null;
    private ImageView adImage;
    /**
     * Two-phase jump flag: a jumpWhenReady call that finds it false only sets it, and a call that
     * finds it true performs the jump.
     */
    private boolean readyToJump = false;

    // dp转像素
    private int dipToPx(float dp){
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 15dp at density 1.5 gives
        // 22.5 + 0.5 = 23 px.
        float scale = getResources().getDisplayMetrics().density;
        return (int)(dp*scale+0.5f);
    }

    // 创建一个圆角矩形背景，填充颜色为 #80000000
    private GradientDrawable createSkipDrawable(){
        GradientDrawable shape=new GradientDrawable();
        // Alpha 0x80 makes the black fill about half transparent; the 45 corner radius is in
        // pixels, not dp.
        shape.setColor(Color.parseColor("#80000000"));
        shape.setCornerRadius(45F);
        return shape;
    }

    private Drawable loadAppIcon(Context context, String packageName){
        PackageManager packageManager = context.getPackageManager();
        // A null package name or a failed lookup falls through to the system default activity
        // icon, so a drawable is still returned.
        if(packageName != null){
            try{
                ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);
                return appInfo.loadIcon(packageManager);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        return packageManager.getDefaultActivityIcon();
    }

    private PSplashAd loadAd(){
        // Ids 3 and 2 are the ones onCreate gives the countdown label and the ad container, so
        // this must run after setContentView.
        countdownText = (TextView) findViewById(3);
        adContainer = (FrameLayout) findViewById(2);
        String appId = splashAppId;  //替换成前面申请的 APP ID
        String adId = splashAdId; //替换成前面申请的开屏广告位 ID

        // An id of any other length skips the ad: the flag is forced true, so the following
        // jumpWhenReady starts the main activity and finishes at once, even from inside onCreate.
        if(appId.length() != 10 || adId.length() != 10){
            readyToJump = true;
            jumpWhenReady();
            return null;
        }

        // this acts both as the host activity and as the SplashAdListener that receives the
        // callbacks below.
        return new PSplashAd(this , adContainer, appId, adId , countdownText, this);
    }

    /**
     * Example: the ad closes while the activity is paused, so the flag is false and is only set;
     * the next onResume then sees true and calls back in to jump.
     */
    private void jumpWhenReady(){
        if(!this.readyToJump){
            // 第一次调用只做标记，再次调用时才跳转到主 Activity
            this.readyToJump = true;
            return;
        }
        this.startMainActivity();
        // finish() removes the splash, so pressing back from the main activity does not return
        // here.
        this.finish();
    }

    private void startMainActivity(){
        Intent intent = new Intent();
        intent.setClassName(this.getPackageName() , SplashActivity.mainActivityName);
        // SINGLE_TOP reuses an instance already at the top of the task instead of stacking a
        // second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        this.startActivity(intent);
    }

    @Override
    public void onAdClick() {
    }

    @Override
    public void onAdClose() {
        this.jumpWhenReady();
    }

    @Override
    public void onAdCountdown(int secondsUntilFinished) {
        // The label starts invisible in onCreate and is shown on each tick with the remaining
        // seconds appended, e.g. 5 gives 点击跳过5.
        this.countdownText.setVisibility(View.VISIBLE);
        this.countdownText.setText(String.format("点击跳过%s", String.valueOf(secondsUntilFinished)));
    }

    @Override
    public void onAdOpen() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RelativeLayout mainView = new RelativeLayout(this);
        // Ids 0 to 4 are assigned by hand; the RelativeLayout rules and loadAd's findViewById
        // calls depend on them.
        mainView.setId(0);
        mainView.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        ));
        mainView.setBackgroundColor(Color.parseColor("#ffffffff"));

        ImageView appIconView = new ImageView(this);
        appIconView.setId(1);
        // A 70dp square icon is pinned to the bottom centre with 15dp above and below it; the
        // other views are laid out above it.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dipToPx(70), dipToPx(70));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.setMargins(0, dipToPx(15), 0, dipToPx(15));
        appIconView.setLayoutParams(layoutParams);
        appIconView.setImageDrawable(this.loadAppIcon(this, this.getPackageName()));

        this.adContainer = new FrameLayout(this);
        this.adContainer.setId(2);
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The ABOVE rule needs the icon's id, so appIconView.setId must come before this.
        layoutParams.addRule(RelativeLayout.ABOVE, appIconView.getId());
        this.adContainer.setLayoutParams(layoutParams);

        this.countdownText = new TextView(this);
        this.countdownText.setId(3);
        layoutParams = new RelativeLayout.LayoutParams(dipToPx(96), ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.setMargins(dipToPx(16), dipToPx(16), dipToPx(16), dipToPx(16));
        this.countdownText.setLayoutParams(layoutParams);
        this.countdownText.setBackgroundDrawable(this.createSkipDrawable());
        this.countdownText.setGravity(Gravity.CENTER);
        this.countdownText.setTextColor(Color.parseColor("#ffffffff"));
        this.countdownText.setTextSize(14);
        this.countdownText.setVisibility(View.INVISIBLE);  //倒计时开始后才显示

        // Fills the same area as adContainer and, because it is added after it, is drawn over it
        // until onLoadSuccess hides it.
        this.adImage = new ImageView(this);
        this.adImage.setId(4);
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ABOVE, appIconView.getId());
        this.adImage.setLayoutParams(layoutParams);
        this.adImage.setScaleType(ImageView.ScaleType.FIT_XY);

        // Add order sets drawing order, so adImage, added last, covers both the ad container and
        // the countdown label.
        mainView.addView(appIconView);
        mainView.addView(this.adContainer);
        mainView.addView(this.countdownText);
        mainView.addView(this.adImage);
        this.setContentView(mainView);

        this.permissionHelper = new PermissionHelper(this);
        if(this.permissionHelper.requestPermissionsIfNeeded()) {
            /*
            requestPermissionsIfNeeded() 如果返回true则需要申请权限。
            onRequestPermissionsResult 返回值中，不管同意或者拒绝，接着调用 loadAd 显示广告。
            */
            return;
        }

        this.loadAd();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back, and Home when it is delivered here, are consumed so they cannot dismiss the
        // splash; other keys keep their default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME ||
            super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLoadFail(int errCode, String errMsg) {
        // Every load failure, whatever its errCode, takes the same jump path as closing the ad.
        this.jumpWhenReady();
    }

    @Override
    public void onLoadSuccess() {
        // GONE removes the covering image so the ad rendered in adContainer becomes visible.
        this.adImage.setVisibility(View.GONE);
    }

    @Override
    protected void onPause(){
        super.onPause();
        // Clearing the flag makes a close or failure during the pause only mark readiness, which
        // defers the jump to onResume.
        this.readyToJump = false;
    }

    @Override
    public void onRequestPermissionsResult(
        int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // requestCode and grantResults are ignored, so the ad loads whether permissions were
        // granted or denied.
        this.loadAd();
    }

    @Override
    public void onRestart(){
        super.onRestart();
    }

    @Override
    protected void onResume(){
        super.onResume();
        // A true flag here means a jump was requested while paused, so it is completed now.
        if (this.readyToJump)
            this.jumpWhenReady();
        // The flag is set after the check, so callbacks that arrive while in the foreground jump
        // on their first call.
        this.readyToJump = true;
    }
}
