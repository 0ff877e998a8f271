/*
 * Robolectric tests of NotificationService started the way the app starts it. The map activity is
 * paused and stopped, which requests the service, and the test builds that service from the
 * recorded intent. setUp makes AsyncTasks run inline and shadows the notification manager so
 * posted notifications can be read. Sightings are served through SearchTest.serve.
 */
package work.shion.pokeseek.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.List;

import work.shion.pokeseek.task.NotificationService;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    private ActivityController<MainActivity> main;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        // Replaces the AsyncTask executor with a direct call, so GetPokemons' background work runs
        // on the thread that calls execute.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        notifications = shadowOf((NotificationManager) main.get().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Leaves the map, which saves its position and starts the service, and runs that service. */
    private ServiceController<NotificationService> leaveMap(boolean enable) {
        // commit writes synchronously before the service reads it. Setting "1" to false leaves
        // species 1 out, while "25" stays true from first-launch seeding.
        main.get().getSharedPreferences(NotificationSetting.MODE, Context.MODE_PRIVATE).edit()
                .putBoolean("enable", enable).putBoolean("1", false).commit();
        main.pause().stop();
        // The start is only recorded, so the service is built here from that intent and created by
        // hand.
        Intent intent = shadowOf(main.get().getApplication()).getNextStartedService();
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class, intent).create();
        // Idling runs the check that onCreate posted, so the first search and its notifications
        // finish before leaveMap returns.
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    @Test
    public void notifiesCheckedSpeciesNearTheMapOncePerEidUntilDestroyed() throws Exception {
        // Two sightings near the default map position: species 25 is checked for notification,
        // species 1 is not.
        SearchTest.serve("25 35.6700 139.6990 600", "1 35.6690 139.6980 600");
        ServiceController<NotificationService> service = leaveMap(true);
        List<Notification> posted = notifications.getAllNotifications();
        // One notification, for species 25; species 1 was unchecked in leaveMap.
        assertEquals(1, posted.size());
        assertEquals("Pikachu", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertTrue(posted.get(0).extras.getString(Notification.EXTRA_TEXT).matches("Leaves at \\d\\d:\\d\\d:\\d\\d"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // A minute later the search finds the same eid again. It is already in notified, so the
        // first notification is still the one held.
        assertSame(posted.get(0), notifications.getAllNotifications().get(0));

        service.destroy();
        // A new sighting appears, but with the service destroyed no search runs in the next two
        // minutes, so the count stays 1.
        SearchTest.serve("25 35.6700 139.6990 600", "133 35.6700 139.6990 600");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(1, notifications.size());
    }

    @Test
    public void postsNothingWhenDisabled() throws Exception {
        SearchTest.serve("25 35.6700 139.6990 600");
        leaveMap(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // With "enable" false, search returns before any request, so nothing is posted even after
        // a minute.
        assertEquals(0, notifications.size());
    }
}
