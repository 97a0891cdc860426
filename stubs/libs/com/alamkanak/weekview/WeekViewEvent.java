// Stand-in for the Android-Week-View fork API (com.alamkanak.weekview, WeekViewDisplayable generation), which no Maven registry here serves; android-week-view 1.2.6 on Central has an older API.
package com.alamkanak.weekview;

import java.util.Calendar;

/** One block on the calendar: its time span, title, look and the data it stands for. */
public class WeekViewEvent<T> {
    private long id;
    private CharSequence title;
    private int titleResource;
    private Calendar startTime;
    private Calendar endTime;
    private Style style = new Style();
    private T data;

    public long getId() {
        return id;
    }

    public Calendar getStartTime() {
        return startTime;
    }

    public Calendar getEndTime() {
        return endTime;
    }

    public CharSequence getTitle() {
        return title;
    }

    /** The title's string resource, 0 when the title is given as text. */
    public int getTitleResource() {
        return titleResource;
    }

    public Style getStyle() {
        return style;
    }

    public T getData() {
        return data;
    }

    public static class Style {
        private int backgroundColorResource;
        private int borderColorResource;

        public int getBackgroundColorResource() {
            return backgroundColorResource;
        }

        public int getBorderColorResource() {
            return borderColorResource;
        }

        public static class Builder {
            private final Style style = new Style();

            public Builder setBackgroundColorResource(int resId) {
                style.backgroundColorResource = resId;
                return this;
            }

            public Builder setBorderColorResource(int resId) {
                style.borderColorResource = resId;
                return this;
            }

            public Style build() {
                return style;
            }
        }
    }

    public static class Builder<T> {
        private final WeekViewEvent<T> event = new WeekViewEvent<>();

        public Builder(T data) {
            event.data = data;
        }

        public Builder<T> setId(long id) {
            event.id = id;
            return this;
        }

        public Builder<T> setTitle(CharSequence title) {
            event.title = title;
            return this;
        }

        public Builder<T> setTitle(int resId) {
            event.titleResource = resId;
            return this;
        }

        public Builder<T> setStartTime(Calendar startTime) {
            event.startTime = startTime;
            return this;
        }

        public Builder<T> setEndTime(Calendar endTime) {
            event.endTime = endTime;
            return this;
        }

        public Builder<T> setStyle(Style style) {
            event.style = style;
            return this;
        }

        public WeekViewEvent<T> build() {
            return event;
        }
    }
}
