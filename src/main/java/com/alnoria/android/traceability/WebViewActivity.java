/*
 * Hosts an in-app browser that receives scanned barcode text through its launch and later intents,
 * records the scan in the history database, and then loads it in a WebView, hands it to another
 * app, or closes. Navigation runs through PageWebViewClient, which keeps http, https and
 * javascript URLs in the WebView and sends other schemes to external apps. When no app can take
 * them, it falls back to store searches or install dialogs for payment and security apps. An
 * anonymous WebChromeClient drives the progress bar, popup windows and file uploads, keeping the
 * pending upload callback in filePathCallback until onActivityResult answers it. onCreate
 * configures the WebView and its clients before it forwards the launch intent to onNewIntent.
 */
package com.alnoria.android.traceability;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.MailTo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.scan.HistoryDatabase;
import app.scan.HistoryListFragment;
import util.ContextProvider;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

/**
 * 내장웹 브라우저 액티비티<br/>
 * 폰 뒤로가기 버튼 클릭시 웹 page를 뒤로 이동시키며, history가 없을 경우 액티비티 종료
 */
public class WebViewActivity extends AppCompatActivity {

    /**
     * Set in onCreate and used by trackSelectContent on each resume; the lifecycle runs onCreate
     * before the first onResume, so it is set in time.
     */
    private FirebaseAnalytics analytics;

    /**
     * Static, so every instance of this activity shares it; handleUrl sets it to a card key just
     * before showDialogById(3) reads it, and an empty value means no known card app matched and no
     * dialog is shown.
     */
    private static String pendingCardKey = "";

    private WebView mainWebView;
    private WebView popupWebView;
    private ProgressBar progressBar;
    /**
     * Read from the pref_redirection preference with default true; in onNewIntent it decides
     * whether non-SHOW scans are opened at all and whether plain-text searches check the network
     * first.
     */
    private boolean redirectionEnabled;
    /**
     * Prefix for plain-text searches; the URL-encoded scan text is appended directly, so the
     * stored value must end where a query value starts, as the default ending in q= does.
     */
    private String searchUrl;
    /**
     * Pending upload callback from onShowFileChooser; it stays set until onActivityResult delivers
     * the chosen files or null and then clears it.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * File URI string of the camera temp file, used by onActivityResult when the result intent
     * carries no data URI.
     */
    private String photoPath;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on the UI thread.
     */
    private Handler handler = new Handler();

    /**
     * Shared handle from HistoryDatabase.getInstance; onNewIntent uses it to replace the history
     * row for each scanned text.
     */
    private HistoryDatabase historyDatabase = null;
    private boolean isLoaded = false;
    private String lastLoadedUrl = "";

