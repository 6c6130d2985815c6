/*
 * Lazily loaded login page that shows a logo and a login button styled by the theme flag, then
 * sends a tap to one of two login screens. initViews finds the views and binds the click, and
 * loadData currently does nothing more. A tap checks the network, then checks that a
 * theme-dependent app package is installed, then reads a local fast-login file. If that file
 * yields accounts, the parsed bean goes to Quick_login; otherwise Check_Login_Activity opens.
 */
package com.sdk.ijzd.fragment;

import sdk.lib.core.util.AppUtil;
import sdk.lib.core.util.CryptoUtil;
import sdk.lib.core.util.ImageLoader;
import sdk.lib.core.util.ToastUtil;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sdk.ijzd.Base.LazyLoadFragment;
import com.sdk.ijzd.XZSDKAppService;
import com.sdk.ijzd.activity.Quick_login;
import com.sdk.ijzd.domain.LoginFastBean;
import com.sdk.ijzd.ui.Check_Login_Activity;
import com.sdk.ijzd.util.Logger;
import com.sdk.ijzd.util.MResource;
import com.sdk.ijzd.util.NetworkImpl;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class LoginFragment extends LazyLoadFragment implements View.OnClickListener{
    public ImageView logoImage;
    public TextView loginButton;
    @Override
    public void initViews() {
        initImages();
        bindLoginClick();
    }

    @Override
    public void loadData() {
        prepareData();
    }

    @Override
    public int getLayoutId() {
        return MResource.getIdByName(context, "layout", "fg_login");
    }

    public final void prepareData() {

    }

    /**
     * 初始化图片资源
     */

    public final void initImages() {
        this.logoImage = (ImageView) findView(MResource.getIdByName(this.context,"id","vh_mImageView"));
        this.loginButton = (TextView) findView(MResource.getIdByName(this.context,"id","vh_login"));
        // Both branches load the same remote image, built from agentid, and differ only in the
        // button background and the drawable id passed to ImageLoader.
        if (XZSDKAppService.getIsTypeTheme()){

            this.loginButton.setBackgroundResource(MResource.getIdByName(this.context,"drawable","fg_login"));
            ImageLoader.load(this.context, "http://pic.gamesdk.example/png/" + XZSDKAppService.agentid + "_apple_tiepai.png", MResource.getIdByName(this.context, "drawable", "sdk_image"), this.logoImage);
        } else {

            this.loginButton.setBackgroundResource(MResource.getIdByName(this.context,"drawable","xz_fg_login"));
            ImageLoader.load(this.context, "http://pic.gamesdk.example/png/" + XZSDKAppService.agentid + "_apple_tiepai.png", MResource.getIdByName(this.context, "drawable", "xz_box_icon"), this.logoImage);
        }
    }

    /**
     * Reads the whole file into a buffer sized by its length and decodes it as UTF-8. For a
     * missing file, length is 0 and the FileInputStream constructor throws, so null is returned
     * after logging.
     */
    public final String readFastLoginFile() {
        String content = null;
        try {
            File fastFile = new File(XZSDKAppService.LOGIN_FAST_PATH + "login.txt");
            byte[] fastBuffer = new byte[(int) fastFile.length()];
            FileInputStream fastFis = new FileInputStream(fastFile);
            fastFis.read(fastBuffer);
            fastFis.close();
            content = new String(fastBuffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            Logger.msg("没有找到指定文件");
        }
        return content;
    }

    public final void bindLoginClick() {
        this.loginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // With no network the tap only shows a toast and stops here.
        if (!NetworkImpl.isNetWorkConneted(getContext())) {
            ToastUtil.show(this.context, "网络连接错误，请检查查网络连接!");
            return;
        }
        // The theme decides which package must be installed; if it is absent, Check_Login_Activity
        // opens without reading the file.
        if (XZSDKAppService.getIsTypeTheme()) {
            if (!AppUtil.isAppInstalled(context, "com.vhyx.btbox")) {
                startActivity(new Intent(getContext(), Check_Login_Activity.class));
                return;
            }
        } else if (!AppUtil.isAppInstalled(context, "com.ijzd.gamebox")) {
            startActivity(new Intent(getContext(), Check_Login_Activity.class));
            return;
        }
        String fastString = readFastLoginFile();
        // A null or empty file content goes to Check_Login_Activity.
        if (TextUtils.isEmpty(fastString)) {
            intent = new Intent(this.context, Check_Login_Activity.class);
        } else {
            // The file holds encrypted JSON, which is decrypted before being parsed into
            // LoginFastBean. A file that does not decrypt or parse counts as one without accounts.
            LoginFastBean loginFastBean = null;
            try {
                String loginfastJson = CryptoUtil.decrypt(fastString);
                Logger.msg("解密快捷");
                loginFastBean = new Gson().fromJson(loginfastJson, LoginFastBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ArrayList<LoginFastBean.LoginAccount> arrayList = loginFastBean == null ? null : loginFastBean.getAccountList();
            // Either a null bean or an empty account list falls back to Check_Login_Activity.
            if (arrayList == null || arrayList.size() <= 0) {
                intent = new Intent(this.context, Check_Login_Activity.class);
            } else {
                // The bean is passed as a Serializable under "loginBean"; this branch starts the
                // activity itself and returns, so the final startActivity is not reached.
                intent = new Intent(this.context, Quick_login.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("loginBean", loginFastBean);
                intent.putExtras(bundle);

                getContext().startActivity(intent);
                return;
            }
        }
        // Reached only with a Check_Login_Activity intent.
        startActivity(intent);
    }
}
