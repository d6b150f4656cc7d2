/*
 * Shows the privacy policy that ships as an HTML asset. onCreate applies the theme, the status bar
 * and a title bar whose back button steps back through WebView history or closes the screen. It
 * then renders the asset into a TextView through Html.fromHtml with tappable links. A second path
 * installs a WebView provider by reflection in hookWebView, then loads the same asset by file URL;
 * onDestroy tears that WebView down. Helpers copy an asset to a file, read text as GBK, and attach
 * click spans that open two external policy pages.
 */
package com.lenovo.safecenter.main.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.ui.ActivityUtil;
import com.syteza.safecenter.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 隐私政策页面
 *
 */
public class PrivacyPolicyActivity extends Activity {

    private final static String TAG = "PrivacyPolicyActivity";
    /**
     * Opened in an external viewer by the first click span in setClickStr.
     */
    private String VIRUS_PRIVACY_DETAILS = "https://privacy.qq.com/document/preview/37ef61b4e68b4eba90f5d6f14fbf752c";
    /**
     * Opened by the second click span in setClickStr.
     */
    private String LENOVO_PRIVACY_DETAILS = "https://www.vendor.example/statement/privacy.html";

    /**
     * Created only by useWbLoadHtml; it stays null on the TextView path that onCreate takes.
     */
    private WebView webView;
    private WebSettings settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies when the window is created.
        ActivityUtil.setTheme(this);
        super.onCreate(savedInstanceState);
        ActivityUtil.configureStatusBarStyle(this);
        setContentView(R.layout.activity_privacy_policy);
        // Runs after setContentView, because the stub view it sizes must already be inflated.
        ActivityUtil.setStatusBarHeight(this, R.id.statusbar_stub_view);
        ((TextView) findViewById(com.zenderen.utils.R.id.fmsafe_title)).setText(getString(R.string.manui_privacy_policy));
        findViewById(com.zenderen.utils.R.id.fmsafe_title_settings_ll).setVisibility(View.GONE);
        findViewById(com.zenderen.utils.R.id.fmsafe_title_back_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no WebView, or no history left in it, back closes the screen.
                if(webView != null && webView.canGoBack()){
                    webView.goBack();
                }else{
                    finish();
                }
            }
        });
        useTvLoadHtml();
    }

    private void useTvLoadHtml() {
        TextView text = (TextView) findViewById(R.id.tv_html);
        // Returns an empty string if the asset cannot be opened or read, and nothing is shown in
        // that case.
        String str = readPrivacy("privacy_policy.htm");
        if (!TextUtils.isEmpty(str)) {
            text.setText(Html.fromHtml(str));
            // LinkMovementMethod makes the anchors from the HTML respond to taps.
            text.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private void setClickStr(TextView text) {
        String string1 = getString(R.string.manui_privacy_file_check_detials_only_cn);
        // Spans go on the first occurrence of each string. The string must be present in the text,
        // since a start of -1 makes setSpan throw.
        int start1 = text.getText().toString().indexOf(string1);

        ClickableSpan clickableSpan1 = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(VIRUS_PRIVACY_DETAILS));
                startActivity(intent);
            }
        };

        SpannableStringBuilder sb = new SpannableStringBuilder();
        // The builder copies the plain text, so any spans already on the TextView are not carried
        // over.
        sb.append(text.getText().toString());
        sb.setSpan(clickableSpan1, start1, start1 + string1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        String string2 = getString(R.string.manui_privacy_file_lenovo_detials);
        int start2 = text.getText().toString().indexOf(string2);

        ClickableSpan clickableSpan2 = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(LENOVO_PRIVACY_DETAILS));
                startActivity(intent);
            }
        };
        sb.setSpan(clickableSpan2, start2, start2 + string2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Both spans land in a single setText. The view still needs a movement method, as
        // useTvLoadHtml sets, for taps to reach them.
        text.setText(sb);
    }

    private void useWbLoadHtml() {
        // The WebView is added to this platform content frame rather than to a view from the
        // activity's layout.
        FrameLayout content = (FrameLayout) findViewById(zui.platform.R.id.content);

        // Runs before new WebView(...), so the provider is already in place when the view is
        // constructed.
        hookWebView();
        webView = new WebView(this);
        settings= webView.getSettings();
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        // Skips the cache and loads the page fresh each time.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        content.addView(webView);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);

        // Loads the same asset that useTvLoadHtml reads, here rendered by the WebView itself.
        webView.loadUrl("file:///android_asset/privacy_policy.htm");
    }

    /**
     * 解决不同版本webview加载网页兼容性问题
     */
    @SuppressWarnings("rawtypes")
    public static void hookWebView() {
        int sdkInt = Build.VERSION.SDK_INT;
        try {
            Class<?> factoryClass = Class.forName("android.webkit.WebViewFactory");
            Field field = factoryClass.getDeclaredField("sProviderInstance");
            field.setAccessible(true);
            Object sProviderInstance = field.get(null);
            // A provider already exists, so nothing needs to be built.
            if (sProviderInstance != null) {
                LogUtil.i(TAG, "sProviderInstance isn't null");
                return;
            }

            Method getProviderClassMethod = null;
            // API 23 and up expose getProviderClass, API 22 exposes getFactoryClass, and below 22
            // no hook is made.
            if (sdkInt > 22) {
                getProviderClassMethod = factoryClass.getDeclaredMethod("getProviderClass");
            } else if (sdkInt == 22) {
                getProviderClassMethod = factoryClass.getDeclaredMethod("getFactoryClass");
            } else {
                LogUtil.i(TAG, "Don't need to Hook WebView");
                return;
            }
            getProviderClassMethod.setAccessible(true);
            // A static method, so the object passed to invoke is ignored.
            Class<?> providerClass = (Class<?>) getProviderClassMethod.invoke(factoryClass);
            Class<?> delegateClass = Class.forName("android.webkit.WebViewDelegate");
            // WebViewDelegate's no-argument constructor is not public, so it is made accessible
            // before each newInstance below.
            Constructor<?> delegateConstructor = delegateClass.getDeclaredConstructor();
            delegateConstructor.setAccessible(true);
            // Below API 26 the provider is built through its constructor, which takes a
            // WebViewDelegate.
            if (sdkInt < 26) {// Below Android 8.0
                Constructor<?> providerConstructor = providerClass.getConstructor(delegateClass);
                if (providerConstructor != null) {
                    providerConstructor.setAccessible(true);
                    sProviderInstance = providerConstructor.newInstance(delegateConstructor.newInstance());
                }
            } else {
                // From API 26 a static factory on the provider class builds it, and the factory's
                // name is read from this hidden field.
                Field chromiumMethodName = factoryClass.getDeclaredField("CHROMIUM_WEBVIEW_FACTORY_METHOD");
                chromiumMethodName.setAccessible(true);
                String chromiumMethodNameStr = (String) chromiumMethodName.get(null);
                if (chromiumMethodNameStr == null) {
                    // Falls back to "create" when the field holds null.
                    chromiumMethodNameStr = "create";
                }
                Method staticFactory = providerClass.getMethod(chromiumMethodNameStr, delegateClass);
                if (staticFactory != null) {
                    sProviderInstance = staticFactory.invoke(null, delegateConstructor.newInstance());
                }
            }
            if (sProviderInstance != null) {
                // For a static field the object argument is ignored, so the value lands in
                // WebViewFactory's static slot.
                field.set("sProviderInstance", sProviderInstance);
                LogUtil.i(TAG, "Hook success!");
            } else {
                LogUtil.i(TAG, "Hook failed!");
            }
        } catch (Throwable e) {
            LogUtil.w(TAG, e.toString());
        }
    }

    /**
     * Copies an asset to a file path in 1 KB chunks. An IOException is logged, and any stream
     * already open is left unclosed.
     */
    private void doCopy(String fromPath,String desPath){
        try {
            InputStream is = getAssets().open(fromPath);
            FileOutputStream fos = new FileOutputStream(new File(desPath));
            byte[] buffer = new byte[1024];
            int byteCount;
            // read returns -1 at end of stream and otherwise the number of bytes filled, which may
            // be fewer than 1024.
            while (-1 != (byteCount = is.read(buffer))) {
                fos.write(buffer, 0, byteCount);
            }
            fos.flush();
            is.close();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.i(TAG,"doCopy error"+e.toString());
        }
    }

    /**
     * Returns an empty string when the path is not a regular file or reading fails, and the
     * partial text when reading stops midway.
     */
    private String readFile(String filePath){
        StringBuilder sb = new StringBuilder();
        try {
            File file = new File(filePath);
            if (file.isFile() && file.exists()) {
                // The file is decoded as GBK, so text saved in another encoding comes out garbled.
                InputStreamReader read = new InputStreamReader(new FileInputStream(file), "GBK");
                BufferedReader br = new BufferedReader(read);
                String data;
                while ((data = br.readLine()) != null) {
                    // readLine strips line endings, so lines are joined with no separator; HTML
                    // rendering mostly ignores line breaks.
                    sb.append(data);
                }
                read.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.i(TAG,"readFile error"+e.toString());
        }
        return sb.toString();
    }

    /**
     * Reads an asset from the APK as GBK text. On failure it returns whatever was read before the
     * exception, and an empty string if the open failed.
     */
    private String readPrivacy(String fileName) {
        StringBuilder sb = new StringBuilder();
        try {
            InputStreamReader read = new InputStreamReader(getAssets().open(fileName), "GBK");
            BufferedReader br = new BufferedReader(read);
            String data;
            while ((data = br.readLine()) != null) {
                sb.append(data);
            }
            read.close();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.i(TAG,"readFile error"+e.toString());
        }
        return sb.toString();
    }

    @Override
    protected void onDestroy() {
        if (webView!= null) {
            // Blanks the page before the view is detached and destroyed.
            webView.loadUrl("about:blank");
            if (webView.getParent() != null)
                ((ViewGroup) webView.getParent()).removeView(webView);
            webView.stopLoading();
            webView.clearHistory();
            webView.clearCache(true);
            webView.removeAllViewsInLayout();
            webView.removeAllViews();
            webView.destroy();
            // Cleared so the reference no longer holds the destroyed WebView.
            webView = null;
        }
        super.onDestroy();
    }
}
