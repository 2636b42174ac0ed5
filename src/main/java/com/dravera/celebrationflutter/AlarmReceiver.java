/*
 * On each alarm broadcast, posts a notification for every celebration whose next date falls on the
 * calendar day 3 days ahead, 7 days ahead or today. onReceive runs setNotifications once per day
 * offset. Each run reloads the bundled JSON and keeps the entities whose getDate lies inside that
 * day's window from getStartPart and getEndPart. prepareNotification picks the wording by offset,
 * and createNotification posts a notification that opens MainActivity, with its id taken from the
 * celebration date.
 */
package com.dravera.celebrationflutter;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import com.google.gson.Gson;

import io.flutter.view.FlutterMain;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Each constant is a day offset from today and is used twice: as the window passed to
     * getStartPart and getEndPart, and as the label prepareNotification checks to choose the
     * wording.
     */
    private final static int ZERO_NOTIFICATION = 0;
    private final static int FIRST_NOTIFICATION = 3;
    private final static int SECOND_NOTIFICATION = 7;
    private final static String CHANNEL_ID = "notifications:795";

    /**
     * This single span instance is attached to every SpannableString that createSpannableString
     * builds.
     */
    private final StyleSpan mBoldSpan = new StyleSpan(Typeface.BOLD);

    @Override
    public void onReceive(Context context, Intent intent) {
        // The call order sets the posting order: 3 days ahead, then 7 days ahead, then today.
        setNotifications(context, FIRST_NOTIFICATION);
        setNotifications(context, SECOND_NOTIFICATION);
        setNotifications(context, ZERO_NOTIFICATION);
    }


    private void setNotifications(Context context, int notificationLabel) {
        // The asset is read and parsed again on every call, so three times per broadcast.
        List<CelebrationEntity> celebrationEntities = loadCelebrations(context);
        for (CelebrationEntity entity : celebrationEntities) {
            // The lower bound is inclusive, the upper exclusive; both are recomputed for every entity.
            if (getStartPart(notificationLabel) <= entity.getDate() && entity.getDate() < getEndPart(notificationLabel)) {
                prepareNotification(context, entity, notificationLabel);
            }
        }
    }

    private void prepareNotification(Context context, CelebrationEntity entity, int notificationLabel) {
        String humanDate = entity.getHumanDate();
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        SpannableString contentText;
        String contentTitle;
        // For offsets 3 and 7, the heading is the celebration title and the text is the date plus
        // the description. For offset 0, the heading is a fixed reminder string and the text is
        // the date plus the title.
        if (notificationLabel == FIRST_NOTIFICATION || notificationLabel == SECOND_NOTIFICATION) {
            contentText = createSpannableString(humanDate, entity.getDescription());
            contentTitle = entity.getTitle();
        } else {
            contentText = createSpannableString(humanDate, entity.getTitle());
            contentTitle = context.getString(R.string.alarm_receiver_remind);
        }
        // The epoch milliseconds are converted to seconds and narrowed to int. The result is both
        // the PendingIntent request code and the notification id, so celebrations with an
        // identical date share one id.
        int requestCode = (int) (entity.getDate() / 1000);
        createNotification(context, notificationIntent, contentTitle, contentText, requestCode);
    }

    private void createNotification(Context context, Intent notificationIntent, CharSequence contentTitle, CharSequence contentText, int requestCode) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // With flags 0, an existing PendingIntent with the same request code and an equal
            // intent is reused rather than recreated.
            PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, notificationIntent, 0);
            Notification.Builder notifyBuilder;
            // Notification channels exist only from API 26 (O) on. Registering a channel whose id
            // already exists creates no duplicate, so this can run for every notification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.channel_name),
                        NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setDescription(context.getString(R.string.channel_description));
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.enableVibration(false);

                notificationManager.createNotificationChannel(notificationChannel);
                notifyBuilder = new Notification.Builder(context, CHANNEL_ID);
            } else {
                notifyBuilder = new Notification.Builder(context);
            }
            Notification notification = notifyBuilder
                    .setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setSmallIcon(R.drawable.image_notification)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.image_notification))
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .build();
            // These bits are OR-ed onto the built notification. From API 26 on, the channel's
            // settings govern sound and vibration instead.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            notificationManager.notify(requestCode, notification);
        }
    }

    /**
     * Produces "date. text" with only the date in bold. For example, date "14 February" and text
     * "X" give "14 February. X", with bold on characters 0 to 11. A null date is formatted as
     * "null" and is not bolded.
     */
    private SpannableString createSpannableString(String date, String text) {
        SpannableString spannableString = new SpannableString(String.format("%s. %s", date, text));
        if (date != null && date.length() > 0) {
            spannableString.setSpan(mBoldSpan, 0, date.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }


    /**
     * The JSON ships as a Flutter asset, so its path has to go through the Flutter lookup key. On
     * IOException the list stays empty and nothing is posted. The stream is closed either way.
     */
    private List<CelebrationEntity> loadCelebrations(Context context) {
        List<CelebrationEntity> celebrationEntities = new ArrayList<>();
        AssetManager assetManager = context.getAssets();
        String key = FlutterMain.getLookupKeyForAsset("assets/json/data.json");
        try (InputStream inputStream = assetManager.open(key);
             Reader reader = new InputStreamReader(inputStream)) {
            Gson gson = new Gson();
            CelebrationEntity.CelebrationContainer celebrationContainer = gson.fromJson(reader, CelebrationEntity.CelebrationContainer.class);
            celebrationEntities = celebrationContainer.getData();
        } catch (IOException e) {
        }
        return celebrationEntities;
    }

    /**
     * Midnight, 00:00:00.000, of the day `day` days from now.
     */
    private long getStartPart(int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Adding to DAY_OF_YEAR rolls across month and year boundaries, so offset 7 from 28
        // December lands on 4 January of the next year.
        calendar.add(Calendar.DAY_OF_YEAR, day);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Returns the end of the same day at 23:59:59. The milliseconds keep the current value, so the
     * end falls somewhere inside that last second.
     */
    private long getEndPart(int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.DAY_OF_YEAR, day);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        return calendar.getTimeInMillis();
    }
}
