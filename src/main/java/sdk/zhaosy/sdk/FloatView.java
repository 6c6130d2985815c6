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
    private Point                    size;
    private boolean                  show             = false;  // 菜单的显示状态
    private ImageView                image;
    private ImageView                image1;
    private ImageView                image2;
    private ImageView                image3;
    private ImageView                image4;
    private boolean                  image4_show      = true;
    private boolean                  image2_show      = false;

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
        int layout_id = res.getIdentifier("float_layout", "layout", package_name);
        layout = (LinearLayout) inflater.inflate(layout_id, null);
        windowManager.addView(layout, layoutParams);

        int image_id1 = res.getIdentifier("Button01", "id", package_name);
        int image_id2 = res.getIdentifier("Button02", "id", package_name);
        int image_id3 = res.getIdentifier("Button03", "id", package_name);
        int image_id4 = res.getIdentifier("Button04", "id", package_name);
        int image_id5 = res.getIdentifier("run", "id", package_name);

        image = (ImageView) layout.findViewById(image_id1);
        image1 = (ImageView) layout.findViewById(image_id2);
        image2 = (ImageView) layout.findViewById(image_id3);
        image3 = (ImageView) layout.findViewById(image_id4);
        image4 = (ImageView) layout.findViewById(image_id5);

        if ( zhaosySDK.instance.bmp_button0 != null) {
            image.setImageBitmap(zhaosySDK.instance.bmp_button0);
        }

        if ( zhaosySDK.instance.bmp_button1 != null) {
            image1.setImageBitmap(zhaosySDK.instance.bmp_button1);
        }

        if ( zhaosySDK.instance.bmp_button4 != null) {
            image4.setImageBitmap(zhaosySDK.instance.bmp_button4);
        }

        if ( zhaosySDK.instance.bmp_button2 != null) {
            image2_show = true;
            image2.setImageBitmap(zhaosySDK.instance.bmp_button2);
        } else {
            image2_show = false;
        }

        if (image4_show == true) {
            // 动画
            RotateAnimation animation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            animation.setInterpolator(new LinearInterpolator());
            // 动画的执行时间
            animation.setDuration(1000);
            // 无限重复
            animation.setRepeatCount(RotateAnimation.INFINITE);
            animation.setFillAfter(false);
            animation.setStartOffset(0);// 执行前的等待时间
            image4.setAnimation(animation);
        }

        mune(false);

        image.setOnTouchListener(new View.OnTouchListener() {
            int x, y;

            @Override
            public boolean onTouch(View v, MotionEvent e) {
                if(e.getActionIndex() != 0){
                    return false;
                }

                switch (e.getAction()){
                    case MotionEvent.ACTION_UP:
                        tick.run();
                        break;
                    case MotionEvent.ACTION_DOWN:
                        tick2.cancel();
                        x = (int) e.getRawX();
                        y = (int) e.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if(isHalf()){
                            half(false);
                        }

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
                return false;
            }
        });
        // 主菜单点击
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isHalf()){
                    half(false);
                }else {
                    mune(!show);
                }
            }
        });

        // 账户切换
        image1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Account(activity, zhaosySDK.instance);
            }
        });

        // 隐藏 悬浮窗
        image2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFloatView(false);
            }
        });
        // 礼包
        image3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new GiftBag(activity);
            }
        });
    }

    private boolean isHalf(){
        return image.getX() != 0.0f;
    }
    private void mune(boolean show){
        this.show = show;
        if(show) {
            image1.setVisibility(View.VISIBLE);

            if (image2_show) {
                image2.setVisibility(View.VISIBLE);
            } else {
                image2.setVisibility(View.GONE);
            }
            image3.setVisibility(View.GONE);
        }else{
            image1.setVisibility(View.GONE);
            image2.setVisibility(View.GONE);
            image3.setVisibility(View.GONE);
            tick.start(100);
        }
    }

    private void half(boolean show){
        if(show){
            int half = image.getWidth() / 2;
            image.setX(layoutParams.x < size.x / 2 ? -half : half);
        }else{
            image.setX(0);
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

    private Tick tick2 = new Tick() {
        @Override
        public void run() {
            Log.d(TAG, "tick2");
            if(show){
                mune(false);
                tick2.start(1000);
            }else{
                image4.clearAnimation();
                image4.invalidate();
                image4.setVisibility(View.GONE);
                half(true);
            }
        }
    };

    private Tick tick = new Tick() {
        @Override
        public void run() {
            if(layoutParams.x < size.x / 2){
                if(layoutParams.x <= 0){
                    tick2.start(5000);
                    return;
                }
                layoutParams.x -= 30;
            }else{
                if(layoutParams.x >= size.x - layout.getWidth()){
                    tick2.start(5000);
                    return;
                }
                layoutParams.x += 30;
            }
            windowManager.updateViewLayout(layout, layoutParams);
            tick.start(20);
        }
    };
}
