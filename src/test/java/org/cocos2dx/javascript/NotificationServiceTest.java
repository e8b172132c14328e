/*
 * Robolectric tests of the reminder service check that scheduling starts it with body and seconds
 * extras, that it posts one notification after the delay, that a new start replaces a pending one
 * and that destroying it drops the pending one. Time moves only when advance idles the main
 * looper, so each check sits at an exact millisecond.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.taurusgame.slots.quest.casino.free.R;

import org.cocos2dx.javascript.service.NotificationService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    /**
     * Returns every notification posted so far through the application's NotificationManager.
     */
    private static List<Notification> posted() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    private static void advance(long millis) {
        // Moves the main looper's clock forward and runs each task due by then, so a post delayed
        // by the service fires only once enough time has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static Intent reminder(String body) {
        // seconds is a long extra, as scheduleNotification puts it.
        return new Intent().putExtra("body", body).putExtra("seconds", 2L);
    }

    @Test
    public void scheduledReminderIsPostedOnceAfterItsDelayAndOpensTheGame() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        AppActivity.scheduleNotification("Come back and spin", 2);
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        assertEquals("Come back and spin", started.getStringExtra("body"));
        assertEquals(2L, started.getLongExtra("seconds", 0));

        // startCommand(0, 1) passes flags 0 and start id 1 with the intent the activity started.
        Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
        advance(1999);
        assertTrue(posted().isEmpty());
        // 2 seconds is 2000 ms: at 1999 ms nothing is posted, and the next millisecond reaches the
        // deadline.
        advance(1);
        assertEquals(1, posted().size());
        Notification notification = posted().get(0);
        assertEquals("Slots", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Come back and spin", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.mipmap.ic_launcher, notification.getSmallIcon().getResId());
        assertEquals(AppActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Cancelling is checked only as a stop request to the service.
        AppActivity.cancelNotification();
        assertEquals(NotificationService.class.getName(),
                shadowOf(activity).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void newStartReplacesPendingReminder() {
        ServiceController<NotificationService> service =
                Robolectric.buildService(NotificationService.class, reminder("first")).create().startCommand(0, 1);
        advance(1000);
        // The first reminder was due at 2000 ms and the second, started at 1000 ms, is due at 3000
        // ms.
        service.withIntent(reminder("second")).startCommand(0, 2);
        advance(1500);
        // At 2500 ms nothing is posted, so the first reminder's 2000 ms post was dropped.
        assertTrue(posted().isEmpty());
        advance(500);
        assertEquals(1, posted().size());
        assertEquals("second", posted().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void stoppedServicePostsNothing() {
        Robolectric.buildService(NotificationService.class, reminder("gone")).create().startCommand(0, 1).destroy();
        // Destroyed at 0 ms, the service still posts nothing by 3000 ms, past the 2000 ms delay.
        advance(3000);
        assertTrue(posted().isEmpty());
    }
}
