/*
 * Chooses a DRM scheme for playback and probes which schemes the device supports and at what
 * security level. It also posts license requests over HTTP and converts key ids and init data
 * between the Widevine protobuf header, the PlayReady binary header and UUIDs. The supported
 * schemes and the security levels are each computed once and cached in static fields guarded by
 * the same LOCK, so selectBestDrm and selectAudioDrm read cached answers after the first call. A
 * key id read from a PlayReady header goes from its Base64 KID through a byte swap into
 * createUuid. The reverse path takes the first Widevine key id, applies the same swap and writes
 * it into a generated PlayReady header.
 */
package com.branovex.android.drm;

import android.annotation.TargetApi;
import android.media.MediaCrypto;
import android.media.UnsupportedSchemeException;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.SimpleArrayMap;

import com.branovex.android.PlayerSDK;
import com.branovex.android.SdkConsts;
import com.branovex.android.drm.WidevineHeader.WidevineCencHeader;
import com.branovex.android.network.UserAgent;
import com.branovex.utils.IOUtils;
import com.branovex.utils.Log;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.extractor.mp4.PsshAtomUtil;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Utility functions for DRM
 */
public class DrmUtils {
    private static final String TAG = DrmUtils.class.getSimpleName();

    /**
     * Filled on the first call to getDeviceSecurityLevel and never rebuilt; a scheme missing from
     * it yields a null level.
     */
    private static SimpleArrayMap<Drm, SecurityLevel> deviceSecurityLevel;

    /**
     * Guards both cached fields; getDeviceSecurityLevel reaches getSupportedDRM while holding it,
     * which works because Java monitors are reentrant.
     */
    private static final Object LOCK = new Object();

    /**
     * Built once, in the order Widevine, Playready, Oma; callers only ever get an unmodifiable
     * view of it.
     */
    private static List<Drm> supportedDrmCached = null;

    /**
     * Select the best automatic DRM or check if the forcedDrm is supported.
     *
     * @param forcedDrm optional forced DRM
     *
     * @return the best DRM available
     */
    @NonNull
    public static Drm selectBestDrm(@Nullable Drm forcedDrm) {
        // A null argument is treated like Drm.BestAvailable, and any other value is returned
        // unchanged.
        if (forcedDrm == null) {
            forcedDrm = Drm.BestAvailable;
        }

        if (forcedDrm == Drm.BestAvailable) {
            // Widevine wins when it reports SECURE_MEDIA_PATH. Otherwise it still wins unless
            // Playready is supported with a strictly lower level value, so a tie keeps Widevine,
            // and a null level on either side also keeps Widevine. Without Widevine, Playready
            // comes next, then Oma, which is returned even when the supported list is empty.
            List<Drm> drms = DrmUtils.getSupportedDRM();

            if (drms.contains(Drm.Widevine)) {
                SecurityLevel widevineDrmLevel = getDeviceSecurityLevel(Drm.Widevine);
                if (widevineDrmLevel == SecurityLevel.SECURE_MEDIA_PATH) {
                    // We can use L1 so we definitely use this
                    return Drm.Widevine;
                } else {
                    // Widevine is not L1, so compare its level with Playready
                    if (drms.contains(Drm.Playready)) {
                        SecurityLevel playreadyDrmLevel = getDeviceSecurityLevel(Drm.Playready);
                        if (playreadyDrmLevel != null && widevineDrmLevel != null) {
                            if (playreadyDrmLevel.level < widevineDrmLevel.level) {
                                return Drm.Playready;
                            } else {
                                return Drm.Widevine;
                            }
                        } else {
                            // Prefer Widevine over Playready
                            return Drm.Widevine;
                        }
                    } else {
                        // Use Widevine as we have no Playready and can not use L1
                        return Drm.Widevine;
                    }
                }
            } else if (drms.contains(Drm.Playready)) {
                return Drm.Playready;
            } else {
                return Drm.Oma;
            }
        } else {
            return forcedDrm;
        }
    }

