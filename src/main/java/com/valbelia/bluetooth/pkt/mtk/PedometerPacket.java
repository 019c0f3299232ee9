/*
 * Models comma-separated text packets and builds the matching subtype for each incoming message.
 * PacketFactory turns bytes or text into a packet in two steps. First, parseHeader drops an
 * optional fixed header followed by a numeric id and sends WEATHER; messages straight to
 * WeatherPacket. Then createPacket walks a nested registry keyed by up to the first three comma
 * fields to choose a class, which it builds by reflection. Each packet type names the response
 * classes it accepts through resolveSubclasses. getSubclasses caches that list per instance, and
 * both matchesPacket and hasSubclasses read it.
 */
package com.valbelia.bluetooth.pkt.mtk;

import androidx.annotation.Nullable;

import com.valbelia.bluetooth.pkt.Packet;
import com.valbelia.bluetooth.utils.Log;

import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Base and fallback type. createPacket returns a plain PedometerPacket when no registered class
 * fits, and its default hooks give no code, an empty tag and value, no accepted responses and no
 * changed value.
 */
public class PedometerPacket extends Packet {
    /**
     * "KCT_PEDOMETER" as a ByteArray
     */
    public static final byte[] PEDOMETER_TAG = {75, 67, 84, 95, 80, 69, 68, 79, 77, 69, 84, 69, 82};
    /**
     * "kct_pedometer" as a ByteArray
     */
    public static final byte[] PEDOMETER_NAME = {107, 99, 116, 95, 112, 101, 100, 111, 109, 101, 116, 101, 114};
    /**
     * "KCT_PEDOMETER kct_pedometer 0 0 " as a ByteArray
     */
    public static final byte[] PEDOMETER_TAG_NAME_ZERO = {75, 67, 84, 95, 80, 69, 68, 79, 77, 69, 84, 69, 82, 32, 107, 99,
            116, 95, 112, 101, 100, 111, 109, 101, 116, 101, 114, 32, 48, 32, 48, 32};
    /**
     * "KCT_PEDOMETER kct_pedometer 0 " as a ByteArray
     */
    public static final byte[] PEDOMETER_TAG_NAME_PREFIX = {75, 67, 84, 95, 80, 69, 68, 79, 77, 69, 84, 69, 82, 32, 107, 99,
            116, 95, 112, 101, 100, 111, 109, 101, 116, 101, 114, 32, 48, 32};
    /**
     * Representation of {@link #PEDOMETER_TAG_NAME_ZERO} as a String
     * <p>
     * "KCT_PEDOMETER kct_pedometer 0 0 "
     */
    public static final String HEADER_PREFIX = "KCT_PEDOMETER kct_pedometer 0 0 ";

    /**
     * Stored when resolveSubclasses returns null, so getSubclasses never returns null and does not
     * resolve again.
     */
    private static final Class<? extends PedometerPacket>[] EMPTY_CLASSES = new Class[]{};

    public byte[] payload;
    public final String text;
    /**
     * When built through the shorter constructors or the factory, fields is the text split on
     * every comma with trailing empty entries kept, so "GET,1," gives three fields, the last one
     * empty.
     */
    public final String[] fields;

    /**
     * Filled on first use by getSubclasses and read and written only inside that synchronized
     * method.
     */
    private Class<? extends PedometerPacket>[] subclasses;

    /**
     * Both String and byte forms use StandardCharsets.UTF_8, so text and bytes decode to each
     * other.
     */
    public PedometerPacket(String packet) {
        this(packet.getBytes(StandardCharsets.UTF_8), packet);
    }

    public PedometerPacket(byte[] packet) {
        // Invalid UTF-8 sequences become replacement characters in text, while the byte array is
        // passed on as given.
        this(packet, new String(packet, StandardCharsets.UTF_8));
    }

    public PedometerPacket(byte[] packet, String text) {
        // The limit of -1 keeps trailing empty strings, so field positions stay fixed even when
        // the last values are blank. Text without commas yields a single field.
        this(packet, text, text.split(",", -1));
    }

