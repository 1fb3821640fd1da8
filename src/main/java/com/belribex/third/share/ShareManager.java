/*
 * Dispatches share requests to three social apps, chosen by an integer platform code (1–2 the QQ
 * SDK, 3–4 WeChat, 5 Weibo) and a content type (1 web page, 2 image, 3 video, 4 text, going by the
 * objects each branch builds). One shared instance holds one pending result callback per platform.
 * Each share call stores the caller's callback, and that platform's result path (the QQ listener,
 * the WeChat local broadcast, or the Weibo handler fed by onActivityResult) invokes it and clears
 * it. initSdks must run first, because it creates the QQ listener and the Weibo handler and
 * registers the WeChat receiver; destroy unregisters that receiver. Some content types skip the
 * SDKs and launch the target app's activity directly with an ACTION_SEND intent.
 */
package com.belribex.third.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.BaseMediaObject;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoSourceObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import res.Drawables;
import res.Strings;
import utils.AppUtils;
import utils.BitmapUtils;

public class ShareManager
        implements WXShareReceiver.ShareResultCallback, WbShareCallback {

    /**
     * Keys of the params map passed to share; each platform method reads only the keys it needs,
     * and a missing key yields null.
     */
    public static String KEY_APP_NAME = "share_key_app_name";
    public static String KEY_CONTENT = "share_key_content";
    public static String KEY_DESCRIPTION = "share_key_description";
    public static String KEY_TEXT = "share_key_text";
    public static String KEY_THUMB = "share_key_thumb";
    public static String KEY_TITLE = "share_key_title";

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * object; destroy resets it to null.
     */
    public static volatile ShareManager instance;

    /**
     * Created and registered by initSdks with this manager as its result target; destroy
     * unregisters it.
     */
    public WXShareReceiver receiver;
    /**
     * Passed to every QQ SDK call and to Tencent.onActivityResultData, so it must exist (initSdks)
     * before a QQ share.
     */
    public QqShareListener qqListener;
    /**
     * Null until initSdks runs; shareToWeibo and onActivityResult use it.
     */
    public WbShareHandler weiboHandler;
    /**
     * Pending callbacks, one per platform; a new share to the same platform overwrites any
     * callback still waiting.
     */
    public QqShareCallback qqCallback;
    public WeChatShareCallback wechatCallback;
    public WeiboShareCallback weiboCallback;

    /**
     * Compresses at quality 90 into memory; used for web-page thumbnails.
     */
    public static byte[] toJpegBytes(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
        return outputStream.toByteArray();
    }

    public static byte[] toPngBytes(Bitmap bitmap, int quality) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, quality, outputStream);
        return outputStream.toByteArray();
    }

    /**
     * For example, "img" becomes "img" followed by the current epoch milliseconds; a null prefix
     * yields the digits alone.
     */
    public static String appendTimestamp(String prefix) {
        return (prefix == null) ? String.valueOf(System.currentTimeMillis())
                : prefix + System.currentTimeMillis();
    }

    /**
     * Checked before handing WeChat a FileProvider URI instead of a raw file path.
     */
    public static boolean isNougatOrHigher() {
        return Build.VERSION.SDK_INT >= 24;
    }

    /**
     * Uses the same code grouping as share: 1 and 2 check the QQ package, 3 and 4 WeChat, 5 Weibo,
     * and any other code reports false.
     */
    public static boolean isPlatformInstalled(Activity activity, int platform) {
        switch (platform) {
            case 1:
            case 2:
                return AppUtils.isAppInstalled(activity, "com.tencent.mobileqq");
            case 3:
            case 4:
                return AppUtils.isAppInstalled(activity, "com.tencent.mm");
            case 5:
                return AppUtils.isAppInstalled(activity, "com.sina.weibo");
            default:
                return false;
        }
    }

    // Whether the installed WeChat accepts FileProvider URIs for images
    public static boolean isWxApiSupported(IWXAPI api) {
        return api.getWXAppSupportAPI() >= 654314752;
    }

    /**
     * Dropping the singleton makes the next getInstance build a fresh manager, which needs
     * initSdks again.
     */
    public static void destroy(Activity activity) {
        if (instance != null) {
            instance.unregisterWxReceiver(activity);
            instance = null;
        }
    }

    public static ShareManager getInstance() {
        if (instance == null) {
            synchronized (ShareManager.class) {
                if (instance == null) {
                    instance = new ShareManager();
                }
            }
        }
        return instance;
    }

    /**
     * Picks the first activity that handles plain-text ACTION_SEND whose package equals
     * packageName and whose class name contains className, and targets it explicitly; with no
     * match (for example, the app is absent) it returns silently and reports nothing to any
     * callback.
     */
    public static void shareTextViaActivity(Activity activity, String packageName, String className, String content) {
        boolean success = false;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        List<ResolveInfo> resInfo = activity.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfo) {
            if (resolveInfo.activityInfo.packageName.equals(packageName)
                    && resolveInfo.activityInfo.name.contains(className)) {
                intent.setPackage(resolveInfo.activityInfo.packageName);
                intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                success = true;
                break;
            }
        }
        if (!success) {
            return;
        }
        // The same content goes into both the subject and the body.
        intent.putExtra(Intent.EXTRA_SUBJECT, content);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        activity.startActivity(intent);
    }

    /**
     * Uses the same matching as shareTextViaActivity; the video is exposed through this app's
     * FileProvider authority (its package name plus ".fileprovider"), so videoPath must lie in a
     * directory that provider serves.
     */
    public static void shareVideoViaActivity(Activity activity, String packageName, String className, String videoPath) {
        boolean success = false;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        List<ResolveInfo> resInfo = activity.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfo) {
            if (resolveInfo.activityInfo.packageName.equals(packageName)
                    && resolveInfo.activityInfo.name.contains(className)) {
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity,
                        activity.getPackageName() + ".fileprovider", new File(videoPath)));
                intent.setPackage(resolveInfo.activityInfo.packageName);
                intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                success = true;
                break;
            }
        }
        if (!success) {
            return;
        }
        activity.startActivity(intent);
    }

    /**
     * Each Weibo event fires the pending callback at most once and then clears it, so a repeated
     * or late result is ignored.
     */
    @Override 
    public void onWbShareSuccess() {
        if (weiboCallback != null) {
            weiboCallback.onSuccess();
            weiboCallback = null;
        }
    }

    @Override 
    public void onWbShareCancel() {
        if (weiboCallback != null) {
            weiboCallback.onCancel();
            weiboCallback = null;
        }
    }

    @Override 
    public void onWbShareFail() {
        if (weiboCallback != null) {
            weiboCallback.onFail("分享失败");
            weiboCallback = null;
        }
    }

    /**
     * Result "0" means success and "2" means cancel; any other value, including null from a
     * missing extra, is reported as a failure.
     */
    @Override
    public void onResult(String result) {
        if ("0".equals(result)) {
            if (wechatCallback != null) {
                wechatCallback.onSuccess();
            }
        } else if ("2".equals(result)) {
            if (wechatCallback != null) {
                wechatCallback.onCancel();
            }
        } else {
            if (wechatCallback != null) {
                wechatCallback.onFail("分享失败");
            }
        }
        // Cleared on every path, so each broadcast settles the pending share.
        wechatCallback = null;
    }

    /**
     * Returns null when the file is missing; otherwise it builds a content URI under this app's
     * FileProvider authority, grants packageName read access (flag 1), and returns the URI as a
     * string.
     */
    public String getFileUri(Context context, File file, String packageName) {
        if (file == null || !file.exists()) {
            return null;
        }
        Uri uriForFile = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        context.grantUriPermission(packageName, uriForFile, 1);
        return uriForFile.toString();
    }

    /**
     * The host activity must forward its results here. Request codes 10103 and 10104 go to the QQ
     * SDK with qqListener, and every result, whatever its code, also goes to the Weibo handler,
     * which reports back through the onWbShare methods.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10103 || requestCode == 10104) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }
        if (weiboHandler != null) {
            weiboHandler.doResultIntent(data, this);
        }
    }

    /**
     * Does nothing when initSdks never ran.
     */
    public final void unregisterWxReceiver(Activity activity) {
        if (receiver != null) {
            WXShareReceiver.unregister(activity, receiver);
        }
    }

    /**
     * Reports the pending WeChat share as cancelled and clears it, so a broadcast that arrives
     * later finds no callback and is dropped.
     */
    public void cancelWxCallback() {
        if (wechatCallback != null) {
            wechatCallback.onCancel();
            wechatCallback = null;
        }
    }

    /**
     * Reads the Weibo app key from string resources, and binds the Weibo handler to this activity.
     * Its results then arrive only through onActivityResult.
     */
    public void initSdks(Activity activity) {
        qqListener = new QqShareListener();
        receiver = new WXShareReceiver();
        receiver.setCallback(this);
        WXShareReceiver.register(activity, receiver);
        WbSdk.install(activity, new AuthInfo(activity,
                activity.getResources().getString(Strings.sina_appkey),
                "http://sns.whalecloud.com", ""));
        weiboHandler = new WbShareHandler(activity);
        weiboHandler.registerApp();
    }

    /**
     * Only the callback that matches the chosen platform is kept; the other two are ignored. An
     * unknown platform code does nothing.
     */
    public void share(Activity activity, int platform, int contentType,
                      Map<String, String> params,
                      QqShareCallback qqCallback,
                      WeChatShareCallback wechatCallback,
                      WeiboShareCallback weiboCallback) {
        switch (platform) {
            case 1:
            case 2:
                shareToQq(activity, platform, contentType, params, qqCallback);
                return;
            case 3:
            case 4:
                shareToWeChat(activity, platform, contentType, params, wechatCallback);
                return;
            case 5:
                shareToWeibo(activity, platform, contentType, params, weiboCallback);
                return;
            default:
        }
    }

    /**
     * Creates the Tencent instance on every call from the QQ app id and this app's FileProvider
     * authority. Types 3 and 4 skip the SDK, so the stored qqCallback gets no result from them.
     */
    public final void shareToQq(Activity activity, int platform, int contentType,
                           Map<String, String> params,
                           QqShareCallback qqCallback) {
        boolean isQzone;
        ArrayList<String> arrayList;
        String content = params.get(KEY_CONTENT);
        String appName = params.get(KEY_APP_NAME);
        String title = params.get(KEY_TITLE);
        String text = params.get(KEY_TEXT);
        String description = params.get(KEY_DESCRIPTION);
        String thumbUrl = params.get(KEY_THUMB);
        this.qqCallback = qqCallback;
        Tencent tencent = Tencent.createInstance(activity.getString(Strings.qq_app_id),
                activity, activity.getPackageName() + ".fileprovider");
        Bundle extras = new Bundle();
        switch (contentType) {
            case 4:
                shareTextViaActivity(activity, "com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity", content);
                return;
            case 1:
                extras.putString("targetUrl", content);
                extras.putString("title", title);
                extras.putString("summary", text);
                // The thumbnail is attached only when a file exists at the KEY_THUMB path.
                File file = new File(thumbUrl);
                if (file.exists()) {
                    extras.putString("imageLocalUrl", file.getAbsolutePath());
                }
                // Web pages use req_type 1; platform 2 also sets cflag to 1.
                extras.putInt("req_type", 1);
                isQzone = platform == 2;
                if (isQzone) {
                    extras.putInt("cflag", 1);
                }
                tencent.ᐧ(activity, extras, qqListener);
                return;
            case 2:
                // On platform 1 an image is sent as one local path with req_type 5. On platform 2
                // it is sent as a one-element list with req_type 3, and the title serves as the
                // summary.
                if (platform == 1) {
                    extras.putString("imageLocalUrl", content);
                    extras.putString("appName", appName);
                    extras.putString("title", title);
                    extras.putInt("req_type", 5);
                    tencent.ᐧ(activity, extras, qqListener);
                    return;
                } else {
                    arrayList = new ArrayList<>();
                    arrayList.add(content);
                    extras.putInt("req_type", 3);
                    extras.putString("summary", title);
                    extras.putStringArrayList("imageUrl", arrayList);
                    tencent.י(activity, extras, qqListener);
                    return;
                }
            case 3:
                shareVideoViaActivity(activity, "com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity", content);
                return;
            default:
        }
    }

    /**
     * Needs initSdks to have created weiboHandler. Content types other than 1, 2 and 3 return
     * without sending, which leaves the stored callback pending.
     */
    public final void shareToWeibo(Activity activity, int platform, int contentType,
                              Map<String, String> params,
                              WeiboShareCallback weiboCallback) {
        String content = params.get(KEY_CONTENT);
        String title = params.get(KEY_TITLE);
        String text = params.get(KEY_TEXT);
        String description = params.get(KEY_DESCRIPTION);
        this.weiboCallback = weiboCallback;
        switch (contentType) {
            case 1:
                WeiboMultiMessage msg = new WeiboMultiMessage();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inSampleSize makes the decoder keep every Nth pixel. For example, 4 yields a
                // quarter of the width and height, which shrinks the icon toward the 120 target.
                options.inSampleSize = BitmapUtils.calculateInSampleSize(activity, null, Drawables.share_icon, 120.0f);
                Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), Drawables.share_icon, options);
                BaseMediaObject mediaObject = new WebpageObject();
                mediaObject.actionUrl = content;
                mediaObject.title = title;
                mediaObject.description = description;
                mediaObject.thumbData = toJpegBytes(bitmap);
                TextObject to = new TextObject();
                // The description fills both the post text and the page description.
                to.text = description;
                msg.textObject = to;
                msg.mediaObject = mediaObject;
                weiboHandler.shareMessage(msg, false);
                return;
            case 2:
                WeiboMultiMessage msg1 = new WeiboMultiMessage();
                TextObject to1 = new TextObject();
                to1.text = text;
                to1.title = title;
                to1.description = description;
                msg1.textObject = to1;
                ImageObject image = new ImageObject();
                // The image file is decoded at full size, with default options.
                image.setImageObject(BitmapFactory.decodeFile(content, new BitmapFactory.Options()));
                msg1.imageObject = image;
                weiboHandler.shareMessage(msg1, false);
                return;
            case 3:
                WeiboMultiMessage msg2 = new WeiboMultiMessage();
                TextObject to2 = new TextObject();
                to2.text = text;
                to2.title = title;
                to2.description = description;
                msg2.textObject = to2;
                VideoSourceObject video = new VideoSourceObject();
                video.videoPath = Uri.fromFile(new File(content));
                msg2.videoSourceObject = video;
                weiboHandler.shareMessage(msg2, false);
                return;
            default:
                return;
        }
    }

    /**
     * Builds the WeChat API and registers the app id on every call. After the switch, the platform
     * code chooses the scene: 3 gives 0 and 4 gives 1.
     */
    public final void shareToWeChat(Activity activity, int platform, int contentType,
                               Map<String, String> params,
                               WeChatShareCallback wechatCallback) {
        String content = params.get(KEY_CONTENT);
        String appName = params.get(KEY_APP_NAME);
        String title = params.get(KEY_TITLE);
        String text = params.get(KEY_TEXT);
        String description = params.get(KEY_DESCRIPTION);
        IWXAPI api = WXAPIFactory.createWXAPI(activity, activity.getString(Strings.wx_app_id), true);
        api.registerApp(activity.getString(Strings.wx_app_id));
        this.wechatCallback = wechatCallback;
        SendMessageToWX.Req request = new SendMessageToWX.Req();
        switch (contentType) {
            case 4:
                WXTextObject textObj = new WXTextObject();
                textObj.text = content;
                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = textObj;
                msg.description = content;
                // Each content type uses its own transaction prefix, followed by the timestamp.
                request.transaction = appendTimestamp("text");
                request.message = msg;
                break;
            case 1:
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = content;
                WXMediaMessage textMsg = new WXMediaMessage(webpage);
                textMsg.title = title;
                textMsg.description = text;
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inSampleSize = BitmapUtils.calculateInSampleSize(activity, null, Drawables.share_icon, 120.0f);
                Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), Drawables.share_icon, opt);
                if (bitmap != null) {
                    textMsg.thumbData = toJpegBytes(bitmap);
                }
                request.transaction = appendTimestamp("webpage");
                request.message = textMsg;
                break;
            case 2:
                WXImageObject imgObj = new WXImageObject();
                // On API 24 or later, with a WeChat build above the support threshold, it passes
                // the content-URI string from getFileUri (null if the file is missing); otherwise
                // it passes the raw path.
                imgObj.setImagePath(isNougatOrHigher() && isWxApiSupported(api)
                        ? getFileUri(activity, new File(content), "com.tencent.mm") : content);
                WXMediaMessage imgMsg = new WXMediaMessage();
                imgMsg.mediaObject = imgObj;
                imgMsg.title = title;
                BitmapFactory.Options imgOpt = new BitmapFactory.Options();
                // The thumbnail is decoded from the same file, downsampled toward an 85 target,
                // and encoded as PNG.
                imgOpt.inSampleSize = BitmapUtils.calculateInSampleSize(activity, content, 0, 85.0f);
                Bitmap imgBitmap = BitmapFactory.decodeFile(content, imgOpt);
                imgMsg.thumbData = toPngBytes(imgBitmap, 90);
                request.transaction = appendTimestamp("img");
                request.message = imgMsg;
                break;
            case 3:
                WXVideoObject videoObj = new WXVideoObject();
                videoObj.videoUrl = content;
                WXMediaMessage videoMsg = new WXMediaMessage(videoObj);
                videoMsg.mediaObject = videoObj;
                videoMsg.title = title;
                // The video thumbnail uses the share icon without downsampling.
                Bitmap icon = BitmapFactory.decodeResource(activity.getResources(), Drawables.share_icon);
                if (icon != null) {
                    videoMsg.thumbData = toPngBytes(icon, 90);
                }
                request.transaction = appendTimestamp("video");
                request.message = videoMsg;
                // The platform check below overrides this when the platform is 3 or 4.
                request.scene = 0;
                break;
        }
        if (platform == 3) {
            request.scene = 0;
        } else if (platform == 4) {
            request.scene = 1;
        }
        api.sendReq(request);
    }

    /**
     * Each method is invoked at most once per QQ share, by QqShareListener.
     */
    public interface QqShareCallback {
        void onSuccess();

        void onCancel();

        void onFail(String message);
    }

    public interface WeChatShareCallback {
        void onSuccess();

        void onCancel();

        void onFail(String message);
    }

    public interface WeiboShareCallback {
        void onSuccess();

        void onCancel();

        void onFail(String message);
    }

    /**
     * Reads and clears the outer manager's qqCallback, so each SDK event reaches at most one
     * pending share. A warning is reported as a failure with a fixed message.
     */
    public class QqShareListener implements IUiListener {
        public QqShareListener() {
        }

        @Override
        public void onComplete(Object response) {
            if (qqCallback != null) {
                qqCallback.onSuccess();
                qqCallback = null;
            }
        }

        @Override
        public void onError(UiError error) {
            if (qqCallback != null) {
                qqCallback.onFail(error.ʼ);
                qqCallback = null;
            }
        }

        @Override
        public void onCancel() {
            if (qqCallback != null) {
                qqCallback.onCancel();
                qqCallback = null;
            }
        }

        @Override
        public void onWarning(int type) {
            if (qqCallback != null) {
                qqCallback.onFail("分享失败，未适配权限！");
                qqCallback = null;
            }
        }
    }
}