    public static Drm selectAudioDrm(@NonNull Drm videoDrm, @Nullable Drm preferredAudioDrm) {
        // Starts from the preferred audio DRM, or the video DRM when none is given, and resolves
        // BestAvailable through selectBestDrm.
        Drm audioDrm = preferredAudioDrm != null ? preferredAudioDrm : videoDrm;
        if (audioDrm == Drm.BestAvailable) {
            audioDrm = selectBestDrm(audioDrm);
        }

        // On devices matching this manufacturer and model prefix, a Playready video track gets
        // another audio DRM: Widevine if supported, else Oma. If neither is supported, the earlier
        // choice stays, even if it is Playready.
        if (videoDrm == Drm.Playready && Build.MANUFACTURER.equals("Amazon") && Build.MODEL.startsWith("AFT")) {
            // If Playready is selected as video DRM on Amazon Fire TV, select another audio DRM
            List<Drm> drms = getSupportedDRM();
            if (drms.contains(Drm.Widevine)) {
                audioDrm = Drm.Widevine;
            } else if (drms.contains(Drm.Oma)) {
                audioDrm = Drm.Oma;
            }
        }

        return audioDrm;
    }

    /**
     * These convenience overloads pass no response-header map and -1 for both timeouts, which
     * leaves the connection's default timeouts in place.
     */
    public static byte[] executePost(Uri uri, byte[] drmRequest, Map<String, String> headers) throws IOException {
        return executePost(uri.toString(), drmRequest, headers);
    }

    public static byte[] executePost(String url, byte[] drmRequest, Map<String, String> headers) throws IOException {
        return executePost(url, drmRequest, headers, null, -1, -1);
    }

    /**
     * Performs a post request for a DRM license.
     *
     * @param  url        the url to send the request to
     * @param  drmRequest an optional byteArray to send
     * @param  headers    the header fields to set for the request
     */
    public static byte[] executePost(String url,
                                     byte[] drmRequest,
                                     Map<String, String> headers,
                                     @Nullable Map<String, List<String>> responseHeaders,
                                     int connectTimeout,
                                     int readTimeout) throws IOException {
        // Sends drmRequest as the POST body and returns the whole response body as bytes. The
        // caller's headers are set after User-Agent, so a User-Agent entry in headers replaces the
        // default one.
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            // Output is enabled only when there is a body, so a null drmRequest sends a POST with
            // no body.
            connection.setDoOutput(drmRequest != null);
            connection.setDoInput(true);
            if (connectTimeout != -1) {
                connection.setConnectTimeout(connectTimeout);
            }
            if (readTimeout != -1) {
                connection.setReadTimeout(readTimeout);
            }
            connection.setRequestProperty("User-Agent", new UserAgent().toString());

            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }

            if (drmRequest != null) {
                OutputStream os = new BufferedOutputStream(connection.getOutputStream());
                os.write(drmRequest);
                os.close();
            }

            final byte[] response;
            try {
                // HttpURLConnection throws IOException here for HTTP error statuses, which sends
                // control to the error-stream branch below.
                final InputStream is = new BufferedInputStream(connection.getInputStream());
                // Response headers are copied only on success, after getInputStream has returned.
                if (responseHeaders != null) {
                    responseHeaders.putAll(connection.getHeaderFields());
                }
                response = IOUtils.toByteArray(is);
            } catch (IOException ex) {
                final InputStream er = new BufferedInputStream(connection.getErrorStream());
                final String errorMessage = IOUtils.toString(er);
                Map<String, List<String>> headerFields = connection.getHeaderFields();

                DrmTodayException e = DrmTodayException.create(connection.getResponseCode(), errorMessage, headerFields);

                // DrmTodayException.create can yield null, in which case the original IOException
                // is rethrown; otherwise the DrmTodayException becomes the cause of a new
                // IOException.
                ex = e != null ? new IOException(e) : ex;

                Log.e(TAG, "Drm error: " + connection.getResponseCode() + ", message: " + errorMessage);
                throw ex;
            }

