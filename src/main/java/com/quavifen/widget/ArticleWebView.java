/*
 * A WebView set up to read article HTML, with JavaScript and DOM storage on, zoom off and a
 * single-column layout. Links with a tel: scheme open through an ACTION_VIEW intent, http(s) links
 * load in this view, and every other URL is swallowed. Load progress and the page title go to an
 * optional ProgressListener, and once each page finishes a script caps image widths. A download
 * shows a loading GeneralDialog and runs through the shared DownloadHelper, whose callbacks update
 * that dialog and pass the finished file to FileDownloader. release() tears all of this down, and
 * the view must not be used after it.
 */
package com.quavifen.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quavifen.util.DownloadHelper;
import com.quavifen.util.FileDownloader;
import com.quavifen.util.Logger;

import java.io.File;
import java.math.BigInteger;

/**
 * 文章显示WEBVIEW
 *
 */
public class ArticleWebView extends WebView implements DownloadHelper.DownloadHelperListener,
        GeneralDialog.DismissCallback {

    /**
     * Used for startActivity and for looking up the per-context GeneralDialog and DownloadHelper
     * instances.
     */
    private Context context;
    private ProgressListener progressListener;
    /**
     * Created on the first completed download and reused for later ones.
     */
    private FileDownloader downloader;

    public void setOnProgressChangedListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    public ArticleWebView(Context context) {
        this(context, null);
    }

    public ArticleWebView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    public ArticleWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        // SINGLE_COLUMN together with overview mode fits the text to the view width, so zoom can
        // stay disabled.
        getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        getSettings().setAppCacheEnabled(true);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setSupportZoom(false);
        getSettings().setBuiltInZoomControls(false);

        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true for every URL means the WebView never navigates on its own; only
                // the two handled schemes have any effect.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    ArticleWebView.this.context.startActivity(intent);
                } else if (url.startsWith("https") || url.startsWith("http")) {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Logger.logInfo("ArticleWebView", "errorCode:" + errorCode + ",description:" + description + ",failingUrl:" + failingUrl);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // This runs for every finished page, including content from loadArticle, so the
                // img elements already exist when the script runs.
                scaleImages();
            }
        });

        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the listener gets onFinished instead of onProgressChanged(100).
                if (newProgress == 100) {
                    if (progressListener != null)
                        progressListener.onFinished();
                } else {
                    if (progressListener != null)
                        progressListener.onProgressChanged(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (progressListener != null)
                    progressListener.onTitleChanged(title);
            }
        });

        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // setAutoDismiss(false) keeps the dialog open through the download. Closing it
                // calls onDismissed, which cancels the download.
                GeneralDialog.showLoading(ArticleWebView.this.context, "准备下载")
                        .setAutoDismiss(false)
                        .setOnDismissCallback(ArticleWebView.this)
                        .show();
                DownloadHelper.getInstance(ArticleWebView.this.context)
                        .setListener(ArticleWebView.this)
                        .download(url);
            }
        });
    }

    public void loadArticle(String data) {
        data = wrapHtml(data);
        // The MIME type carries the charset so that non-ASCII article text decodes as UTF-8.
        loadData(data, "text/html; charset=utf-8", "utf-8");
    }

    private String wrapHtml(String data) {
        String head = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=\">" +
                "<style type=\"text/css\">body{word-wrap:break-word;font-family:Arial;margin:0;padding:10}</style></head>" +
                "<body></body></html>";
        return head + data + "</body></html>";
    }

    /**
     * js压缩图片
     */
    private void scaleImages() {
        // Gives every img a max-width of 100% and an auto height, so wide images shrink to the
        // view width and keep their aspect ratio.
        loadUrl("javascript:(function(){var objs = document.getElementsByTagName('img'); for(var i=0;i<objs.length;i++)  {var p = objs[i];    p.style.maxWidth = '100%';       p.style.height = 'auto';   }})()");
    }

    public interface ProgressListener {
        void onFinished();

        void onProgressChanged(int progress);

        void onTitleChanged(String title);
    }

    public void release() {
        // The steps run in order: close the dialog, cancel any download, clear the cache including
        // disk files, then destroy the WebView.
        GeneralDialog.getInstance(context).dismiss();
        DownloadHelper.getInstance(context).cancel();
        clearCache(true);
        destroy();
    }

    @Override
    public void onDismissed() {
        // Closing the loading dialog stops the download it was tracking.
        DownloadHelper.getInstance(context).cancel();
    }

    @Override
    public void onDownloadProgress(int progress) {
        // The helper's progress value is passed to the dialog unchanged.
        GeneralDialog.getInstance(context).setProgress(progress);
    }

    @Override
    public void onDownloadComplete(String fileName, BigInteger fileSize, String directory) {
        GeneralDialog.getInstance(context).dismiss();
        if (downloader == null)
            downloader = new FileDownloader(context);

        // The path is plain string concatenation, so directory must end with a separator, as in
        // "/sdcard/Download/" + "a.pdf".
        downloader.download(new File(directory + fileName));
    }

    @Override
    public void onDownloadError(String message) {
        // The helper's failure message is shown in a warning-type dialog.
        GeneralDialog.showWithType(context, message, GeneralDialog.TYPE_WARNING).show();
    }
}