    public PedometerPacket(byte[] packet, String text, String[] fields) {
        // The raw bytes go to Packet. text and fields are stored as passed and are not derived
        // again from the bytes.
        super(packet);
        this.text = text;
        this.fields = fields;
    }

    @Override
    public boolean matchesPacket(Packet other) {
        // True only when other is a PedometerPacket whose exact runtime class appears in this
        // packet's getSubclasses list. Any other Packet gives false.
        return (other instanceof PedometerPacket) && isSupported((PedometerPacket) other);
    }


    public boolean isSupported(PedometerPacket other) {
        Class<? extends PedometerPacket>[] classes = getSubclasses();
        if (classes != null && classes.length != 0) {
            for (Class<? extends PedometerPacket> entry : classes) {
                // This is exact class equality, not instanceof, so a subclass of a listed class
                // does not match. An empty list always yields false.
                if (other.getClass().equals(entry)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Varargs helper that lets subtypes return their accepted response classes in one expression;
     * it returns the array built for the call.
     */
    public final Class<? extends PedometerPacket>[] classesOf(Class<? extends PedometerPacket>... classes) {
        return classes;
    }

    @Override
    public synchronized boolean hasSubclasses() {
        // cachedHasSubclasses is inherited from Packet. Once set it is not recomputed, so the
        // first answer stays for the life of the instance.
        if (cachedHasSubclasses == null) {
            Class<? extends PedometerPacket>[] classes = getSubclasses();
            cachedHasSubclasses = classes != null && classes.length > 0;
        }
        return cachedHasSubclasses;
    }

    @Nullable
    @Override
    public Long getTimeout() {
        // The timeout grows with data length: getData().length / 0.48 plus a fixed 10,000,
        // truncated to long. For 96 bytes that is 200 + 10000 = 10200.
        return (long) ((getData().length / 0.48) + 10 * 1000);
    }

    @Nullable
    public Integer getCode() {
        // Base packets carry no numeric code, so callers must handle a null result.
        return null;
    }

    public String getTag() {
        // The base tag and value are empty strings. GetPacket18 overrides both to read them from
        // its fields.
        return "";
    }

    public String getValue() {
        return "";
    }

    public Class<? extends PedometerPacket>[] resolveSubclasses() {
        // Hook for subtypes to list the response classes they accept. Null here means none, which
        // getSubclasses turns into an empty array.
        return null;
    }

    public synchronized Class<? extends PedometerPacket>[] getSubclasses() {
        // Resolved on first call under the instance lock and then cached. A null from
        // resolveSubclasses is replaced by EMPTY_CLASSES, so later calls skip resolution.
        if (subclasses == null) {
            subclasses = resolveSubclasses();
            if (subclasses == null) {
                subclasses = EMPTY_CLASSES;
            }
        }
        return subclasses;
    }

    public boolean hasChangedValue() {
        // Defaults to false. GetPacket18 overrides it to compare its fourth and fifth fields.
        return false;
    }

    /**
     * Static factory that chooses a packet class from a message's leading comma fields.
     */
    public static class PacketFactory {
        /**
         * Nested lookup table in which each value is either a packet Class or another HashMap for
         * the next field. Within this class it is filled only by the static block and only read
         * afterwards.
         */
        private static volatile Map<String, Object> registry = new HashMap<>();

        static {
            Map<String, Object> map = new HashMap<>();
            // The map is put into the registry before it is filled. This works because the
            // registry holds the same map object, so later puts are seen through it.
            registry.put("GET", map);
            map.put("0", DefaultPacket.class);
            map.put("1", GetPacket1.class);
            map.put("2", GetPacket2.class);
            map.put("3", GetPacket3.class);
            map.put("4", MtkGetRequest.class);
            map.put("9", GetPacket9.class);
            map.put("10", GetPacket10.class);
            map.put("11", GetPacket11.class);
            map.put("12", GetPacket12.class);
            map.put("13", GetPacket13.class);
            map.put("14", GetPacket14.class);
            map.put("15", GetPacket15.class);
            map.put("16", GetPacket16.class);
            map.put("17", GetPacket17.class);
            map.put("18", GetPacket18.class);
            map.put("19", GetPacket19.class);
            map.put("20", GetPacket20.class);
            map.put("21", GetPacket21.class);
            map.put("30", GetPacket30.class);
            map.put("35", GetPacket35.class);
            map.put("51", MtkSelfTest.class);
            map.put("52", MtkLoopback.class);
            map.put("60", MtkDiagnostics.class);
            map.put("63", MtkHeartbeat.class);
            map.put("64", MtkResetCounter.class);
            map.put("65", MtkTestLoop.class);
            map.put("66", GetPacket66.class);
            map.put("69", GetPacket69.class);
            map.put("100", GetPacket100.class);
            // Reusing the local variable for each new map is harmless because each map is already
            // stored in its parent before the variable is reassigned.
            map = new HashMap<>();
            registry.put("GETNEW", map);
            map.put("1", GetNewPacket1.class);
            map.put("3", GetNewPacket3.class);
            map = new HashMap<>();
            registry.put("SET", map);
            map.put("0", SetPacket0.class);
            map.put("1", SetPacket1.class);
            map.put("2", SetPacket2.class);
            map.put("6", SetPacket6.class);
            map.put("10", SetPacket10.class);
            map.put("11", SetPacket11.class);
            map.put("12", SetPacket12.class);
            map.put("13", SetPacket13.class);
            map.put("14", SetPacket14.class);
            map.put("15", SetPacket15.class);
            map.put("16", SetPacket16.class);
            map.put("17", SetPacket17.class);
            map.put("18", SetPacket18.class);
            map.put("19", SetPacket19.class);
            map.put("20", SetPacket20.class);
            map.put("21", SetPacket21.class);
            map.put("22", SetPacket22.class);
            map.put("23", SetPacket23.class);
            map.put("24", SetPacket24.class);
            map.put("25", SetPacket25.class);
            map.put("26", SetPacket26.class);
            map.put("30", SetPacket30.class);
            map.put("31", SetPacket31.class);
            map.put("32", SetPacket32.class);
            map.put("35", SetPacket35.class);
            map.put("40", SetPacket40.class);
            map.put("42", SetPacket42.class);
            map.put("43", SetPacket43.class);
            map.put("44", SetPacket44.class);
            map.put("45", SetPacket45.class);
            map.put("46", SetPacket46.class);
            map.put("47", SetPacket47.class);
            map.put("48", SetPacket48.class);
            map.put("52", SetPacket52.class);
            map.put("61", SetPacket61.class);
            map.put("62", SetPacket62.class);
            map.put("67", SetPacket67.class);
            map.put("68", SetPacket68.class);
            map.put("70", MtkAudioControl.class);
            map = new HashMap<>();
            registry.put("SETNEW", map);
            map.put("1", MtkSetNewMode.class);
            map.put("2", MtkSetNewLevel2.class);
            map.put("3", MtkSetNewLevel3.class);
            map.put("4", MtkSetNewLevel4.class);
            map.put("5", MtkSetNewLevel5.class);
            map = new HashMap<>();
            registry.put("SEND", map);
            map.put("5", SendPacket5.class);
            map.put("10", SendPacket10.class);
            map.put("11", SendPacket11.class);
            map.put("12", SendPacket12.class);
            map.put("13", SendPacket13.class);
            map.put("20", SendPacket20.class);
            map.put("100", MtkTimeoutAck.class);
            map.put("101", MtkFixedTimeout.class);
            map.put("102", SendPacket102.class);
            // RET keeps its own variable because its map mixes direct classes such as RET,1 with
            // nested maps for GET, SET, SETNEW and GETC, which are added to it further down.
            Map<String, Object> retMap = new HashMap<>();
            registry.put("RET", retMap);
            retMap.put("1", ReturnPacket1.class);
            retMap.put("2", ReturnPacket2.class);
            retMap.put("3", ReturnPacket3.class);
            retMap.put("9", ReturnPacket9.class);
            map = new HashMap<>();
            // This gives three-level paths: the text "RET,GET,10" resolves to RetGetPacket10 in
            // createPacket.
            retMap.put("GET", map);
            map.put("10", RetGetPacket10.class);
            map.put("11", RetGetPacket11.class);
            map.put("12", RetGetPacket12.class);
            map.put("13", RetGetPacket13.class);
            map.put("14", MtkBufferReport.class);
            map.put("15", MtkSensorData.class);
            map.put("16", MtkScanResult.class);
            map.put("18", MtkTimedSession.class);
            map.put("19", MtkCodecParams.class);
            map.put("20", MtkBatteryLevel.class);
            map.put("21", RetGetPacket21.class);
            map.put("30", RetGetPacket30.class);
            map.put("35", RetGetPacket35.class);
            map.put("51", RetGetPacket51.class);
            map.put("52", RetGetPacket52.class);
            map.put("60", RetGetPacket60.class);
            map.put("63", RetGetPacket63.class);
            map.put("64", RetGetPacket64.class);
            map.put("65", RetGetPacket65.class);
            map.put("66", RetGetPacket66.class);
            map.put("69", RetGetPacket69.class);
            map.put("100", RetGetPacket100.class);
            map = new HashMap<>();
            retMap.put("SET", map);
            map.put("10", RetSetPacket10.class);
            map.put("11", RetSetPacket11.class);
            map.put("12", RetSetPacket12.class);
            map.put("13", RetSetPacket13.class);
            map.put("14", RetSetPacket14.class);
            map.put("15", RetSetPacket15.class);
            map.put("16", RetSetPacket16.class);
            map.put("17", MtkPowerState.class);
            map.put("18", MtkFirmwareInfo.class);
            map.put("19", MtkAddressInfo.class);
            map.put("20", MtkRssiReport.class);
            map.put("21", MtkPcmFormat.class);
            map.put("22", MtkLinkQuality.class);
            map.put("23", RetSetPacket23.class);
            map.put("24", RetSetPacket24.class);
            map.put("25", RetSetPacket25.class);
            map.put("26", RetSetPacket26.class);
            map.put("30", RetSetPacket30.class);
            map.put("31", RetSetPacket31.class);
            map.put("32", RetSetPacket32.class);
            map.put("35", RetSetPacket35.class);
            map.put("40", RetSetPacket40.class);
            map.put("42", RetSetPacket42.class);
            map.put("43", RetSetPacket43.class);
            map.put("44", RetSetPacket44.class);
            map.put("45", RetSetPacket45.class);
            map.put("46", RetSetPacket46.class);
            map.put("47", RetSetPacket47.class);
            map.put("48", RetSetPacket48.class);
            map.put("52", RetSetPacket52.class);
            map.put("61", RetSetPacket61.class);
            map.put("62", RetSetPacket62.class);
            map.put("67", MtkStatusQuery.class);
            map.put("68", MtkClockSync.class);
            map.put("70", MtkVersionQuery.class);
            map = new HashMap<>();
            retMap.put("SETNEW", map);
            map.put("1", MtkRetrySetNew.class);
            map.put("2", MtkRetrySetNewLevel2.class);
            map = new HashMap<>();
            // Under PS the second field is a word, so "PS,GET" picks PsGetPacket and "PS,RET"
            // picks PsRetPacket.
            registry.put("PS", map);
            map.put("GET", PsGetPacket.class);
            map.put("SET", PsSetPacket.class);
            map.put("RET", PsRetPacket.class);
            map = new HashMap<>();
            registry.put("GETC", map);
            map.put("20", GetCPacket20.class);
            map = new HashMap<>();
            registry.put("SETC", map);
            map.put("20", MtkEventMask.class);
            map = new HashMap<>();
            retMap.put("GETC", map);
            map.put("20", RetGetCPacket20.class);
        }

        public static PedometerPacket fromText(String text) {
            // Encodes the text as UTF-8 so that bytes and text describe the same content before
            // the header is handled.
            final byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            return parseHeader(bytes, text);
        }

        public static PedometerPacket fromBytes(byte[] bytes) {
            // Decodes the bytes as UTF-8 so that parseHeader receives matching bytes and text.
            final String text = new String(bytes, StandardCharsets.UTF_8);
            return parseHeader(bytes, text);
        }

        private static PedometerPacket parseHeader(byte[] bytes, String text) {
            // strip the header tokens and return a new payload
            byte[] payload_bytes = null;
            String payload_text = null;
            // The header is recognised only by an exact prefix match. Anything else is classified
            // from its full text.
            if (text.startsWith(HEADER_PREFIX)) {
                // 32 is the length of HEADER_PREFIX, so the search looks for the space that ends
                // the token right after the prefix. For "KCT_PEDOMETER kct_pedometer 0 0 7 GET,1"
                // it finds index 33, giving the id token "7" and the payload "GET,1".
                int payload_index = text.indexOf(' ', 32);
                // If no space follows the prefix, the header stays and the whole text is
                // classified as it is.
                if (payload_index >= 0) {
                    String id_token = text.substring(32, payload_index);
                    Integer id;
                    try {
                        // The id only has to parse as an int, and its value is not used later. An
                        // empty or non-numeric token throws, which leaves the header in place.
                        id = Integer.parseInt(id_token);
                    } catch (Throwable t) {
                        id = null;
                    }
                    if (id != null) {
                        payload_text = text.substring(payload_index + 1);
                        payload_bytes = payload_text.getBytes(StandardCharsets.UTF_8);
                    }
                }
            }

            if (payload_text != null) {
                // The bytes are rebuilt from the stripped text rather than cut from the input, so
                // bytes and text keep matching.
                bytes = payload_bytes;
                text = payload_text;
            }

            // This check runs after header stripping, so a WEATHER; payload wrapped in the header
            // is also recognised. Such messages bypass the registry.
            if (text.startsWith("WEATHER;")) {
                return new WeatherPacket(bytes, text);
            }
            // Uses the same comma split as the constructors, so the fields used for lookup are the
            // same fields the packet keeps.
            return PacketFactory.createPacket(bytes, text, text.split(",", -1));
        }

        private static PedometerPacket createPacket(byte[] bytes, String text, String[] fields) {
            Class<? extends PedometerPacket> cls = null;
            // The walk starts at the top level. Each matched field either yields a class and
            // stops, or moves down one map level.
            Map<String, ?> map = registry;
            // At most the first three fields are examined, or fewer when the text has fewer
            // fields.
            for (int n = 0; n < 3 && n < fields.length; n++) {
                Object obj = map.get(fields[n]);
                if (obj != null) {
                    // obj.getClass() is Class for any stored class value, and
                    // PedometerPacket.class is a Class, so this test is true for every class entry
                    // and false for a nested HashMap.
                    if (obj.getClass().isInstance(PedometerPacket.class)) {
                        cls = (Class<? extends PedometerPacket>) obj;
                        break;
                    }
                    // A nested map moves the lookup to the next field. For "SET,10", the first
                    // lookup gives the SET map and the second gives SetPacket10.
                    if (obj instanceof HashMap) {
                        map = (Map<String, ?>) obj;
                        continue;
                    }
                }
                // A missing key ends the walk with cls still null.
                break;
            }
            // cls also stays null when the fields run out while the walk is on a map. For
            // "RET,GET", the walk reaches the RET,GET map with no third field.
            if (cls != null) {
                try {
                    // Every registered class needs a (byte[], String, String[]) constructor.
                    // getDeclaredConstructor finds it even when it is not public, and
                    // setAccessible allows calling it.
                    Constructor<? extends PedometerPacket> constructor = cls.getDeclaredConstructor(
                            byte[].class,
                            String.class,
                            String[].class
                    );
                    constructor.setAccessible(true);
                    return constructor.newInstance(bytes, text, fields);
                } catch (Exception e) {
                    // Any exception from the reflective lookup or from the constructor itself is
                    // logged, and the code falls through to the generic packet instead of
                    // propagating it.
                    Log.w("Pkt", String.format("newInstance: %s", cls.getSimpleName()), e);
                }
            }
            // Fallback for unknown or failed types: a plain PedometerPacket with the same bytes,
            // text and fields, so a missing registry entry still produces a packet.
            return new PedometerPacket(bytes, text, fields);
        }
    }
}
