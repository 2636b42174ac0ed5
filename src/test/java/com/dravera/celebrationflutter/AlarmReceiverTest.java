/*
 * Runs AlarmReceiver.onReceive under Robolectric against a fake asset store and checks which
 * notifications it posts. Test JSON is built by entries, using dates from atHourInDays. It is
 * served by a mocked AssetManager at the key that FlutterMain.getLookupKeyForAsset gives, and
 * receive hands that manager to the receiver through a ContextWrapper. The posted notifications
 * are then read back from Robolectric's shadow NotificationManager. A last test parses the asset
 * the app really ships, using the same key.
 */
package com.dravera.celebrationflutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;

import com.google.gson.Gson;

import io.flutter.view.FlutterMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    private static final String ASSET = "assets/json/data.json";

    /**
     * Gives the start of the given hour, local time, on today's date moved by days, and is shared
     * with CelebrationEntityTest; for example, (3, 12) gives noon three days ahead.
     */
    static long atHourInDays(int days, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, days);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** Even days fall at noon and repeat; odd days fall at midnight, the first instant of their day. */
    private static String entries(int... days) {
        StringJoiner json = new StringJoiner(",", "{\"data\":[", "]}");
        for (int day : days) {
            // Java's remainder keeps the sign, so day -1 gives -1 % 2 == -1 and counts as odd; day
            // 3, for example, becomes title T3, description D3, date [midnight three days ahead],
            // repetitive false.
            json.add(String.format(Locale.ROOT, "{\"title\":\"T%d\",\"description\":\"D%d\",\"date\":[%d],\"repetitive\":%b}",
                    day, day, atHourInDays(day, day % 2 == 0 ? 12 : 0), day % 2 == 0));
        }
        return json.toString();
    }

    private static List<Notification> receive(AssetManager assets) {
        // Only getAssets is overridden, so system services still come from the application, and
        // the notifications land in the shared shadow manager read below.
        Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
        // The broadcast sent here carries no action or extras.
        new AlarmReceiver().onReceive(context, new Intent());
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static List<Notification> receive(String json) throws Exception {
        AssetManager assets = mock(AssetManager.class);
        when(assets.open(FlutterMain.getLookupKeyForAsset(ASSET)))
                .thenAnswer(invocation -> new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
        return receive(assets);
    }

    @Test
    public void alarmPostsTodayAndThreeAndSevenDaysAheadAndATapOpensTheApp() throws Exception {
        // Of these, only day 0 (repeating, noon today) and days 3 and 7 (one-off, midnight) are
        // expected to notify; days -1, 1, 4, 5 and 8 post nothing.
        List<Notification> posted = receive(entries(-1, 0, 1, 3, 4, 5, 7, 8));

        assertEquals(3, posted.size());
        Map<String, String> texts = new HashMap<>();
        for (Notification notification : posted) {
            // Every notification is expected on this one channel.
            assertEquals("notifications:795", notification.getChannelId());
            CharSequence text = notification.extras.getCharSequence(Notification.EXTRA_TEXT);
            texts.put(notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString(), text.toString());
            StyleSpan[] bold = ((Spanned) text).getSpans(0, text.length(), StyleSpan.class);
            assertEquals(Typeface.BOLD, bold[0].getStyle());
            // The bold span runs from the start of the text up to the ". " separator, so only the
            // date part is bold.
            assertEquals(text.toString().indexOf(". "), ((Spanned) text).getSpanEnd(bold[0]));
        }
        // Today's entry is titled Reminder and puts the entry's own title in the text, while the
        // 3- and 7-day entries keep their titles and show the description.
        assertEquals(humanDate(0) + ". T0", texts.get("Reminder"));
        assertEquals(humanDate(3) + ". D3", texts.get("T3"));
        assertEquals(humanDate(7) + ". D7", texts.get("T7"));

        // The first posted notification is the one that gets tapped, and it must cancel itself on
        // tap.
        Notification reminder = posted.get(0);
        assertTrue((reminder.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        reminder.contentIntent.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // The tap must start MainActivity in a new task that replaces any existing task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                opened.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    @Test
    public void missingAssetPostsNothing() throws Exception {
        AssetManager missing = mock(AssetManager.class);
        when(missing.open(FlutterMain.getLookupKeyForAsset(ASSET))).thenThrow(new FileNotFoundException(ASSET));
        // onReceive must return without an exception and post nothing when the open call fails.
        assertTrue(receive(missing).isEmpty());
    }

    @Test
    public void shippedAssetOpensAtTheLookupKeyAndParses() throws Exception {
        // These are the real packaged assets, read at the stub's key
        // flutter_assets/assets/json/data.json.
        AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
        CelebrationEntity.CelebrationContainer container = new Gson().fromJson(
                new InputStreamReader(assets.open(FlutterMain.getLookupKeyForAsset(ASSET))),
                CelebrationEntity.CelebrationContainer.class);
        assertFalse(container.getData().isEmpty());
        for (CelebrationEntity entity : container.getData()) {
            assertNotNull(entity.getTitle());
            assertNotNull(entity.getDescription());
            assertNotNull(entity.getHumanDate());
        }
    }

    private static String humanDate(int days) {
        // Only the day and month name are printed, in the default locale, so the hour chosen does
        // not change the text.
        return new SimpleDateFormat("d MMMM", Locale.getDefault()).format(new Date(atHourInDays(days, 12)));
    }
}
