/*
 * Feeds the messaging service three messages and checks what each does. Text messages post a
 * notification that opens the splash, and a repeat replaces it rather than adding one. A data
 * message with a sync key enqueues MyWorker and runs it to success. A second test opens the splash
 * as a notification tap would and checks that it forwards the url.
 */
package com.selmetec.name.ringtone.maker.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.firebase.messaging.RemoteMessage;
import com.selmetec.name.ringtone.maker.views.ActivitySplash;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @Test
    public void notificationPartPostsAndDataPartRunsWorker() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AdsManager.MyFirebaseMessagingService service =
                Robolectric.setupService(AdsManager.MyFirebaseMessagingService.class);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        service.onMessageReceived(new RemoteMessage(Collections.emptyMap(), "New ringtones"));
        // The first notification sits under id 0.
        Notification first = shadowOf(manager).getNotification(0);
        assertEquals("New ringtones", first.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(AdsManager.notificationChannelId, first.getChannelId());
        Intent tap = shadowOf(first.contentIntent).getSavedIntent();
        assertEquals(ActivitySplash.class.getName(), tap.getComponent().getClassName());

        service.onMessageReceived(new RemoteMessage(Collections.emptyMap(), "More ringtones"));
        // Still one notification after the second message: the service posts under the same id, so
        // the newer text replaces the old one.
        assertEquals(1, shadowOf(manager).size());
        assertEquals("More ringtones", shadowOf(manager).getNotification(0).extras.getString(Notification.EXTRA_TEXT));

        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("sync", "1"), null));
        // WorkManager tags each request with its worker's class name, so this finds the work the
        // data message enqueued.
        List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosByTag(AdsManager.MyWorker.class.getName()).get();
        assertEquals(1, infos.size());
        // Polls at most 100 times at 50 ms, about five seconds, idling the main looper each round
        // so callbacks from the worker's thread are delivered. The assertion after it fails if the
        // work never finishes.
        for (int i = 0; i < 100 && !infos.get(0).getState().isFinished(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            infos = WorkManager.getInstance(app).getWorkInfosByTag(AdsManager.MyWorker.class.getName()).get();
        }
        assertEquals(WorkInfo.State.SUCCEEDED, infos.get(0).getState());
    }

    @Test
    public void splashFromNotificationOpensUrl() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivitySplash.class)
                .putExtra("google.message_id", "1").putExtra("url", "https://example.com/new");
        // Only create() runs, so the url activity is started and finishing is requested during
        // onCreate itself.
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class, intent).create().get();
        assertEquals(Uri.parse("https://example.com/new"), shadowOf(splash).getNextStartedActivity().getData());
        assertTrue(splash.isFinishing());
    }
}
