/*
 * Builds the ongoing notification for the floating-note overlay service and creates its
 * low-importance channel on Android 8 and later. It also picks the foreground service type flags
 * and posts a one-off prompt to finish a link capture in the app. Both notifications use the same
 * channel id. Both open the app through deep-link view intents wrapped in immutable
 * PendingIntents, and their distinct request codes 1 and 2 keep one from replacing the other.
 * showLinkCapturePrompt creates the channel itself; buildOverlayNotification does not, so the
 * channel should be created before its result is posted.
 */
package app.dalvator;

import androidx.core.app.NotificationCompat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Build;

import kotlin.jvm.internal.Intrinsics;

public final class DalvaTorNotifications {
    public static final DalvaTorNotifications INSTANCE = new DalvaTorNotifications();

    private DalvaTorNotifications() {
    }

    /**
     * UPDATE_CURRENT refreshes an existing PendingIntent with the same request code. IMMUTABLE
     * satisfies the mutability flag that Android 12 requires.
     */
    private final int immutableFlags() {
        return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
    }

    public final Notification buildOverlayNotification(Context context, boolean isRecording) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Deep link into the note-creation screen, tagged with the floating-note source.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dinoxapp:///note/create?source=floating-note"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent openAppIntent = PendingIntent.getActivity(context, 1, intent, immutableFlags());
        // Title and text switch on isRecording. Ongoing keeps the user from swiping it away while
        // the service runs, and the tap and the action both use the same intent.
        Notification overlayNotification = new NotificationCompat.Builder(context, "dinox_floating_note_overlay").setSmallIcon(android.R.drawable.ic_menu_edit).setContentTitle(isRecording ? "Dinox 正在录音" : "Dinox 悬浮速记已开启").setContentText(isRecording ? "停止后会在后台自动转录并保存" : "点击悬浮入口即可快速记录笔记").setOngoing(true).setCategory(NotificationCompat.CATEGORY_SERVICE).setContentIntent(openAppIntent).addAction(0, "打开", openAppIntent).build();
        Intrinsics.checkNotNullExpressionValue(overlayNotification, "build(...)");
        return overlayNotification;
    }

    public final void ensureOverlayChannel(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Notification channels only exist from API 26; on older systems this does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (manager != null) {
            NotificationChannel channel = new NotificationChannel("dinox_floating_note_overlay", "Dinox 悬浮速记", NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("保持悬浮速记球在桌面可用");
            // Creating a channel that already exists is allowed and keeps the user's own
            // importance setting.
            manager.createNotificationChannel(channel);
        }
    }

    // Foreground service type flags for the overlay service.
    public final int foregroundServiceTypes(boolean isRecording) {
        // Service types are only passed from API 29. For example, recording on API 34 gives
        // MICROPHONE | SPECIAL_USE, while not recording on API 30 gives 0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return 0;
        }
        int flags = 0;
        if (isRecording) {
            flags = ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            flags |= ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE;
        }
        return flags;
    }

    public final void showLinkCapturePrompt(Context context, String url) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(url, "url");
        ensureOverlayChannel(context);
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (manager == null) {
            return;
        }
        // The URL is encoded as one query value, so characters such as "&" or "?" in it cannot
        // split the deep link.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dinoxapp:///crawl?url=" + Uri.encode(url)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent continueIntent = PendingIntent.getActivity(context, 2, intent, immutableFlags());
        Notification notification = new NotificationCompat.Builder(context, "dinox_floating_note_overlay").setSmallIcon(android.R.drawable.ic_menu_share).setContentTitle("Dinox 需要你确认剪藏").setContentText("该链接无法在后台完成剪藏，点击继续。").setAutoCancel(true).setCategory(NotificationCompat.CATEGORY_RECOMMENDATION).setContentIntent(continueIntent).addAction(0, "继续剪藏", continueIntent).build();
        Intrinsics.checkNotNullExpressionValue(notification, "build(...)");
        // The fixed id makes each new prompt replace the previous one; auto-cancel removes it once
        // tapped.
        manager.notify(20175, notification);
    }
}
