/*
 * Creates a WebView by reflection from a class name in its arguments and turns on DOM storage. It
 * forwards WebViewClient and WebChromeClient events to the listener field, which may be set or
 * replaced at any time because each callback reads it when it fires. The fragment keeps one
 * WebView instance for its whole life: onCreateView hands back that same instance, and the
 * lifecycle methods resume, pause and destroy it.
 */
package com.belribex.prettygirls;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Holds a WebView (of the class named at creation) and reports its page events to a listener.
 */
public class BrowserFragment extends Fragment {
    /**
     * Page events; shouldOverrideUrl returns true when the host handled the URL itself.
     */
    public interface WebEventListener {
        void onProgressChanged(int newProgress);

        void onReceivedTitle(String title);

        boolean shouldOverrideUrl(String url);

        void onPageFinished(WebView view);
    }

    public WebView webView;
    public WebEventListener listener;

    public static BrowserFragment newInstance(String webViewClass) {
        BrowserFragment fragment = new BrowserFragment();
        Bundle args = new Bundle();
        args.putString("webViewClass", webViewClass);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The WebView is made here, so the host can set it up as soon as the fragment is added.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments or a missing name both fall back to the plain WebView class.
        String className = getArguments() != null ? getArguments().getString("webViewClass") : null;
        try {
            // The named class must be a WebView subclass with a public constructor taking a
            // Context. A missing class, a missing constructor, a constructor that throws or a
            // failed cast all land in the catch, and a plain WebView is used instead.
            webView = (WebView) Class.forName(className != null ? className : WebView.class.getName())
                    .getConstructor(android.content.Context.class).newInstance(getActivity());
        } catch (Exception e) {
            webView = new WebView(getActivity());
        }
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // With no listener this returns false, so the WebView loads the URL itself.
                return listener != null && listener.shouldOverrideUrl(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (listener != null) {
                    listener.onPageFinished(view);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (listener != null) {
                    listener.onProgressChanged(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (listener != null) {
                    listener.onReceivedTitle(title);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A second onCreateView, for example after the view was torn down on the back stack, would
        // otherwise attach a WebView that still has its old parent, and addView throws in that
        // case.
        if (webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        return webView;
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onPause() {
        // The WebView is paused before super, the reverse of the order used in onResume.
        webView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
