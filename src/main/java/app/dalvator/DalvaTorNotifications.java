package app.dalvator;

import androidx.core.app.NotificationCompat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import kotlin.Unit;

import kotlin.jvm.internal.Intrinsics;

/**
 * Both notifications share the overlay channel.
 */
public final class DalvaTorNotifications {
    public static final DalvaTorNotifications INSTANCE = new DalvaTorNotifications();

    private DalvaTorNotifications() {
    }

    private final int immutableFlags() {
        return 201326592;
    }

    /**
     * The content tap and the action button fire the same PendingIntent.
     */
    public final Notification buildOverlayNotification(Context context, boolean isRecording) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("dinoxapp:///note/create?source=floating-note"));
        intent.addFlags(805306368);
        Unit unit = Unit.INSTANCE;
        // Request code 1 keeps this PendingIntent apart from the link prompt's, which uses 2.
        PendingIntent pendingIntentActivity = PendingIntent.getActivity(context, 1, intent, immutableFlags());
        Notification notificationBuild = new NotificationCompat.Builder(context, "dinox_floating_note_overlay").setSmallIcon(android.R.drawable.ic_menu_edit).setContentTitle(isRecording ? "Dinox 正在录音" : "Dinox 悬浮速记已开启").setContentText(isRecording ? "停止后会在后台自动转录并保存" : "点击悬浮入口即可快速记录笔记").setOngoing(true).setCategory("service").setContentIntent(pendingIntentActivity).addAction(0, "打开", pendingIntentActivity).build();
        Intrinsics.checkNotNullExpressionValue(notificationBuild, "build(...)");
        return notificationBuild;
    }

    public final void ensureOverlayChannel(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Notification channels exist only from API 26, so older versions skip this.
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (manager != null) {
            NotificationChannel channel = new NotificationChannel("dinox_floating_note_overlay", "Dinox 悬浮速记", 2);
            channel.setDescription("保持悬浮速记球在桌面可用");
            // Safe to repeat. Creating a channel with an existing id does not duplicate it.
            manager.createNotificationChannel(channel);
        }
    }

    // Foreground service type flags for the overlay service.
    public final int apiFlags(boolean isRecording) {
        // Below API 29 no type is passed. For example, recording on API 34 gives 128 | 1073741824
        // = 1073741952, while not recording on API 29 to 33 gives 0.
        if (Build.VERSION.SDK_INT < 29) {
            return 0;
        }
        int flags = 0;
        if (isRecording) {
            flags = 0 | 128;
        }
        if (Build.VERSION.SDK_INT >= 34) {
            flags |= 1073741824;
        }
        return flags;
    }

    public final void showLinkCapturePrompt(Context context, String url) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(url, "url");
        // The channel must exist before notify() on API 26 and up.
        ensureOverlayChannel(context);
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (manager == null) {
            return;
        }
        // Encoding keeps characters such as & or ? inside the url parameter.
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("dinoxapp:///crawl?url=" + Uri.encode(url)));
        intent.addFlags(805306368);
        Unit unit = Unit.INSTANCE;
        PendingIntent activity = PendingIntent.getActivity(context, 2, intent, immutableFlags());
        Notification notification = new NotificationCompat.Builder(context, "dinox_floating_note_overlay").setSmallIcon(android.R.drawable.ic_menu_share).setContentTitle("Dinox 需要你确认剪藏").setContentText("该链接无法在后台完成剪藏，点击继续。").setAutoCancel(true).setCategory("recommendation").setContentIntent(activity).addAction(0, "继续剪藏", activity).build();
        Intrinsics.checkNotNullExpressionValue(notification, "build(...)");
        // A fixed id makes each new prompt replace the previous one.
        manager.notify(20175, notification);
    }
}
