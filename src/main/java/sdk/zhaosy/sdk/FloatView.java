/*
 * Shows a draggable floating button in its own application window over the activity and keeps it
 * docked to a side of the screen. The constructor adds the inflated layout to the WindowManager,
 * wires the ball's touch and click handlers and the menu buttons, then calls menu(false), which
 * starts the slide tick. slide moves the window 30 px per step toward the nearer horizontal edge
 * and, once there, starts tuck. tuck closes an open menu and retries, or else hides the spinning
 * run icon and pushes the ball half off the edge. Dragging or tapping the ball undoes the
 * half-tuck, and releasing it starts the slide again.
 */
package sdk.zhaosy.sdk;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import sdk.zhaosy.utils.Tick;

public class FloatView {

    private static final String TAG = "floatView";
    private WindowManager            windowManager;    // 窗口管理器
    private WindowManager.LayoutParams  layoutParams; // 窗口布局
    private LinearLayout layout;
    private Activity                 activity;
    /**
     * Screen size in pixels, read once in the constructor; size.x / 2 splits the screen into the
     * left and right halves that decide which edge the ball docks to.
     */
    private Point                    size;
    /**
     * True while the account and hide buttons are expanded; tuck and the ball's click handler both
     * read it.
     */
    private boolean                  show             = false;  // 菜单的显示状态
    private ImageView                ball;
    private ImageView                accountButton;
    private ImageView                hideButton;
    private ImageView                giftButton;
    private ImageView                runIcon;
    private boolean                  animateRunIcon   = true;
    /**
     * Whether a custom hide-button bitmap was supplied; menu(true) shows the hide button only when
     * this is true.
     */
    private boolean                  hideButtonShown  = false;

