package com.alrano.android.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.alrano.android.listener.AppModuleListener;
import com.alrano.android.listener.AppModuleLoaderListener;

/**
 * Shows an HTML module full screen in AppModuleActivity. A link followed in it is the click: it is
 * reported, opened and closes the module. The close button closes it too.
 */
public class AppModuleController extends AppModuleControllerBase {

    /** The module on screen. */
    private static WebView shownView;

    private final Context context;
    private final AppModuleLoaderListener loaderListener;
    private AppModuleListener listener;
    private String moduleName;
    private Activity activity;

    public AppModuleController(Context context, AppModuleLoaderListener loaderListener) {
        this.context = context;
        this.loaderListener = loaderListener;
    }

    @Override
    public void setListener(AppModuleListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadingModule(Context ctx, String moduleName, AppAd ad) {
        this.ad = ad;
        this.moduleName = moduleName;
        if (AppModuleActivity.startActivity(ctx, this, ad)) {
            onLoaded(listener, moduleName);
        } else if (listener != null) {
            listener.onModuleFailed(moduleName, "data error", moduleToCache);
        }
    }

    /**
     * Shows the module in the given activity.
     *
     * @param activity the activity
     */
    public void displayModuleInCurrentActivity(final Activity activity) {
        this.activity = activity;
        WebView webView = new WebView(activity);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                onClicked(listener, moduleName);
                trackClick(context, ad.getTransactionId(), ad.isProtected());
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                destroyModule();
                return true;
            }
        });
        webView.loadDataWithBaseURL(null, ad.getHtml(), "text/html", "UTF-8", null);
        FrameLayout root = new FrameLayout(activity);
        root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(closeButton(activity, this), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));
        activity.setContentView(root);
        shownView = webView;
        loaderListener.onModuleDisplayed(true);
    }

    /**
     * A button that closes the module of the given controller.
     */
    static ImageButton closeButton(Activity activity, final AppModuleControllerBase controller) {
        ImageButton button = new ImageButton(activity);
        button.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.destroyModule();
            }
        });
        return button;
    }

    /**
     * Lays the module out again for a new orientation; it fills the screen.
     *
     * @param orientation the orientation
     */
    public static void updateLayout(int orientation) {
        if (shownView != null) {
            shownView.requestLayout();
        }
    }

    @Override
    public void destroyModule() {
        if (activity == null) {
            return;
        }
        activity.finish();
        activity = null;
        shownView.destroy();
        shownView = null;
        loaderListener.onModuleDisplayed(false);
        onClosed(listener, moduleName);
    }
}