    /**
     * Logs a select_content analytics event naming this screen; onResume calls it, so each return
     * to the activity is counted again.
     */
    private void trackSelectContent() {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "WebView"); // Item id.
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "WebViewActivity"); // Item name.
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "View");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }

    /**
     * Builds, but does not show, a dialog offering to install the card app for appKey; the key
     * should be one of the seven put in both tables, matching the values handleUrl assigns to
     * pendingCardKey.
     */
    private AlertDialog showCardAppInstallDialog(final String appKey) {

        // Display names by key; two keys may share one caption while pointing at different store
        // links in cardMap.
        Hashtable<String, String> caption = new Hashtable<>();
        caption.put("HYUNDAE", "현대 앱카드");
        caption.put("SAMSUNG", "삼성 앱카드");
        caption.put("LOTTE", "롯데 앱카드");
        caption.put("LOTTEAPPCARD", "롯데 앱카드");
        caption.put("SHINHAN", "신한 앱카드");
        caption.put("KB", "국민 앱카드");
        caption.put("HANASK", "하나SK 통합안심클릭");

        // Declared final so the install button listener can read it after this method has
        // returned.
        final Hashtable<String, String> cardMap = new Hashtable<>();
        cardMap.put("HYUNDAE", "market://details?id=com.hyundaicard.appcard");
        cardMap.put("SAMSUNG", "market://details?id=kr.co.samsungcard.mpocket");
        cardMap.put("LOTTE", "market://details?id=com.lotte.lottesmartpay");
        cardMap.put("LOTTEAPPCARD", "market://details?id=com.lcacApp");
        cardMap.put("SHINHAN", "market://details?id=com.shcard.smartpay");
        cardMap.put("KB", "market://details?id=com.kbcard.cxh.appcard");
        cardMap.put("HANASK", "market://details?id=com.ilk.visa3d");

        AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivity.this);
        return builder.setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.title_notice))
                .setMessage( caption.get(appKey) + " " + getString(R.string.msg_app_not_installed))
                .setPositiveButton(getString(R.string.title_install), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //앱카드 설치 페이지로 이동
                        Uri uri = Uri.parse(cardMap.get(appKey));
                        // ACTION_VIEW on a market: URI opens the store page; with no app to handle
                        // it startActivity throws, and the catch shows a toast instead.
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        Log.d("<INIPAYMOBILE>", "Call : " + uri.toString());
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(WebViewActivity.this,
                                    caption.get(appKey) + getString(R.string.msg_url_invalid), Toast.LENGTH_SHORT).show();
                        }
                    }
                }).setNegativeButton(getString(R.string.msg_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //결제 취소
                        Toast.makeText(WebViewActivity.this,
                                getString(R.string.msg_cancel_payment), Toast.LENGTH_SHORT).show();
                        // Declining the install also closes the browser activity, ending the
                        // payment flow in progress.
                        finish();
                    }
                }).create();
    }

    /**
     * 네트워크 연결여부 판단
     *
     * @param context 컨텍스트
     * @return 연결여부
     */
    public static boolean isNetworkConnected(final Context context) {
        // Returns true only when the ConnectivityManager exists and reports an active network that
        // is connected; no active network, or one still connecting, gives false.
        boolean result = false;
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            final NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected()) {
                result = true;
            }

        }
        return result;
    }

    /**
     * 메일인텐트를 생성한다.
     *
     * @param context  컨텍스트
     * @param to       받는사람
     * @param subject  메일제목
     * @param body     메일내용
     * @param carbonCopy 참조
     * @return 메일인텐트
     */
    private Intent buildMailIntent(Context context, String to, String subject, String body, String carbonCopy) {

        // ACTION_SEND with the message/rfc822 type below narrows the chooser to mail apps;
        // EXTRA_EMAIL expects an array, so the single recipient is wrapped in one.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_TEXT, body); // 메일 본문
        intent.putExtra(Intent.EXTRA_SUBJECT, subject); // 메일 제목
        intent.putExtra(Intent.EXTRA_CC, carbonCopy);  // 메일 참조

        intent.setType("message/rfc822");

        return intent;
    }

    /**
     * 웹 URL을 처리하는 앱을 선택하는 인텐트 생성
     */
    private void openWebLinkChooser(final String urlString) {

        // resolveActivity is checked first because startActivity with no matching app would throw;
        // when nothing can open the link a snackbar is shown instead.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(urlString));
        //암시적 인텐트로 인텐트를 사용할 수 있는 앱 리스트 보기
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(Intent.createChooser(intent, getString(R.string.button_home_weblink)));
        } else {

            Snackbar.make(getWindow().getDecorView().getRootView(), getString(R.string.msg_no_run_app), Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }
    }

    /**
     * Posts through handler so callers on any thread get the toast shown on the UI thread; the
     * application context keeps the toast from holding this activity.
     */
    private void showToast(final String message) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }

    //안내 메시지 텍스트 변경
    private void setInfoMessage(String msgText) {

        // A layout without txtInfoMsg is tolerated; the text is then simply not shown.
        TextView txtInfoMsg = findViewById(R.id.txtInfoMsg);
        if (txtInfoMsg != null) txtInfoMsg.setText(msgText);
    }

    /**
     * Offers the text as text/plain through a chooser; the share button passes the WebView's
     * current URL.
     */
    private void shareText(String textString) {
        //공유할 텍스트를 발송하는 인텐트 생성
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, textString);

        startActivity(Intent.createChooser(intent, getString(R.string.button_home_share)));
    }

    /**
     * 액티비티가 종료될 때 동작
     */
    @Override
    public void finish() {
        // The transition is set right after super.finish so it applies to this closing: no enter
        // animation for the next screen and slide_out for this one.
        super.finish();
        //Animation setting
        overridePendingTransition(0, R.anim.slide_out);
    }

    /**
     * Called by the cancel button of IspDialogFragment; it only shows a toast and leaves the
     * current page as it is.
     */
    public void showPaymentCancelled() {

        Toast.makeText(WebViewActivity.this,
                getString(R.string.msg_cancel_payment), Toast.LENGTH_SHORT).show();
    }

    /**
     * Called by the install button of IspDialogFragment; the download page loads in the main
     * WebView instead of in another app.
     */
    public void loadIspDownloadPage() {

        mainWebView.loadUrl("http://mobile.vpay.co.kr/jsp/MISP/andown.jsp");
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        analytics = FirebaseAnalytics.getInstance(this);

        // Both preferences are read once here, so settings changed while this activity is alive
        // only apply from the next onCreate.
        SharedPreferences prefUtil = PreferenceManager.getDefaultSharedPreferences(this);
        redirectionEnabled = prefUtil.getBoolean("pref_redirection", true);
        searchUrl = prefUtil.getString("pref_search_list", "https://www.google.co.kr/search?q=");

        //sqlite database를 가져온다.
        historyDatabase = HistoryDatabase.getInstance(getApplicationContext());

        progressBar = findViewById(R.id.progressbar);
        mainWebView = findViewById(R.id.webView);
        // JavaScript is on before any page loads; handleUrl also keeps javascript: URLs inside
        // this WebView.
        mainWebView.getSettings().setJavaScriptEnabled(true);
        mainWebView.getSettings().setBuiltInZoomControls(true);
        mainWebView.getSettings().setSupportZoom(true);
        mainWebView.getSettings().setDisplayZoomControls(false);

        mainWebView.getSettings().setDatabaseEnabled(true);
        mainWebView.getSettings().setDomStorageEnabled(true);
        mainWebView.getSettings().setGeolocationEnabled(true);
        // Geolocation permissions granted to pages are stored under the app's private files
        // directory.
        mainWebView.getSettings().setGeolocationDatabasePath(getApplicationContext().getFilesDir().getPath());

        //userAgentString시 사용.
        WebSettings webViewSettings = mainWebView.getSettings();
        webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webViewSettings.setSupportMultipleWindows(false);
        webViewSettings.setAllowFileAccess(true);
        webViewSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // LOAD_NO_CACHE sends every load to the network, so pages are fetched fresh each time.
        webViewSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        /*WebView 안의 컨텐츠가 너무 크거나 작은 경우.
         **아래 메소드를 사용하면 컨텐츠가 WebView의 너비에 맞게 조정되고, 너무 크게 보여지는 부분을 막을 수 있다.
         */
        webViewSettings.setLoadWithOverviewMode(true);
        // Together with setLoadWithOverviewMode, the page's viewport meta tag is honoured and
        // pages open zoomed out to fit the WebView width.
        webViewSettings.setUseWideViewPort(true);

        webViewSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        //WebView의 쿠키 동작방식을 제어한다.
        CookieManager cookieManager = CookieManager.getInstance();

        //쿠키를 사용할 수 있게 설정한다.
        cookieManager.setAcceptCookie(true);

        //위의 쿠키매니저 설정후 webView에 설정함
        cookieManager.setAcceptThirdPartyCookies(mainWebView, true);

        //force dark setting
        int forceDarkMode = WebSettingsCompat.FORCE_DARK_AUTO;
        // Masks uiMode down to its night bits: NO maps to FORCE_DARK_OFF, YES to FORCE_DARK_ON,
        // and UNDEFINED keeps FORCE_DARK_AUTO.
        switch (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_NO:
                forceDarkMode = WebSettingsCompat.FORCE_DARK_OFF;
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                forceDarkMode = WebSettingsCompat.FORCE_DARK_ON;
                break;
            case Configuration.UI_MODE_NIGHT_UNDEFINED:
            default: {
            }
        }
        // setForceDark is only called when the installed WebView reports the feature, since
        // WebSettingsCompat throws otherwise; older WebViews keep their default rendering.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            WebSettingsCompat.setForceDark(webViewSettings, forceDarkMode);
        }

        //set userAgentString
        String userAgentStr = mainWebView.getSettings().getUserAgentString();
        // Appends ;traceability/ to the default user agent so served pages can tell requests from
        // this app apart from a plain browser.
        mainWebView.getSettings().setUserAgentString(userAgentStr + ";" + "traceability/");

        //WebViewClient의 핸들러를 설정해 준다.
        mainWebView.setWebViewClient(new PageWebViewClient());

        //위의 자바스크립트 설정 후 웹뷰에서 구글 맵을 호출 하려면 웹크롬클라이언트를 설정해줘야 한다.
        mainWebView.setWebChromeClient(new WebChromeClient() {

            /**
             * onCreateWindow
             */
            @Override
            public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message resultMsg) {

                //WebView가 기존에 보여지고 있던게 있다면, 먼저 지운다.
                webView.removeAllViews();

                //새로운 WebView를 준비하여 WebView를 담을 Dialog를 만든다.
                popupWebView = new WebView(webView.getContext());
                // The popup gets its own WebView with JavaScript and a plain WebViewClient, so
                // links inside it load there and do not pass through handleUrl.
                popupWebView.getSettings().setJavaScriptEnabled(true);
                popupWebView.setWebViewClient(new WebViewClient());
                final Dialog dialog = new Dialog(webView.getContext());
                dialog.setContentView(popupWebView);
                // Makes the popup dialog fill the whole screen rather than wrap the WebView.
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                dialog.show();

                //새롭게 열린 WebView에 대해 리스너를 처리한다.
                popupWebView.setWebChromeClient(new WebChromeClient() {

                    /**
                     * 새롭게 열린 WebView의 Close Process Start.
                     */
                    @Override
                    public void onCloseWindow(WebView window) {
                        // A page calling window.close() in the popup dismisses the dialog that
                        // holds it.
                        dialog.dismiss();
                    }
                });

                // The WebView passes a WebViewTransport in resultMsg.obj; setting the popup into
                // it and sending the message hands the new window to the opening page, and
                // returning true tells the WebView a window was created.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(popupWebView);
                resultMsg.sendToTarget();

                return true;
            }

            /*
             * for loading progress bar style
             * */
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar hides; any lower value shows it again if hidden and sets the
                // progress, so a new load after a finished one brings the bar back.
                if (newProgress == 100) {
                    //다 로딩이 되면 프로그래스바를 감춘다.
                    progressBar.setVisibility(View.GONE);
                } else {
                    //로딩 상태 표시를 위해서 로딩되는 프로그래스바를 보여준다
                    if (View.GONE == progressBar.getVisibility()) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onShowFileChooser(final WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {

                // A previous chooser whose result never came is answered with null first, so the
                // page that opened it is not left waiting before the callback is replaced.
                if (WebViewActivity.this.filePathCallback != null) {
                    WebViewActivity.this.filePathCallback.onReceiveValue(null);
                }

                WebViewActivity.this.filePathCallback = filePathCallback;

                // The camera option is offered only when an app handles ACTION_IMAGE_CAPTURE and a
                // temp image file could be created; otherwise takePictureIntent ends up null and
                // only the file picker is offered.
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    File photoFile = null;
                    try {
                        photoFile = createImageFile();
                        takePictureIntent.putExtra("PhotoPath", photoPath);
                    } catch (IOException ex) {
                        //파일을 만들지 못하면 카메라 인텐트를 제외한다.
                    }
                    if (photoFile != null) {
                        // The file: prefix turns the absolute path into a URI string that
                        // onActivityResult can parse directly, e.g. /sdcard/Pictures/img_1.jpg
                        // becomes file:/sdcard/Pictures/img_1.jpg.
                        photoPath = "file:" + photoFile.getAbsolutePath();
                        // EXTRA_OUTPUT makes the camera write the full picture into that file,
                        // which is why its result intent may carry no data URI.
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    } else {
                        takePictureIntent = null;
                    }
                }

                // The picker accepts any MIME type from sources that can open the content as a
                // stream.
                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                contentSelectionIntent.setType("*/*");

                Intent[] intentArray;
                if (takePictureIntent != null) {
                    intentArray = new Intent[]{takePictureIntent};
                } else {
                    intentArray = new Intent[0];
                }

                // ACTION_CHOOSER with EXTRA_INITIAL_INTENTS lists the camera beside the apps that
                // handle the picker intent; request code 1 is the value onActivityResult filters
                // on.
                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.title_image_chooser));
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
                startActivityForResult(chooserIntent, 1);
                // Returning true tells the WebView this method took over and will answer
                // filePathCallback itself.
                return true;
            }

            // Creates an empty, uniquely named .jpg in the public Pictures directory; the prefix
            // holds the time as yyyyMMdd_HHmmss and createTempFile adds random digits, so two
            // shots in the same second still get different files.
            private File createImageFile() throws IOException {

                //Create an image file name
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                String imageFileName = "img_" + timeStamp + "_";
                File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                return File.createTempFile(
                        imageFileName,  /* prefix */
                        ".jpg",         /* suffix */
                        storageDir      /* directory */
                );
            }
        });

        //다운로드 이벤트 처리
        mainWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
                try {
                    // Hands the download to the system DownloadManager, so it runs outside the
                    // WebView and posts a notification when complete.
                    DownloadManager.Request request = new DownloadManager.Request(
                            Uri.parse(url));

                    request.setMimeType(mimetype);

                    // The page's cookies and the WebView user agent go with the request so the
                    // server sees the same session as the page that started the download.
                    String cookies = CookieManager.getInstance().getCookie(url);
                    request.addRequestHeader("cookie", cookies);
                    request.addRequestHeader("User-Agent", userAgent);
                    request.setDescription("Downloading file...");
                    // The title and the saved file name come from the same guess on URL,
                    // Content-Disposition and MIME type, so they match.
                    request.setTitle(URLUtil.guessFileName(url,
                            contentDisposition, mimetype));

                    request.allowScanningByMediaScanner();
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED); //Notify client once download is completed!
                    // Saves into the public Downloads directory; any exception while building or
                    // enqueuing the request lands in the catch below.
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                            URLUtil.guessFileName(url, contentDisposition, mimetype));

                    DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                    dm.enqueue(request);
                    // Shown right after enqueueing; it does not mean the file has finished
                    // downloading.
                    Toast.makeText(getApplicationContext(), getString(R.string.msg_file_downloading), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    //WRITE_EXTERNAL_STORAGE permission
                    if (ContextCompat.checkSelfPermission(WebViewActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {

                        // Should we show an explanation?
                        if (ActivityCompat.shouldShowRequestPermissionRationale(WebViewActivity.this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            // Show an expanation to the user *asynchronously* -- don't block
                            // this thread waiting for the user's response! After the user
                            // sees the explanation, try again to request the permission.

                            Toast.makeText(getBaseContext(), getString(R.string.msg_permission_storage), Toast.LENGTH_LONG).show();

                            // Both branches request the same permission with request code 110; the
                            // rationale branch only adds a toast before asking.
                            ActivityCompat.requestPermissions(WebViewActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    110);

                        } else {

                            // No explanation needed, we can request the permission.
                            ActivityCompat.requestPermissions(WebViewActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    110);
                        }
                    } else {
                        // Permission is already granted, so the failure has another cause and is
                        // reported as a failed download.
                        Toast.makeText(getApplicationContext(), getString(R.string.msg_download_failed), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        //Close button
        ImageButton closeButton = findViewById(R.id.btnClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //Reload button
        ImageButton reloadButton = findViewById(R.id.btnReload);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onPageStarted and onPageFinished replace this listener, so the button switches
                // between stop and reload as pages load.
                mainWebView.reload();
            }
        });

        //Go back button
        final ImageButton goBackButton = findViewById(R.id.btnBack);
        goBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as the hardware back key: step back in WebView history, or close the
                // activity when there is none.
                if (mainWebView.canGoBack()) {
                    mainWebView.goBack();
                } else {
                    finish();
                }
            }
        });

        //Go forward button
        final ImageButton goForwardButton = findViewById(R.id.btnForward);
        goForwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mainWebView.canGoForward()) {
                    mainWebView.goForward();
                } else {
                    // With no forward history a toast is shown; onPageFinished also disables this
                    // button in that state.
                    showToast(getString(R.string.msg_last_page));
                }
            }
        });

        //Share button
        ImageButton shareButton = findViewById(R.id.btnShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is read at tap time, so the page currently shown is shared, not the
                // first one loaded from the scan.
                String currentUrl = mainWebView.getUrl();
                shareText(currentUrl);
            }
        });

        //Open in web browser button
        ImageButton browserButton = findViewById(R.id.btnWebBrowser);
        browserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebLinkChooser(mainWebView.getUrl());
            }
        });

        //바코드를 어떻게 처리할지 결정한다.
        Intent intent = getIntent();
        // The launch intent goes through onNewIntent so a first launch and later intents delivered
        // to a running instance take the same path.
        if (intent != null) {
            onNewIntent(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 1 with a waiting upload callback are handled; anything
        // else stops after super.
        if (requestCode != 1 || filePathCallback == null) return;

        //선택한 파일, 또는 카메라로 찍은 사진을 웹 페이지에 넘긴다. 취소하면 null
        Uri[] results = null;
        if (resultCode == RESULT_OK) {
            // A picked file arrives as the intent's data URI; a camera shot written to
            // EXTRA_OUTPUT can come back without one, so photoPath is used instead, and a cancel
            // leaves results null to tell the page nothing was chosen.
            if (data != null && data.getData() != null) {
                results = new Uri[]{data.getData()};
            } else if (photoPath != null) {
                results = new Uri[]{Uri.parse(photoPath)};
            }
        }
        filePathCallback.onReceiveValue(results);
        // Cleared after delivery so onShowFileChooser does not answer an already answered callback
        // a second time.
        filePathCallback = null;
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {

        // check if the right key was pressed
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Back steps through WebView history first and closes only at the first page;
            // returning true keeps the system from also handling the key.
            if (mainWebView.canGoBack()) {
                //page back
                mainWebView.goBack();
            } else {

                finish();
            }

            return true;
        }

        // Keys other than back keep the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // action_type selects the mode, barcode_text is the scanned content routed below, and
        // barcode_type is only stored with the history row.
        String actionType = intent.getStringExtra("action_type");
        String barcodeText = intent.getStringExtra("barcode_text");
        String barcodeType = intent.getStringExtra("barcode_type");

        String strMsg = getString(R.string.msg_choose_action);
        setInfoMessage(strMsg);

        //메인 활동의 바코드 스캔 프래그먼트 refresh를 호출하여 내용을 갱신한다.
        Context cx = MainActivity.appContext;
        // MainActivity.appContext is a static reference; when set, it is cast to MainActivity to
        // find the history list fragment by its tag and reload it.
        if (cx != null) {

            //MainActivity의 FragmentManager를 통해 찾음
            HistoryListFragment historyFragment =
                    (HistoryListFragment) ((MainActivity) cx).getSupportFragmentManager().findFragmentByTag("TAG_SCAN_BARCODE");
            if (historyFragment != null) historyFragment.reloadList();

        }

        //A : Redirection Mode, Search Mode
        boolean secureEnabled = redirectionEnabled;

        // SHOW opens an existing result, so nothing is written and the text is handled even with
        // redirection off; any other action type first deletes rows with the same text and inserts
        // a new one stamped with SQLite datetime(), doubling single quotes so text like it's is
        // stored as 'it''s', and String.valueOf turns a null action or type into the text null.
        if ("SHOW".equals(actionType)) {
            //'select and see the scanned result' mode
            secureEnabled = true;
        } else {
            //'auto save' mode
            //delete the existing data if update
            historyDatabase
                    .deleteRows("barcode_text='" + barcodeText.replace("'", "''") + "' ", null);

            //save the scanned result
            historyDatabase.execute(
                    "INSERT INTO scanhistory(_id,action_type,category,barcode_type,barcode_text,barcode_title,insdate) " +
                            "VALUES (null,'" + String.valueOf(actionType).replace("'", "''") + "',null,'" + String.valueOf(barcodeType).replace("'", "''") + "','" + barcodeText.replace("'", "''") + "',null,datetime()) "
            );
        }

        //handle the scanned text; pages stay open in this activity
        if (secureEnabled) {

            // http, https and javascript text loads in the WebView and returns, keeping the
            // activity open; without a network only a toast appears.
            if (barcodeText.toLowerCase().startsWith("http:") || barcodeText.toLowerCase().startsWith("https:") || barcodeText.toLowerCase().startsWith("javascript:")) {

                if (isNetworkConnected(getApplicationContext())) {
                    mainWebView.loadUrl(barcodeText);
                } else {
                    showToast(getString(R.string.msg_not_connected_network));
                }
                return;

            } else if (barcodeText.toLowerCase().startsWith("tel:")) {
                //전화걸기
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(barcodeText)));
            } else if (barcodeText.toLowerCase().startsWith("sms:")) {
                //문자보내기
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(barcodeText)));
            } else if (barcodeText.toLowerCase().startsWith("mailto:")) {

                // The first 7 characters, the mailto: prefix in any letter case, are dropped and a
                // lowercase prefix added back, so MAILTO:x becomes mailto:x, the form MailTo.parse
                // accepts.
                MailTo mail = MailTo.parse("mailto:" + barcodeText.substring(7));
                Intent mailIntent = buildMailIntent(this,
                        mail.getTo(), mail.getSubject(), mail.getBody(), mail.getCc());
                startActivity(mailIntent);

            } else if (barcodeText.toLowerCase().endsWith(".mp3")) {
                //audio
                Intent audioIntent = new Intent(Intent.ACTION_VIEW);
                // Text ending in .mp3 opens in an audio player and .mp4 or .3gp in a video player;
                // these and the tel, sms and mailto branches fall through to finish once the other
                // app is started.
                audioIntent.setDataAndType(Uri.parse(barcodeText), "audio/*");
                startActivity(audioIntent);
            } else if (barcodeText.toLowerCase().endsWith(".mp4") || barcodeText.toLowerCase().endsWith(".3gp")) {
                //video
                Intent videoIntent = new Intent(Intent.ACTION_VIEW);
                videoIntent.setDataAndType(Uri.parse(barcodeText), "video/*");
                startActivity(videoIntent);
            } else {

                // Text with :// after at least one character is treated as a custom scheme link
                // for another app; text without it becomes a search query.
                if (barcodeText.indexOf("://") > 0) {
                    //카카오톡같은 커스텀URL도 호출가능하도록
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(barcodeText)));
                } else {

                    if (redirectionEnabled) {
                        //check the network, then search the scan result
                        if (isNetworkConnected(getApplicationContext())) {
                            // Uri.encode escapes the text for the query, e.g. a b becomes a%20b
                            // appended to searchUrl.
                            mainWebView.loadUrl(searchUrl + Uri.encode(barcodeText));
                        } else {
                            showToast(getString(R.string.msg_not_connected_network));
                        }
                    } else {
                        //search the scan result
                        mainWebView.loadUrl(searchUrl + Uri.encode(barcodeText));
                    }
                }
                // The custom scheme and search paths both return, keeping the activity open.
                return;
            }

        }
        // Reached when the scan was only saved with redirection off, or after the text was handed
        // to a dialer, messaging, mail or media app.
        finish();
    }

    /**
     * Id 2 shows the ISP install fragment and 3 the card app install dialog for pendingCardKey;
     * any other id does nothing.
     */
    void showDialogById(int id) {
        switch (id) {
            case 2: //Isp
                DialogFragment ispDialog = new WebViewActivity.IspDialogFragment();
                // As a DialogFragment it is restored by the fragment manager after recreation,
                // unlike the card dialog, which is a plain AlertDialog.
                ispDialog.show(getSupportFragmentManager(), "DIALOG_ISP");
                break;
            case 3: //Card App
            {
                showCardAppInstallDialog(pendingCardKey).show();
            }
            break;
            default:
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Activity가 resume 상태일 때 작업을 수행

        trackSelectContent();
    }

    /**
     * Routes navigation in the main WebView: http, https and javascript URLs load there while
     * other schemes go to external apps; it also switches the reload button between stop and
     * refresh and maps some load errors to a bundled error page.
     */
    class PageWebViewClient extends WebViewClient {

        /**
         * API 24 and later call this request-based form and older releases call the string form
         * below; both share handleUrl.
         */
        @TargetApi(24)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest req) {
            String switchUrl = req.getUrl().toString();
            return handleUrl(view, switchUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUrl(view, url);
        }

        /**
         * Returns true when the URL was handed to another app, and false to let the WebView load
         * it itself.
         */
        public boolean handleUrl(WebView view, String url) {
            if (!url.startsWith("http://")
                    && !url.startsWith("https://")
                    && !url.startsWith("javascript:")) {
                Intent intent = null;


                try {
                    // URI_INTENT_SCHEME parses intent: URLs into their target intent and other
                    // URLs into ACTION_VIEW with that data; a syntax error returns false.
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                } catch (URISyntaxException ex) {
                    return false;
                }

                Uri uri = Uri.parse(intent.getDataString());
                // Only the data URI is kept; the parsed action, package and extras are dropped and
                // the URI is opened with a plain ACTION_VIEW.
                intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {

                    // An ispmobile URL with no app to handle it blanks the page and shows the ISP
                    // install dialog.
                    if (url.contains("ispmobile")) {
                        //ISP 모듈 처리용
                        view.loadData("<html><body></body></html>", "text/html", "euc-kr");
                        showDialogById(2);
                        return false;
                    }


                    if (url.startsWith("intent://")) {
                        try {
                            Intent it = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            String pkgName = it.getPackage();
                            Intent intent1 = new Intent(Intent.ACTION_VIEW);
                            intent1.setData(Uri.parse("market://search?q=pname:" + pkgName));
                            startActivity(intent1);
                            return true;
                        } catch (URISyntaxException e1) {
                        }
                    } else if (url.contains("vguard") || url.contains("hdcardappcardansimclick") ||
                            url.contains("mpocket.online.ansimclick") ||
                            url.contains("lotteappcard") ||
                            url.contains("hanaansim") ||
                            url.contains("kb-acp") ||
                            url.contains("droidxantivirus")
                            ||
                            url.contains("lottesmartpay") ||
                            url.contains("smshinhancardusim://") ||
                            url.contains("shinhan-sr-ansimclick") ||
                            url.contains("v3mobile") ||
                            url.endsWith(".apk") ||
                            url.contains("smartwall://") ||
                            url.contains("appfree://") ||
                            url.contains("market://") ||
                            url.contains("ansimclick://") ||
                            url.contains("ansimclickscard") ||
                            url.contains("ansim://") ||
                            url.contains("mpocket") ||
                            url.contains("mvaccine") ||
                            url.contains("market.android.com") ||
                            url.contains("http://m.ahnlab.com/kr/site/download")
                            ) {
                        try {
                            try {
                                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            } catch (URISyntaxException ex) {
                                Log.i("SHS", "Bad URI " + url + ":" + ex.getMessage());
                                return false;
                            }
                            // The raw URL, not the parsed intent, is opened; if no app takes it,
                            // the card key is chosen below.
                            Intent exIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(exIntent);
                            return true;
                        } catch (ActivityNotFoundException ee) {
                            Log.i("SHS", "Activity Exception " + e.getMessage());
                            e.printStackTrace();
                            pendingCardKey = url.contains("hdcardappcardansimclick") ? "HYUNDAE"
                                    : url.contains("mpocket") ? "SAMSUNG"
                                    : url.contains("lottesmartpay") ? "LOTTE"
                                    : url.contains("lotteappcard") ? "LOTTEAPPCARD"
                                    : url.contains("smshinhancardusim") || url.contains("shinhan-sr-ansimclick") ? "SHINHAN"
                                    : url.contains("kb-acp") ? "KB"
                                    : url.contains("hanaansim") ? "HANASK" : "";
                            if (!pendingCardKey.isEmpty()) showDialogById(3);
                        } catch (Exception ee) {
                            Log.i("SHS", "Exception " + e.getMessage());
                        }
                    } else if (url.startsWith("droidxantivirusweb")) {
                        Intent intent1 = new Intent(Intent.ACTION_VIEW);
                        intent1.setData(Uri.parse("market://search?q=net.nshc.droidxantivirus"));
                        startActivity(intent1);
                    } else if (url.startsWith("intent://")) {
                        try {
                            Intent it = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            String pkgName = it.getPackage();
                            Intent intent1 = new Intent(Intent.ACTION_VIEW);
                            intent1.setData(Uri.parse("market://search?q=pname:"
                                    + pkgName));
                            startActivity(intent1);
                            return true;
                        } catch (URISyntaxException e1) {
                        }
                    } else
                        return false;
                }
            } else {
                // http, https and javascript URLs stay in the WebView.
                return false;
            }
            // Reached when a fallback started nothing or its parse failed; false lets the WebView
            // try the URL itself.
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            // Connection, file and bad-URL errors replace the page with the bundled e404.html
            // asset; other error codes keep the WebView's own handling.
            switch (errorCode) {//예러코드에 따라 처리할 것을 구분함
                case ERROR_CONNECT:
                case ERROR_FILE_NOT_FOUND:
                case ERROR_FILE:
                case ERROR_BAD_URL:
                    view.loadUrl("file:///android_asset/e404.html");
                    break;
            }

        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            //SSL 오류는 진행도 취소도 하지 않는다.
            final Context cx1 = ContextProvider.getContext();
            if (cx1 != null && (cx1 instanceof Activity)) {
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            // While loading, the title shows a loading message and the URL field shows
            // view.getUrl().
            TextView txtPageTitle = findViewById(R.id.txtPageTitle);
            if (txtPageTitle != null) txtPageTitle.setText(getString(R.string.msg_loading));

            TextView txtPageUrl = findViewById(R.id.txtPageUrl);
            if (txtPageUrl != null) txtPageUrl.setText(view.getUrl());

            ImageButton reloadButton = findViewById(R.id.btnReload);
            // During a load the reload button becomes a stop button; pressing it stops loading and
            // restores the refresh icon, and onPageFinished restores the reload action.
            reloadButton.setImageResource(R.drawable.webstop_br);
            reloadButton.setOnClickListener(null);
            reloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainWebView.stopLoading();
                    ImageButton reloadButton = findViewById(R.id.btnReload);
                    reloadButton.setImageResource(R.drawable.btn_webrefresh);
                }
            });
        }

        /**
         * Only the forward button changes: full opacity and enabled with forward history, 25%
         * opacity and disabled without it.
         */
        private void updateNavButtons(boolean canGoBack, boolean canGoForward) {
            final ImageButton goForwardButton = findViewById(R.id.btnForward);
            goForwardButton.setAlpha(canGoForward ? 1F : 0.25F);
            goForwardButton.setEnabled(canGoForward);

        }

        @Override
        public void onPageFinished(WebView view, String url) {

            // Navigation state and title are read from the WebView after each finished page.
            updateNavButtons(view.canGoBack(), view.canGoForward());

            TextView txtPageTitle = findViewById(R.id.txtPageTitle);
            if (txtPageTitle != null) txtPageTitle.setText(view.getTitle());

            ImageButton reloadButton = findViewById(R.id.btnReload);
            // Restores the refresh icon and reload action that onPageStarted replaced.
            reloadButton.setImageResource(R.drawable.btn_webrefresh);
            reloadButton.setOnClickListener(null);
            reloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainWebView.reload();
                }
            });

        }
    }

    //ISP 설치 요청 Dialog 표시용
    public static class IspDialogFragment extends DialogFragment {

        /**
         * Builds the ISP install prompt; both buttons cast getActivity() to WebViewActivity, so
         * the fragment must be shown by this activity, as showDialogById does.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            return builder.setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.title_notice))
                    .setMessage(getString(R.string.msg_ispapp_not_installed))
                    .setPositiveButton(getString(R.string.title_install), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //ISP설치 페이지로 이동
                            WebViewActivity s = (WebViewActivity) getActivity();
                            // Install loads the ISP download page in the hosting activity's main
                            // WebView.
                            s.loadIspDownloadPage();
                        }
                    }).setNegativeButton(getString(R.string.msg_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //결제 취소
                            WebViewActivity s = (WebViewActivity) getActivity();
                            s.showPaymentCancelled();
                        }
                    }).create();

        }
    }

}