    public FloatView(Activity act) {
        size = new Point();
        this.activity = act;

        // 取得窗口属性
        windowManager = activity.getWindowManager();
        // 获取屏幕宽高
        windowManager.getDefaultDisplay().getSize(size);

        // 窗口的布局样式
        layoutParams = new WindowManager.LayoutParams();
        // 设置窗体的样式以及布局方式
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION; // 窗口的类型
        layoutParams.format = PixelFormat.RGBA_8888;               // 支持透明
        // 窗口处理方式
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // 窗口的重力
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP; // 位于窗体左上角
        // 显示位置
        layoutParams.x = 0;
        layoutParams.y = 60;
        // 窗口的宽和高
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // 实例化
        LayoutInflater inflater = activity.getLayoutInflater();
        String package_name = activity.getPackageName();
        Resources res = activity.getResources();
        // The layout and the view ids below are looked up by name at run time, so the host app
        // must ship resources with these exact names; getIdentifier returns 0 for a missing one.
        int layout_id = res.getIdentifier("float_layout", "layout", package_name);
        layout = (LinearLayout) inflater.inflate(layout_id, null);
        // The window is added before the views are wired, so the button is on screen as soon as
        // the constructor runs.
        windowManager.addView(layout, layoutParams);

        int ballId = res.getIdentifier("Button01", "id", package_name);
        int accountId = res.getIdentifier("Button02", "id", package_name);
        int hideId = res.getIdentifier("Button03", "id", package_name);
        int giftId = res.getIdentifier("Button04", "id", package_name);
        int runId = res.getIdentifier("run", "id", package_name);

        ball = (ImageView) layout.findViewById(ballId);
        accountButton = (ImageView) layout.findViewById(accountId);
        hideButton = (ImageView) layout.findViewById(hideId);
        giftButton = (ImageView) layout.findViewById(giftId);
        runIcon = (ImageView) layout.findViewById(runId);

        // Bitmaps from the shared zhaosySDK.instance replace the layout's default images only when
        // they were loaded.
        if ( zhaosySDK.instance.bmp_button0 != null) {
            ball.setImageBitmap(zhaosySDK.instance.bmp_button0);
        }

        if ( zhaosySDK.instance.bmp_button1 != null) {
            accountButton.setImageBitmap(zhaosySDK.instance.bmp_button1);
        }

        if ( zhaosySDK.instance.bmp_button4 != null) {
            runIcon.setImageBitmap(zhaosySDK.instance.bmp_button4);
        }

        // Without a hide bitmap, the hide button stays hidden even when the menu opens.
        if ( zhaosySDK.instance.bmp_button2 != null) {
            hideButtonShown = true;
            hideButton.setImageBitmap(zhaosySDK.instance.bmp_button2);
        } else {
            hideButtonShown = false;
        }

        if (animateRunIcon) {
            // 动画
            RotateAnimation animation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            animation.setInterpolator(new LinearInterpolator());
            // 动画的执行时间
            animation.setDuration(1000);
            // 无限重复
            animation.setRepeatCount(RotateAnimation.INFINITE);
            animation.setFillAfter(false);
            animation.setStartOffset(0);// 执行前的等待时间
            runIcon.setAnimation(animation);
        }

        // Starts collapsed; menu(false) also starts the slide toward the nearest edge.
        menu(false);

        ball.setOnTouchListener(new View.OnTouchListener() {
            int x, y;

            @Override
            public boolean onTouch(View v, MotionEvent e) {
                // Only the first pointer drives dragging; events from other fingers are passed on
                // unhandled.
                if(e.getActionIndex() != 0){
                    return false;
                }

                switch (e.getAction()){
                    case MotionEvent.ACTION_UP:
                        // Releasing the ball snaps it toward the nearer edge from wherever the
                        // drag left it.
                        slide.run();
                        break;
                    case MotionEvent.ACTION_DOWN:
                        // A new touch stops a pending tuck, so the ball is not half-hidden while
                        // it is being dragged.
                        tuck.cancel();
                        x = (int) e.getRawX();
                        y = (int) e.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A half-tucked ball is brought fully back before the window moves.
                        if(isHalf()){
                            half(false);
                        }

                        // Raw screen coordinates are used because the view moves with the window,
                        // so view-relative coordinates would not follow the finger. Example: down
                        // at raw x 100 and a move to 130 add 30 to the window's x, and 130 becomes
                        // the new reference point.
                        int nowX = (int) e.getRawX();
                        int nowY = (int) e.getRawY();
                        int movedX = nowX - x;
                        int movedY = nowY - y;
                        x = nowX;
                        y = nowY;
                        layoutParams.x = layoutParams.x + movedX;
                        layoutParams.y = layoutParams.y + movedY;
                        windowManager.updateViewLayout(layout, layoutParams); // 更新悬浮窗
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event to the view's normal handling, so a tap still
                // reaches the click listener below.
                return false;
            }
        });
        // 主菜单点击
        ball.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on a half-tucked ball only brings it back; a second tap then toggles the
                // menu.
                if(isHalf()){
                    half(false);
                }else {
                    menu(!show);
                }
            }
        });

        // 账户切换
        accountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Account(activity, zhaosySDK.instance);
            }
        });

        // 隐藏 悬浮窗
        hideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFloatView(false);
            }
        });
        // 礼包
        giftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new GiftBag(activity);
            }
        });
    }

    private boolean isHalf(){
        // half(true) is the only place in this class that moves the ball away from x 0, so a
        // nonzero offset means the ball is tucked.
        return ball.getX() != 0.0f;
    }
    private void menu(boolean show){
        this.show = show;
        if(show) {
            accountButton.setVisibility(View.VISIBLE);

            if (hideButtonShown) {
                hideButton.setVisibility(View.VISIBLE);
            } else {
                hideButton.setVisibility(View.GONE);
            }
            giftButton.setVisibility(View.GONE);
        }else{
            accountButton.setVisibility(View.GONE);
            hideButton.setVisibility(View.GONE);
            giftButton.setVisibility(View.GONE);
            // Closing the menu restarts docking, so after any collapse the ball slides to an edge
            // and later tucks.
            slide.start(100);
        }
    }

    private void half(boolean show){
        if(show){
            // Shifts the ball by half its width toward the nearer edge, inside its window.
            // Example: an 80 px ball on a 1080 px screen with window x 0 gives 0 < 540, so the
            // ball moves to -40, half off the left side.
            int half = ball.getWidth() / 2;
            ball.setX(layoutParams.x < size.x / 2 ? -half : half);
        }else{
            ball.setX(0);
        }
    }

    /**
     * 移除悬浮窗
     * @param showIcon
     */
    private void hideFloatView(boolean showIcon){
        if(showIcon){
            windowManager.removeView(layout);
        }else{
            windowManager.removeView(layout);
        }
    }

    private Tick tuck = new Tick() {
        @Override
        public void run() {
            Log.d(TAG, "tuck");
            // An open menu is closed first and tuck is re-armed with start(1000), so the ball is
            // never tucked with its menu expanded; menu(false) also starts a slide in the
            // meantime.
            if(show){
                menu(false);
                tuck.start(1000);
            }else{
                // Stopping the animation and hiding the run icon lasts: no code in this class
                // makes the icon visible again.
                runIcon.clearAnimation();
                runIcon.invalidate();
                runIcon.setVisibility(View.GONE);
                half(true);
            }
        }
    };

    private Tick slide = new Tick() {
        @Override
        public void run() {
            // Each step moves the window 30 px toward the nearer side and re-arms with start(20)
            // until it reaches that side, then hands over to tuck with start(5000). Example on a
            // 1080 px screen: x 45 is in the left half, so it goes to 15 and then -15, and the
            // next step sees x <= 0 and stops there.
            if(layoutParams.x < size.x / 2){
                if(layoutParams.x <= 0){
                    tuck.start(5000);
                    return;
                }
                layoutParams.x -= 30;
            }else{
                // The right stop is where the layout's right edge meets the screen edge: a 1080 px
                // screen and a 100 px wide layout give 980.
                if(layoutParams.x >= size.x - layout.getWidth()){
                    tuck.start(5000);
                    return;
                }
                layoutParams.x += 30;
            }
            windowManager.updateViewLayout(layout, layoutParams);
            slide.start(20);
        }
    };
}
