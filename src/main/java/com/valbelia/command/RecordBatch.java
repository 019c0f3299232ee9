/*
 * Holds a batch of activity records, each built from raw packets plus many optional values.
 * ActivityRecord collects packets through addPacket and takes its type, subtype and length from
 * the header of the first packet. The remaining public fields and the small sample classes are
 * plain nullable holders with no logic here. The nested classes are inner rather than static, so a
 * record needs an enclosing RecordBatch and each sample needs an enclosing ActivityRecord.
 */
package com.valbelia.command;

import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecordBatch {

    /**
     * Created with batch.new ActivityRecord(...); the no-argument form leaves index 0 and
     * timestamp null until they are assigned.
     */
    public class ActivityRecord {
        public int index;
        @NonNull
        public Date timestamp;

        private int type;
        private int subtype;
        private int length;
        /**
         * Raw packets kept in arrival order; header fields are read from the first packet only.
         */
        private List<byte[]> packets = new ArrayList<>();

        @Nullable
        public Long startTimestamp;
        @Nullable
        public Long lapTimestamp;
        @Nullable
        public Long pauseTimestamp;
        @Nullable
        public Long resumeTimestamp;
        @Nullable
        public Long sampleTimestamp;
        @Nullable
        public Long endTimestamp;

        public int getType() {
            return type;
        }

        public ActivityRecord() {
        }

        /**
         * The subtype set here is replaced as soon as the first packet is added.
         */
        public ActivityRecord(int subtype, int index, @NonNull Date timestamp) {
            this(index, timestamp);
            this.subtype = subtype;
        }

        public ActivityRecord(int index, @NonNull Date timestamp) {
            this.index = index;
            this.timestamp = timestamp;
        }

        // The header of the first packet carries the record's type, subtype and length.
        public void addPacket(byte[] packet) {
            if (packets.isEmpty()) {
                // Header bytes are read unsigned, so 0xC8 becomes 200, not -56. The first packet
                // must hold at least 11 bytes, because index 10 is read.
                type = packet[8] & 0xff;
                subtype = packet[10] & 0xff;
                // Length is big-endian in bytes 6 and 7: 0x01 and 0x2C give 256 + 44 = 300.
                length = (((packet[6] & 0xff) << 8) | (packet[7] & 0xff));
            }
            packets.add(packet);
        }

        public int getSubtype() {
            return subtype;
        }

        public int getLength() {
            return length;
        }

        /**
         * Returns the live list, not a copy, so any change the caller makes alters this record's
         * packets.
         */
        public List<byte[]> getPackets() {
            return packets;
        }
        @Nullable
        public Double avgSpeed;
        @Nullable
        public Double maxSpeed;
        @Nullable
        public Double minSpeed;

        /**
         * Inner class created as record.new MixedSample(...), holding a reference to its record.
         * Its time, Long value and speed may each be null.
         */
        public class MixedSample {
            @Nullable
            public Date time;
            @Nullable
            public Long value;
            @Nullable
            public Double speed;

            public MixedSample(@Nullable Date time, @Nullable Long value, @Nullable Double speed) {
                this.time = time;
                this.value = value;
                this.speed = speed;
            }
        }

        @Nullable
        public List<MixedSample> speedSamples;
        /**
         * Each sample list has a Long ...Time field stored beside it; nothing in this class links
         * the two or checks that they agree.
         */
        @Nullable
        public Long speedSamplesTime;

        @Nullable
        public Double avgCadence;
        @Nullable
        public Double maxCadence;
        @Nullable
        public Double minCadence;
        @Nullable
        public Long lastTime;
        @Nullable
        public Double lastSpeed;
        @Nullable
        public Double lastCadence;

        /**
         * Same pattern as MixedSample but with an Integer value only, used by cadenceSamples.
         */
        public class IntSample {
            @Nullable
            public Date time;
            @Nullable
            public Integer value;

            public IntSample(@Nullable Date time, @Nullable Integer value) {
                this.time = time;
                this.value = value;
            }
        }

        @Nullable
        public List<IntSample> cadenceSamples;
        @Nullable
        public Long cadenceSamplesTime;

        /**
         * Time plus Long value, used by pauseSamples; it has the same shape as LongEntry and
         * LongTrace, which are separate types and cannot be swapped.
         */
        public class LongSample {
            @Nullable
            public Date time;
            @Nullable
            public Long value;

            public LongSample(@Nullable Date time, @Nullable Long value) {
                this.time = time;
                this.value = value;
            }
        }

        @Nullable
        public List<LongSample> pauseSamples;
        @Nullable
        public Long pauseSamplesTime;

        @Nullable
        public Long steps;
        @Nullable
        public Long startTime;

        @Nullable
        public Date startDate;

        @Nullable
        public Long calories;
        @Nullable
        public Long duration;
        @Nullable
        public Long laps;
        @Nullable
        public Long pauseDuration;
        @Nullable
        public Date pauseDate;
        @Nullable
        public Long longSamplesTime;
        @Nullable
        public Long endTime;

        @Nullable
        public Date endDate;

        @Nullable
        public Integer sportType;
        public class DoubleSample {
            @Nullable
            public Date time;
            @Nullable
            public Double value;

            public DoubleSample(@Nullable Date time, @Nullable Double value) {
                this.time = time;
                this.value = value;
            }
        }

        @Nullable
        public List<DoubleSample> doubleSamples;
        @Nullable
        public Integer batteryLevel;

        /**
         * Only time is set by the constructor; calories, duration, pauseDuration, distance, laps
         * and steps stay null until assigned.
         */
        public class SummaryEntry {
            @Nullable
            public Date time;
            @Nullable
            public Long calories;
            @Nullable
            public Long duration;
            @Nullable
            public Long pauseDuration;
            @Nullable
            public Long distance;
            @Nullable
            public Long laps;
            @Nullable
            public Long steps;

            public SummaryEntry(@Nullable Date time) {
                this.time = time;
            }
        }

        @Nullable
        public List<SummaryEntry> summaries;
        @Nullable
        public Long summariesTime;

        public class LongEntry {
            @Nullable
            public Date time;
            @Nullable
            public Long value;

            public LongEntry(@Nullable Date time, @Nullable Long value) {
                this.time = time;
                this.value = value;
            }
        }

        @Nullable
        public List<LongEntry> longSamples;

        @Nullable
        public Integer status;

        public class DoubleEntry {
            @Nullable
            public Date time;
            @Nullable
            public Double value;

            public DoubleEntry(@Nullable Date time, @Nullable Double value) {
                this.time = time;
                this.value = value;
            }
        }

        @Nullable
        public List<DoubleEntry> altitudes;
        @Nullable
        public Long altitudesTime;

        /**
         * Pairs an android.location.Location with a time and a Long value, and any of the three
         * may be null.
         */
        public class LocationSample {
            @Nullable
            public Date time;
            @Nullable
            public Location location;
            @Nullable
            public Long value;

            public LocationSample(@Nullable Date time, @Nullable Location location, @Nullable Long value) {
                this.time = time;
                this.location = location;
                this.value = value;
            }
        }

        @Nullable
        public List<LocationSample> locationSamples;
        @Nullable
        public Long locationSamplesTime;

        @Nullable
        public Long locationTime;

        /**
         * Bare locations with no per-point time, unlike the timed entries in locationSamples.
         */
        @Nullable
        public List<Location> locations;

        @Nullable
        public Double avgHeartRate;
        @Nullable
        public Double maxHeartRate;

        /**
         * Time plus Long value, the element type of heartRateSamples.
         */
        public class LongTrace {
            @Nullable
            public Date time;
            @Nullable
            public Long value;

            public LongTrace(@Nullable Date time, @Nullable Long value) {
                this.time = time;
                this.value = value;
            }
        }

        @Nullable
        public List<LongTrace> heartRateSamples;
        @Nullable
        public Long heartRateSamplesTime;
        @Nullable
        public Long distance2;
        @Nullable
        public Double totalAscent;
        @Nullable
        public Double minAltitude;
        @Nullable
        public Double maxAltitude;
    }

    /**
     * Public and mutable; as an ArrayList it keeps records in the order they are added.
     */
    public List<ActivityRecord> records = new ArrayList<>();
}
