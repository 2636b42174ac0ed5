/*
 * A Gson-mapped celebration record read from JSON: a title, a description, a list of
 * epoch-millisecond dates and a repetitive flag. getDate resolves the next occurrence measured
 * from the current time one day ago. getHumanDate formats that occurrence as the day and full
 * month name in the default locale. CelebrationContainer matches the top-level object whose "data"
 * array holds the entities.
 */
package com.dravera.celebrationflutter;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CelebrationEntity {
    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    @SerializedName("date")
    private List<Long> date;

    @SerializedName("repetitive")
    private boolean repetitive;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The cutoff is now minus one day, so a date within the last 24 hours still counts as
     * upcoming.
     */
    public long getDate() {
        Calendar curr = Calendar.getInstance();
        curr.add(Calendar.DAY_OF_YEAR, -1);
        long result;
        if (!repetitive) {
            // First date after yesterday, otherwise the last one
            result = date.get(date.size() - 1);
            for (Long aLong : date) {
                if (aLong > curr.getTimeInMillis()) {
                    result = aLong;
                    break;
                }
            }
        } else {
            // Same day this year, or next year if already passed
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            calendar.setTimeInMillis(date.get(0));
            calendar.set(Calendar.YEAR, year);
            if (calendar.getTimeInMillis() > curr.getTimeInMillis()) {
                result = calendar.getTimeInMillis();
            } else {
                calendar.set(Calendar.YEAR, year + 1);
                result = calendar.getTimeInMillis();
            }
        }
        return result;
    }

    public String getHumanDate() {
        return formatDate(new Date(getDate()));
    }

    private String formatDate(Date date) {
        return new SimpleDateFormat("d MMMM", Locale.getDefault()).format(date);
    }

    /**
     * Instances are created only by Gson from the top-level JSON object.
     */
    class CelebrationContainer {
        @SerializedName("data")
        private List<CelebrationEntity> data;

        public List<CelebrationEntity> getData() {
            return data;
        }
    }
}
