/*
 * A plain mutable holder of watch-related settings, with public fields and no behavior. Every
 * field uses a boxed or reference type, so an unset value stays null rather than defaulting to 0
 * or false. Four nested types group related values. Alarm, Reminder and Schedule share one shape:
 * enabled, a start and end date, and a repeat count. Counter holds bounds, and Flags holds five
 * booleans.
 */
package com.valbelia.bluetooth;

import java.util.Date;

public class WatchSettings {

    public String token;

    /**
     * Null when unset; unboxing it into an int without a check throws NullPointerException.
     */
    public Integer index;

    public Alarm alarmInfo;

    public String address;

    public String path;

    public String code;

    /**
     * Nothing here requires startDate to be before endDate, or repeatCount to be non-negative.
     */
    public static class Alarm {
        public Boolean enabled;

        public Date startDate;

        public Date endDate;

        public Integer repeatCount;
    }

    public String tag;

    /**
     * Stored as a boxed Long, like startTime, with no ordering enforced between the two.
     */
    public Long endTime;

    public String checksum;

    public String name;

    public String value;

    public String summary;

    public String hint;

    public String theme;

    public String nickname;

    public Counter counterInfo;

    public Integer total;

    /**
     * No range is enforced, so any float, including NaN, can be stored.
     */
    public Float brightness;

    /**
     * minValue and maxValue are not checked against each other, so min may exceed max.
     */
    public static class Counter {
        public Boolean enabled;

        public Integer minValue;

        public Integer maxValue;
    }

    public String target;

    /**
     * Stored without range checks; latitude is held separately further down.
     */
    public Double longitude;

    public String platform;

    public Reminder reminder;

    public static class Reminder {
        public Boolean enabled;

        public Date startDate;

        public Date endDate;

        public Integer repeatCount;
    }

    public String region;

    public Integer priority;

    public Integer sequence;

    public Integer rank;

    public String group;

    public String status;

    public Boolean active;

    public Boolean enabled;

    public Integer step;

    public String suffix;

    public Integer retries;

    public String caption;

    public String description;

    public String detail;

    public Integer score;

    public Integer timeout;

    public Integer frame;

    public Integer slot;

    public Integer flagBits;

    public Integer height;

    public String hardware;

    public Integer size;

    public String prefix;

    public String firmware;

    public String kind;

    public String locale;

    public String comment;

    public Integer width;

    public String owner;

    public String source;

    public Integer count;

    public String title;

    public String vendor;

    public String route;

    public Integer level;

    public String uuid;

    public Integer revision;

    public Long startTime;

    public String serial;

    public String mode;

    public String url;

    public String alias;

    public Double latitude;

    public Flags flagsInfo;

    /**
     * Each of these flags is nullable, so a reader must treat null separately from false.
     */
    public static class Flags {
        public Boolean isLocked;

        public Boolean isHidden;

        public Boolean isDefault;

        public Boolean isPinned;

        public Boolean isShared;
    }

    public Boolean visible;

    /**
     * java.util.Date is mutable and is held by reference, so changing the assigned object also
     * changes this field's value.
     */
    public Date createdAt;

    public String note;

    public String model;

    public Schedule scheduleInfo;

    /**
     * Same shape as Alarm and Reminder, but a separate type, so values are not interchangeable
     * without copying each field.
     */
    public static class Schedule {
        public Boolean enabled;

        public Date startDate;

        public Date endDate;

        public Integer repeatCount;
    }

    public Double weight;

    public String extra;

    public Integer version;

}