            return response;
        } finally {
            // Disconnect runs on both the success and the error path, after the body has been read
            // fully into memory.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Generates a Widevine CENC header with the given key id, which is used as content id too.
     *
     * @param  cencId   the key id
     * @param  provider the provider
     *
     * @return the header
     */
    public static byte[] generateWidvineCencHeader(UUID cencId, String provider) {
        // The key id bytes serve as the content id as well, with policy "default".
        byte[] cencIdBytes = getBytes(cencId);
        return generateWidvineCencHeader(cencIdBytes, provider, cencIdBytes, "default");
    }

    public static UUID cencFromPlayreadyKID(String playreadyKID) {
        // The decoded KID must be exactly 16 bytes. The first three UUID fields are then
        // byte-swapped before the UUID is built.
        byte[] keyBytes = Base64.decode(playreadyKID, Base64.DEFAULT);

        if (keyBytes.length != 16) {
            throw new IllegalArgumentException("Expected a byte array of length 16 after decoding KID!. Got " + keyBytes.length + " bytes!");
        }

        byte[] out = playreadyToCenc(keyBytes);
        return createUuid(out);
    }

    public static UUID cencFromPlayreadyKID(byte[] playreadyKID) {
        // Expects at least 16 bytes; only the first 16 are used.
        byte[] out = playreadyToCenc(playreadyKID);
        return createUuid(out);
    }

    public static UUID getKIDFromPlayreadySchemeData(String schemeData) {
        byte[] bytes = Base64.decode(schemeData, Base64.DEFAULT);
        return getKIDFromPlayreadySchemeData(bytes);
    }

    /**
     * Reads a little-endian PlayReady header: a 32-bit total length that must equal the array
     * length, a 16-bit record count, then records of a 16-bit type and a 16-bit byte length
     * followed by that many bytes.
     */
    public static UUID getKIDFromPlayreadySchemeData(byte[] schemeData) {
        ByteBuffer buf = ByteBuffer.wrap(schemeData);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        int len = buf.getInt();
        if (len != schemeData.length) {
            throw new IllegalArgumentException("Data length and expected length do not match: " + schemeData.length + " != " + len);
        }
        // Returns on the first type 1 record, and returns null if none of the counted records has
        // type 1.
        short items = buf.getShort();
        for (int i = 0; i < items; i++) {
            // A record with a type other than 1 is skipped past its data.
            char type = buf.getChar();
            char length = buf.getChar();

            if (type == 1) {
                StringBuilder builder = new StringBuilder();
                // Type 1 data is UTF-16LE text, and only the low byte of each code unit is kept,
                // so a length of 10 yields 5 characters with ASCII text kept intact.
                for (int j = 0; j < length; j += 2) {
                    char c = (char) buf.get();
                    builder.append(c);
                    buf.get(); // Skip next 8 bits
                }
                String result = builder.toString();
                // The text between the first <KID> and </KID> tags is a Base64 key id, which
                // cencFromPlayreadyKID decodes and converts.
                String kidString = result.substring(result.indexOf("<KID>") + "<KID>".length(), result.indexOf("</KID>"));
                return cencFromPlayreadyKID(kidString);
            }
            // Moves past this record's data so the next iteration reads the following record's
            // type.
            buf.position(buf.position() + length);
        }

        return null;
    }

    /**
     * Builds a protobuf-nano WidevineCencHeader with the fixed algorithm value 1 and a single key
     * id, then serializes it.
     */
    public static byte[] generateWidvineCencHeader(byte[] cencKeyId, String provider, byte[] assetId, String policy) {
        WidevineCencHeader protoData = new WidevineCencHeader();
        protoData.algorithm = 1;
        protoData.policy = policy;
        protoData.contentId = assetId;
        protoData.provider = provider;
        protoData.keyId = new byte[][]{ cencKeyId };
        return MessageNano.toByteArray(protoData);
    }

    /**
     * Returns null instead of throwing when widevineData does not parse as a WidevineCencHeader.
     */
    @Nullable
    public static byte[] generatePlayreadyHeader(@NonNull byte[] widevineData, @NonNull String licenseUrl) {
        try {
            WidevineCencHeader protoData = WidevineCencHeader.parseFrom(widevineData);
            return generatePlayreadyHeader(protoData, licenseUrl);
        } catch (InvalidProtocolBufferNanoException e) {
            Log.w(TAG, "Unable to read Widevine PSSH Header!");
            return null;
        }
    }

    /**
     * Null data returns null before scheme is checked. When data is a PSSH box for the given
     * scheme, PsshAtomUtil returns its payload; otherwise the input is returned as is and treated
     * as the payload already.
     */
    @Nullable
    public static byte[] extractPsshData(@NonNull UUID scheme, byte[] data) {
        if (data == null) {
            return null;
        }
        if (scheme == null) {
            throw new NullPointerException("DRM scheme can not be null!");
        }
        byte[] out = PsshAtomUtil.parseSchemeSpecificData(data, scheme);
        if (out == null) {
            // We use the data as is then, even if it is weird
            out = data;
        }
        return out;
    }

    /**
     * Writes the UUID big-endian: bytes 0 to 7 come from the most significant long and bytes 8 to
     * 15 from the least. In the second loop the shift (7 - i) * 8 is negative, and Java masks a
     * long shift count to its low six bits. So i = 8 gives -8, which acts as 56, and i = 15 gives
     * -64, which acts as 0.
     */
    public static byte[] getBytes(UUID uuid) {
        long high = uuid.getMostSignificantBits();
        long low = uuid.getLeastSignificantBits();
        byte[] bytes = new byte[16];
        for (int i = 0; i < 8; i++) {
            bytes[i] = (byte) (high >>> (7 - i) * 8);
        }
        for (int i = 8; i < 16; i++) {
            bytes[i] = (byte) (low >>> (7 - i) * 8);
        }
        return bytes;
    }

    public static UUID createUuid(@NonNull String base64) {
        return createUuid(Base64.decode(base64, Base64.DEFAULT));
    }

    public static UUID createUuid(byte[] bytes) {
        // ByteBuffer reads big-endian by default, making this the inverse of getBytes. Fewer than
        // 16 bytes throws BufferUnderflowException, and extra bytes are ignored.
        ByteBuffer bb = ByteBuffer.wrap(bytes);
        long high = bb.getLong();
        long low = bb.getLong();
        return new UUID(high, low);
    }

    @Nullable
    public static SecurityLevel getDeviceSecurityLevel(@NonNull Drm drm) {
        synchronized (LOCK) {
            // The map is built on the first call only; later calls just look up drm, and a scheme
            // never probed returns null.
            if (deviceSecurityLevel == null) {
                // We expect to find only 3 DRM in total for 1 device...
                deviceSecurityLevel = new SimpleArrayMap<>(3);

                // Oma is entered as SOFTWARE only when it is in the supported list.
                if (isDrmSupported(Drm.Oma)) {
                    deviceSecurityLevel.put(Drm.Oma, SecurityLevel.SOFTWARE);
                }

                // On API 18 and up, the Playready and Widevine levels come from opening a MediaDrm
                // for each supported scheme.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    // 18
                    DrmUtilsV18.initSecurityLevelsV18(deviceSecurityLevel);
                }

                // Amazon Fire TV: Playready is always reported as secure media path
                if (Build.MANUFACTURER.equals("Amazon") && Build.MODEL.startsWith("AFT")) {
                    // Runs after the probe, so on these devices it replaces whatever level was
                    // measured for Playready.
                    deviceSecurityLevel.put(Drm.Playready, SecurityLevel.SECURE_MEDIA_PATH);
                }
            }

            return deviceSecurityLevel.get(drm);
        }
    }

    public static List<Drm> getSupportedDRM() {
        synchronized (LOCK) {
            // Widevine and Playready count only if MediaCrypto reports the scheme on API 18 and
            // up, and Oma only if its plugin is registered with PlayerSDK. The list is not
            // recomputed, so a plugin registered after the first call does not appear.
            if (supportedDrmCached == null) {
                supportedDrmCached = new ArrayList<>();

                if (Build.VERSION.SDK_INT >= 18) {
                    if (MediaCrypto.isCryptoSchemeSupported(SdkConsts.WIDEVINE_UUID)) {
                        supportedDrmCached.add(Drm.Widevine);
                    }
                    if (MediaCrypto.isCryptoSchemeSupported(SdkConsts.PLAYREADY_UUID)) {
                        supportedDrmCached.add(Drm.Playready);
                    }
                }

                if (PlayerSDK.isPluginRegistered(Drm.Oma)) {
                    supportedDrmCached.add(Drm.Oma);
                }
            }
            return Collections.unmodifiableList(supportedDrmCached);
        }
    }

    public static boolean isDrmSupported(Drm drm) {
        List<Drm> drms = getSupportedDRM();
        return drms.contains(drm);
    }

    /**
     * Extract the Widevine KID (1. key id from the given data)
     *
     * @param widevineData the pssh data
     *
     * @return the KID or null
     */
    @Nullable
    public static UUID getKIDFromWidevineHeader(byte[] widevineData) {
        try {
            WidevineCencHeader protoData = WidevineCencHeader.parseFrom(widevineData);
            // Only the first key id is used, and it must hold at least 16 bytes; a header without
            // key ids gives null.
            if (protoData.keyId != null && protoData.keyId.length > 0) {
                return createUuid(protoData.keyId[0]);
            }
        } catch (InvalidProtocolBufferNanoException e) {
            Log.e(TAG, "Unable to parse Widevine header from given data!");
            return null;
        }
        return null;
    }

    public static boolean isWidevineHeader(byte[] schemeData) {
        try {
            // True whenever the bytes parse as a WidevineCencHeader without an exception.
            if (WidevineCencHeader.parseFrom(schemeData) != null) {
                return true;
            }
        } catch (InvalidProtocolBufferNanoException e) {
            // Ignore
        }
        return false;
    }

    public static boolean isPlayreadyHeader(byte[] schemeData) {
        try {
            // True when a Playready KID can be extracted; any exception, such as a length mismatch
            // or a buffer underflow, counts as false.
            if (getKIDFromPlayreadySchemeData(schemeData) != null) {
                return true;
            }
        } catch (Exception e) {
            // Ignore
        }
        return false;
    }

    @Nullable
    static byte[] generatePlayreadyHeader(@NonNull WidevineCencHeader protoData, @NonNull String licenceUrl) {
        // Null is returned when there is no key id; when there are several, only the first is
        // written.
        if(protoData.keyId == null || protoData.keyId.length == 0) {
            Log.e(TAG, "No KeyID found in Widevine header! Can not create Playready Header");
            return null;
        }

        if (protoData.keyId.length > 1) {
            Log.w(TAG, "More than one KeyID found in Widevine Header! Using only the first one!");
        }

        // Swap the byte order of the first UUID fields to convert the KID
        byte[] cencKID = playreadyToCenc(protoData.keyId[0]);

        //<WRMHEADER xmlns="http://schemas.microsoft.com/DRM/2007/03/PlayReadyHeader" version="4.0.0.0">
        //   <DATA>
        //      <PROTECTINFO>
        //          <KEYLEN>16</KEYLEN>
        //          <ALGID>AESCTR</ALGID>
        //      </PROTECTINFO>
        //      <KID>EAvxIPUJSQqHCmCKJsdRfg==</KID>
        //      <LA_URL>...</LA_URL>
        //   </DATA>
        //</WRMHEADER>

        String requestPart = "<WRMHEADER xmlns=\"http://schemas.microsoft.com/DRM/2007/03/PlayReadyHeader\" version=\"4.0.0.0\">" +
                "<DATA>" +
                "<PROTECTINFO><KEYLEN>16</KEYLEN><ALGID>AESCTR</ALGID></PROTECTINFO>" +
                "<KID>" + Base64.encodeToString(cencKID, Base64.NO_WRAP) + "</KID>" +
                "<LA_URL>" + licenceUrl + "</LA_URL>" +
                "</DATA>" +
                "</WRMHEADER>";

        // The XML is written as UTF-16LE by following each byte with a zero byte, so the record
        // length is twice the byte count.
        byte[] requestPartBytes = requestPart.getBytes();
        int doubledLength = requestPartBytes.length * 2;
        // Total is a 4-byte length, a 2-byte record count, a 2-byte record type and a 2-byte
        // record length plus the text; for example, 300 bytes of XML give 600 + 10 = 610.
        int requestLength = 4 + 2 + 2 + 2 + doubledLength;

        ByteBuffer buf = ByteBuffer.allocate(requestLength);
        buf.order(ByteOrder.LITTLE_ENDIAN);

        // This matches what getKIDFromPlayreadySchemeData reads: the total length, one record,
        // type 1, then the record's byte length.
        buf.putInt(requestLength);
        buf.putShort((short) 1);
        buf.putShort((short) 1);
        buf.putShort((short) doubledLength);
        for (int i = 0; i < requestPartBytes.length; i++) {
            buf.put(requestPartBytes[i]);
            buf.put((byte) 0x00);
        }
        return buf.array();
    }

    /**
     * Create Media Drm with given UUID.
     * This method makes sure Widevine L3 is used if requested by PlayerSDK.FORCE_WIDEVINE_L3 or the given flag.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static BranovexMediaDrm createMediaDrm(UUID uuid, boolean isMultiAudio) throws UnsupportedSchemeException, UnsupportedDrmException {
        // Widevine is forced to L3 when PlayerSDK.FORCE_WIDEVINE_L3 is set or multi-audio is
        // requested; other schemes, and Widevine otherwise, use the system default level.
        if (SdkConsts.WIDEVINE_UUID.equals(uuid)
                && (PlayerSDK.FORCE_WIDEVINE_L3 || isMultiAudio)) { // force L3 if multi-audio is used

            BranovexMediaDrm mediaDrm = BranovexMediaDrm.newInstance(uuid);

            try {
                mediaDrm.setPropertyString("securityLevel", "L3");
            } catch (Exception e) {
                // If the property cannot be set, a fresh instance at the system default level is
                // returned instead, so the caller always gets a MediaDrm but not always one at L3.
                Log.e(TAG, "Unable to force Widevine L3: " + e.getMessage());

                // We were not able to set the needed security level so we need to use
                // a new Drm instance for the system default.
                mediaDrm = BranovexMediaDrm.newInstance(uuid);
            }

            return mediaDrm;
        } else {
            // Use the default way via uuid
            return BranovexMediaDrm.newInstance(uuid);
        }
    }

    /**
     * Reverses bytes 0 to 3, swaps 4 with 5 and 6 with 7, and copies bytes 8 to 15 unchanged. The
     * swap is its own inverse, so generatePlayreadyHeader uses it to turn a Widevine key id into
     * the Playready byte order. Input shorter than 16 bytes makes arraycopy throw.
     */
    private static byte[] playreadyToCenc(byte[] playreadyKeyID) {
        byte[] out = new byte[16];
        System.arraycopy(playreadyKeyID, 0, out, 0, 16);

        // Swap the byte order of the first three parts of the UUID
        out[0] = playreadyKeyID[3];
        out[1] = playreadyKeyID[2];
        out[2] = playreadyKeyID[1];
        out[3] = playreadyKeyID[0];

        out[4] = playreadyKeyID[5];
        out[5] = playreadyKeyID[4];

        out[6] = playreadyKeyID[7];
        out[7] = playreadyKeyID[6];
        return out;
    }
}
