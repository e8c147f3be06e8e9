/*
 * Encodes and decodes the downloader's saved state by hand with protobuf nano, using one
 * MessageNano subclass per record type. Every type repeats the same pattern: writeTo emits fields
 * in number order and only when they are not at their default, computeSerializedSize counts
 * exactly those fields, and mergeFrom reads tags until readTag returns 0. Writing and counting
 * must agree, because a nested message's length prefix comes from the size cached while counting.
 * MessageNano.toByteArray counts before it writes, and reading starts at each type's static
 * parseFrom.
 */
package com.branovex.sdk.downloader;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * The downloads database of the downloader as protobuf-nano messages: the list of download ids
 * (StorageDTO) and one DownloadDTO per download with its tracks, track downloads, chunks, DRM
 * configuration and request parameters. Unset strings read back as "".
 */
public final class DownloadsProtocol {
    private DownloadsProtocol() {}

    /**
     * Index of saved downloads: a single repeated string, field 1, whose entries keep the order
     * they were written in.
     */
    public static final class StorageDTO extends MessageNano {
        /**
         * Shared empty default; mergeFrom always builds a new array instead of writing into this
         * one, so the shared instance is never changed.
         */
        public String[] ids = WireFormatNano.EMPTY_STRING_ARRAY;

        /**
         * Reads a complete buffer into a new instance; bytes that are not a valid encoding raise
         * InvalidProtocolBufferNanoException rather than giving a partial result.
         */
        public static StorageDTO parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new StorageDTO(), data);
        }

        /**
         * Writes one tag-10 entry per id. Null and empty ids are left out, so {"a", "", "b"} reads
         * back as {"a", "b"} and the positions after the gap shift down.
         */
        @Override
        public void writeTo(CodedOutputByteBufferNano out) throws IOException {
            if (ids != null) for (String v : ids) if (v != null && !v.isEmpty()) out.writeString(1, v);
            super.writeTo(out);
        }

        /**
         * Counts the same ids writeTo writes, each costing computeStringSize(1, v); for example
         * "abc" takes 1 tag byte, 1 length byte and 3 data bytes, 5 in all. A count that differs
         * from what writeTo emits would leave the output buffer short or partly unfilled.
         */
        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (ids != null) for (String v : ids) if (v != null && !v.isEmpty()) size += CodedOutputByteBufferNano.computeStringSize(1, v);
            return size;
        }

        /**
         * Merges fields from the stream into this instance; reading into an object that already
         * holds ids appends to them rather than replacing them.
         */
        @Override
        public StorageDTO mergeFrom(CodedInputByteBufferNano in) throws IOException {
            while (true) {
                int tag = in.readTag();
                switch (tag) {
                    // readTag yields 0 at the end of the buffer, or at the end of a nested
                    // message's length limit, and that is the only normal exit.
                    case 0:
                        return this;
                    // 10 = 1 << 3 | 2, which is field 1 with the length-delimited wire type. Each
                    // occurrence copies the array one slot longer and puts the new string last; a
                    // null array is treated as empty.
                    case 10: {
                        int n = ids == null ? 0 : ids.length;
                        String[] a = ids == null ? new String[1] : java.util.Arrays.copyOf(ids, n + 1);
                        a[n] = in.readString();
                        ids = a;
                        break;
                    }
                    default:
                        // Fields this type does not know are skipped and not stored, so a record
                        // read here and written again loses them. A false return means an
                        // end-group tag, which ends parsing with the fields read so far.
                        if (!WireFormatNano.parseUnknownField(in, tag)) return this;
                }
            }
        }
    }

    /**
     * One saved download, fields 1 to 22. Track lists, per-type track downloads, chunks, headers
     * and query parameters are repeated messages. The two DRM messages are single and may be null,
     * and the rest are scalars whose default is never written.
     */
    public static final class DownloadDTO extends MessageNano {
        public String id = "";
        public String remoteUrl = "";
        public String localBaseFolder = "";
        public String localManifestUrl = "";
        /**
         * Each instance starts with its own empty arrays, and parsing replaces rather than fills
         * them, so appending never touches another object's lists.
         */
        public AudioTrackDTO[] audioTracks = new AudioTrackDTO[0];
        public SubtitleTrackDTO[] subtitleTracks = new SubtitleTrackDTO[0];
        public VideoTrackQualityDTO[] videoTracks = new VideoTrackQualityDTO[0];
        public TrackDownloadDTO[] videoTrackDownloads = new TrackDownloadDTO[0];
        public TrackDownloadDTO[] audioTrackDownloads = new TrackDownloadDTO[0];
        public TrackDownloadDTO[] textTrackDownloads = new TrackDownloadDTO[0];
        /**
         * 0 is both the default and a usable index; since 0 is never written, a stored record
         * cannot tell a chosen index 0 from no choice.
         */
        public int selectedVideoTrack = 0;
        /**
         * Repeated int32 fields 12 and 13; they start as the shared empty int array, which parsing
         * replaces with new, longer arrays.
         */
        public int[] selectedAudioTracks = WireFormatNano.EMPTY_INT_ARRAY;
        public int[] selectedSubtitleTracks = WireFormatNano.EMPTY_INT_ARRAY;
        public ChunkDTO[] chunks = new ChunkDTO[0];
        public int state = 0;
        public int contentType = 0;
        public long bytesDownloaded = 0L;
        public boolean mergeVideoTracks = false;
        /**
         * null means absent: writeTo skips a null message and mergeFrom creates one only when its
         * tag arrives.
         */
        public DrmTodayConfigurationDTO drmTodayConfiguration = null;
        public DrmConfigurationDTO drmConfiguration = null;
        /**
         * Key/value entry messages in the same wire layout a protobuf map<string, string> uses,
         * but kept as arrays, so duplicate keys stay as separate entries in read order.
         */
        public HeadersEntry[] headers = new HeadersEntry[0];
        public QueryParamsEntry[] queryParams = new QueryParamsEntry[0];
        /**
         * One header pair, with the key as field 1 and the value as field 2; neither is written
         * when empty.
         */
        public static final class HeadersEntry extends MessageNano {
            public String key = "";
            public String value = "";

            public static HeadersEntry parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
                return MessageNano.mergeFrom(new HeadersEntry(), data);
            }

            /**
             * An entry with both strings empty writes no bytes of its own. The parent still sends
             * it as a zero-length message, so it survives a round trip as an entry of two empty
             * strings.
             */
            @Override
            public void writeTo(CodedOutputByteBufferNano out) throws IOException {
                if (key != null && !key.isEmpty()) out.writeString(1, key);
                if (value != null && !value.isEmpty()) out.writeString(2, value);
                super.writeTo(out);
            }

            @Override
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                if (key != null && !key.isEmpty()) size += CodedOutputByteBufferNano.computeStringSize(1, key);
                if (value != null && !value.isEmpty()) size += CodedOutputByteBufferNano.computeStringSize(2, value);
                return size;
            }

            @Override
            public HeadersEntry mergeFrom(CodedInputByteBufferNano in) throws IOException {
                while (true) {
                    int tag = in.readTag();
                    switch (tag) {
                        case 0:
                            return this;
                        // 10 is the key and 18 = 2 << 3 | 2 is the value; if a tag repeats, the
                        // later string overwrites the earlier one.
                        case 10:
                            key = in.readString();
                            break;
                        case 18:
                            value = in.readString();
                            break;
                        default:
                            if (!WireFormatNano.parseUnknownField(in, tag)) return this;
                    }
                }
            }
        }

        /**
         * Same two-field layout as HeadersEntry, so the bytes of one parse cleanly as the other;
         * only the parent's field number, 21 or 22, tells them apart.
         */
        public static final class QueryParamsEntry extends MessageNano {
            public String key = "";
            public String value = "";

            public static QueryParamsEntry parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
                return MessageNano.mergeFrom(new QueryParamsEntry(), data);
            }

            @Override
            public void writeTo(CodedOutputByteBufferNano out) throws IOException {
                if (key != null && !key.isEmpty()) out.writeString(1, key);
                if (value != null && !value.isEmpty()) out.writeString(2, value);
                super.writeTo(out);
            }

            /**
             * Both fields have 1-byte tags; for example, key "q" and value "1" count 3 + 3 = 6
             * bytes.
             */
            @Override
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                if (key != null && !key.isEmpty()) size += CodedOutputByteBufferNano.computeStringSize(1, key);
                if (value != null && !value.isEmpty()) size += CodedOutputByteBufferNano.computeStringSize(2, value);
                return size;
            }

            /**
             * Same tag handling as HeadersEntry: key at 10, value at 18, and anything else
             * skipped.
             */
            @Override
            public QueryParamsEntry mergeFrom(CodedInputByteBufferNano in) throws IOException {
                while (true) {
                    int tag = in.readTag();
                    switch (tag) {
                        case 0:
                            return this;
                        case 10:
                            key = in.readString();
                            break;
                        case 18:
                            value = in.readString();
                            break;
                        default:
                            if (!WireFormatNano.parseUnknownField(in, tag)) return this;
                    }
                }
            }
        }


        /**
         * Decodes one stored download record; nested arrays and DRM messages are built as their
         * tags are met.
         */
        public static DownloadDTO parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new DownloadDTO(), data);
        }

        /**
         * Writes fields 1 to 22 in number order. Strings go out only when non-empty, numbers only
         * when non-zero and booleans only when true. Message arrays skip null slots, so a null in
         * the middle of a list reads back as a shorter list with the later items moved up.
         */
        @Override
        public void writeTo(CodedOutputByteBufferNano out) throws IOException {
            if (id != null && !id.isEmpty()) out.writeString(1, id);
            if (remoteUrl != null && !remoteUrl.isEmpty()) out.writeString(2, remoteUrl);
            if (localBaseFolder != null && !localBaseFolder.isEmpty()) out.writeString(3, localBaseFolder);
            if (localManifestUrl != null && !localManifestUrl.isEmpty()) out.writeString(4, localManifestUrl);
            if (audioTracks != null) for (AudioTrackDTO v : audioTracks) if (v != null) out.writeMessage(5, v);
            if (subtitleTracks != null) for (SubtitleTrackDTO v : subtitleTracks) if (v != null) out.writeMessage(6, v);
            if (videoTracks != null) for (VideoTrackQualityDTO v : videoTracks) if (v != null) out.writeMessage(7, v);
            if (videoTrackDownloads != null) for (TrackDownloadDTO v : videoTrackDownloads) if (v != null) out.writeMessage(8, v);
            if (audioTrackDownloads != null) for (TrackDownloadDTO v : audioTrackDownloads) if (v != null) out.writeMessage(9, v);
            if (textTrackDownloads != null) for (TrackDownloadDTO v : textTrackDownloads) if (v != null) out.writeMessage(10, v);
            if (selectedVideoTrack != 0) out.writeInt32(11, selectedVideoTrack);
            // Unlike the scalars, every selected index is written, zeros included, since leaving
            // one out would shorten the list. Each value gets its own tag, 96 for field 12 and 104
            // for field 13, rather than one packed block.
            if (selectedAudioTracks != null) for (int v : selectedAudioTracks) if (true) out.writeInt32(12, v);
            if (selectedSubtitleTracks != null) for (int v : selectedSubtitleTracks) if (true) out.writeInt32(13, v);
            if (chunks != null) for (ChunkDTO v : chunks) if (v != null) out.writeMessage(14, v);
            if (state != 0) out.writeInt32(15, state);
            if (contentType != 0) out.writeInt32(16, contentType);
            // Field numbers from 16 up need a two-byte tag varint; 17 << 3 = 136 is written as
            // 0x88 0x01.
            if (bytesDownloaded != 0) out.writeInt64(17, bytesDownloaded);
            if (mergeVideoTracks) out.writeBool(18, mergeVideoTracks);
            // Each nested message is written as tag, length and body; the length is the child's
            // size cached by the last computeSerializedSize pass over this message.
            if (drmTodayConfiguration != null) out.writeMessage(19, drmTodayConfiguration);
            if (drmConfiguration != null) out.writeMessage(20, drmConfiguration);
            if (headers != null) for (HeadersEntry v : headers) if (v != null) out.writeMessage(21, v);
            if (queryParams != null) for (QueryParamsEntry v : queryParams) if (v != null) out.writeMessage(22, v);
            super.writeTo(out);
        }

        /**
         * Counts exactly what writeTo writes, under the same conditions. Its computeMessageSize
         * calls also cache each child's size, which writeTo later uses as that child's length
         * prefix, so no field may change between counting and writing.
         */
        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (id != null && !id.isEmpty()) size += CodedOutputByteBufferNano.computeStringSize(1, id);
            if (remoteUrl != null && !remoteUrl.isEmpty()) size += CodedOutputByteBufferNano.computeStringSize(2, remoteUrl);
            if (localBaseFolder != null && !localBaseFolder.isEmpty()) size += CodedOutputByteBufferNano.computeStringSize(3, localBaseFolder);
            if (localManifestUrl != null && !localManifestUrl.isEmpty()) size += CodedOutputByteBufferNano.computeStringSize(4, localManifestUrl);
            if (audioTracks != null) for (AudioTrackDTO v : audioTracks) if (v != null) size += CodedOutputByteBufferNano.computeMessageSize(5, v);
            if (subtitleTracks != null) for (SubtitleTrackDTO v : subtitleTracks) if (v != null) size += CodedOutputByteBufferNano.computeMessageSize(6, v);
            if (videoTracks != null) for (VideoTrackQualityDTO v : videoTracks) if (v != null) size += CodedOutputByteBufferNano.computeMessageSize(7, v);
            if (videoTrackDownloads != null) for (TrackDownloadDTO v : videoTrackDownloads) if (v != null) size += CodedOutputByteBufferNano.computeMessageSize(8, v);
            if (audioTrackDownloads != null) for (TrackDownloadDTO v : audioTrackDownloads) if (v != null) size += CodedOutputByteBufferNano.computeMessageSize(9, v);
            if (textTrackDownloads != null) for (TrackDownloadDTO v : textTrackDownloads) if (v != null) size += CodedOutputByteBufferNano.computeMessageSize(10, v);
            // computeInt32Size is 1 tag byte plus 1 to 5 value bytes for non-negative values. A
            // negative value is sign-extended to a 10-byte varint, so -1 here costs 11 bytes.
            if (selectedVideoTrack != 0) size += CodedOutputByteBufferNano.computeInt32Size(11, selectedVideoTrack);
            if (selectedAudioTracks != null) for (int v : selectedAudioTracks) if (true) size += CodedOutputByteBufferNano.computeInt32Size(12, v);
            if (selectedSubtitleTracks != null) for (int v : selectedSubtitleTracks) if (true) size += CodedOutputByteBufferNano.computeInt32Size(13, v);
            if (chunks != null) for (ChunkDTO v : chunks) if (v != null) size += CodedOutputByteBufferNano.computeMessageSize(14, v);
            if (state != 0) size += CodedOutputByteBufferNano.computeInt32Size(15, state);
            if (contentType != 0) size += CodedOutputByteBufferNano.computeInt32Size(16, contentType);
            // Example: 1,000,000 is below 2^21, so it takes 3 varint bytes; with the 2-byte tag
            // for field 17 that makes 5 bytes.
            if (bytesDownloaded != 0) size += CodedOutputByteBufferNano.computeInt64Size(17, bytesDownloaded);
            if (mergeVideoTracks) size += CodedOutputByteBufferNano.computeBoolSize(18, mergeVideoTracks);
            if (drmTodayConfiguration != null) size += CodedOutputByteBufferNano.computeMessageSize(19, drmTodayConfiguration);
            if (drmConfiguration != null) size += CodedOutputByteBufferNano.computeMessageSize(20, drmConfiguration);
            // An entry with an empty key and an empty value still adds 2 tag bytes and a 1-byte
            // zero length, 3 bytes in all.
            if (headers != null) for (HeadersEntry v : headers) if (v != null) size += CodedOutputByteBufferNano.computeMessageSize(21, v);
            if (queryParams != null) for (QueryParamsEntry v : queryParams) if (v != null) size += CodedOutputByteBufferNano.computeMessageSize(22, v);
            return size;
        }

        /**
         * Scalars and strings are overwritten by a later occurrence, and repeated fields are
         * appended to. A DRM message already present is merged into rather than replaced.
         */
        @Override
        public DownloadDTO mergeFrom(CodedInputByteBufferNano in) throws IOException {
            while (true) {
                int tag = in.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // Tag = field number << 3 | wire type: 10, 18, 26 and 34 are fields 1 to 4
                    // with wire type 2, length-delimited.
                    case 10:
                        id = in.readString();
                        break;
                    case 18:
                        remoteUrl = in.readString();
                        break;
                    case 26:
                        localBaseFolder = in.readString();
                        break;
                    case 34:
                        localManifestUrl = in.readString();
                        break;
                    // 42 = 5 << 3 | 2. A fresh element is appended first and then filled by
                    // readMessage, which limits its parse to the element's length prefix and
                    // restores the outer limit afterwards.
                    case 42: {
                        int n = audioTracks == null ? 0 : audioTracks.length;
                        AudioTrackDTO[] a = audioTracks == null ? new AudioTrackDTO[1] : java.util.Arrays.copyOf(audioTracks, n + 1);
                        a[n] = new AudioTrackDTO();
                        in.readMessage(a[n]);
                        audioTracks = a;
                        break;
                    }
                    case 50: {
                        int n = subtitleTracks == null ? 0 : subtitleTracks.length;
                        SubtitleTrackDTO[] a = subtitleTracks == null ? new SubtitleTrackDTO[1] : java.util.Arrays.copyOf(subtitleTracks, n + 1);
                        a[n] = new SubtitleTrackDTO();
                        in.readMessage(a[n]);
                        subtitleTracks = a;
                        break;
                    }
                    case 58: {
                        int n = videoTracks == null ? 0 : videoTracks.length;
                        VideoTrackQualityDTO[] a = videoTracks == null ? new VideoTrackQualityDTO[1] : java.util.Arrays.copyOf(videoTracks, n + 1);
                        a[n] = new VideoTrackQualityDTO();
                        in.readMessage(a[n]);
                        videoTracks = a;
                        break;
                    }
                    // 66, 74 and 82 are fields 8, 9 and 10. All three hold TrackDownloadDTO, so
                    // only the field number decides whether an entry is a video, audio or text
                    // track download.
                    case 66: {
                        int n = videoTrackDownloads == null ? 0 : videoTrackDownloads.length;
                        TrackDownloadDTO[] a = videoTrackDownloads == null ? new TrackDownloadDTO[1] : java.util.Arrays.copyOf(videoTrackDownloads, n + 1);
                        a[n] = new TrackDownloadDTO();
                        in.readMessage(a[n]);
                        videoTrackDownloads = a;
                        break;
                    }
                    case 74: {
                        int n = audioTrackDownloads == null ? 0 : audioTrackDownloads.length;
                        TrackDownloadDTO[] a = audioTrackDownloads == null ? new TrackDownloadDTO[1] : java.util.Arrays.copyOf(audioTrackDownloads, n + 1);
                        a[n] = new TrackDownloadDTO();
                        in.readMessage(a[n]);
                        audioTrackDownloads = a;
                        break;
                    }
                    case 82: {
                        int n = textTrackDownloads == null ? 0 : textTrackDownloads.length;
                        TrackDownloadDTO[] a = textTrackDownloads == null ? new TrackDownloadDTO[1] : java.util.Arrays.copyOf(textTrackDownloads, n + 1);
                        a[n] = new TrackDownloadDTO();
                        in.readMessage(a[n]);
                        textTrackDownloads = a;
                        break;
                    }
                    // 88 = 11 << 3 | 0, a varint; a second occurrence replaces the first.
                    case 88:
                        selectedVideoTrack = in.readInt32();
                        break;
                    // 96 and 104 are fields 12 and 13, read as one varint per tag, the form
                    // writeTo produces.
                    case 96: {
                        int n = selectedAudioTracks == null ? 0 : selectedAudioTracks.length;
                        int[] a = selectedAudioTracks == null ? new int[1] : java.util.Arrays.copyOf(selectedAudioTracks, n + 1);
                        a[n] = in.readInt32();
                        selectedAudioTracks = a;
                        break;
                    }
                    case 104: {
                        int n = selectedSubtitleTracks == null ? 0 : selectedSubtitleTracks.length;
                        int[] a = selectedSubtitleTracks == null ? new int[1] : java.util.Arrays.copyOf(selectedSubtitleTracks, n + 1);
                        a[n] = in.readInt32();
                        selectedSubtitleTracks = a;
                        break;
                    }
                    // 114 = 14 << 3 | 2, one ChunkDTO per occurrence, kept in stream order.
                    case 114: {
                        int n = chunks == null ? 0 : chunks.length;
                        ChunkDTO[] a = chunks == null ? new ChunkDTO[1] : java.util.Arrays.copyOf(chunks, n + 1);
                        a[n] = new ChunkDTO();
                        in.readMessage(a[n]);
                        chunks = a;
                        break;
                    }
                    // 120 = 15 << 3 | 0; this and the next three tags are plain varints.
                    case 120:
                        state = in.readInt32();
                        break;
                    // 128 = 16 << 3 is sent as the two bytes 0x80 0x01; readTag returns the
                    // decoded number, so cases above 127 match as plain ints.
                    case 128:
                        contentType = in.readInt32();
                        break;
                    case 136:
                        bytesDownloaded = in.readInt64();
                        break;
                    // 144 = 18 << 3 | 0; any non-zero varint reads as true.
                    case 144:
                        mergeVideoTracks = in.readBool();
                        break;
                    // 154 = 19 << 3 | 2. A message already set is merged into, so a second
                    // occurrence only overwrites the fields it carries and keeps the others.
                    case 154:
                        if (drmTodayConfiguration == null) drmTodayConfiguration = new DrmTodayConfigurationDTO();
                        in.readMessage(drmTodayConfiguration);
                        break;
                    case 162:
                        if (drmConfiguration == null) drmConfiguration = new DrmConfigurationDTO();
                        in.readMessage(drmConfiguration);
                        break;
                    // 170 and 178 are fields 21 and 22, one entry message per occurrence.
                    case 170: {
                        int n = headers == null ? 0 : headers.length;
                        HeadersEntry[] a = headers == null ? new HeadersEntry[1] : java.util.Arrays.copyOf(headers, n + 1);
                        a[n] = new HeadersEntry();
                        in.readMessage(a[n]);
                        headers = a;
                        break;
                    }
                    case 178: {
                        int n = queryParams == null ? 0 : queryParams.length;
                        QueryParamsEntry[] a = queryParams == null ? new QueryParamsEntry[1] : java.util.Arrays.copyOf(queryParams, n + 1);
                        a[n] = new QueryParamsEntry();
                        in.readMessage(a[n]);
                        queryParams = a;
                        break;
                    }
                    // Unknown tags are skipped without being kept; a false return, for an
                    // end-group tag, ends the parse early.
                    default:
                        if (!WireFormatNano.parseUnknownField(in, tag)) return this;
                }
            }
        }
    }

    /**
     * Download progress of one track: nine scalar fields, all varints, so each tag is simply
     * fieldNumber << 3, from 8 up to 72.
     */
    public static final class TrackDownloadDTO extends MessageNano {
        public long positionUs = 0L;
        public int type = 0;
        public int originalCompositeIndex = 0;
        public int enumIndex = 0;
        public boolean removeHdContent = false;
        public long bytesRead = 0L;
        public boolean completed = false;
        public int contentType = 0;
        /**
         * Field 9; it shares its name with the local counter in computeSerializedSize.
         */
        public long size = 0L;

        public static TrackDownloadDTO parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new TrackDownloadDTO(), data);
        }

        /**
         * Zero and false values are left out, so a track with no progress yet serializes to
         * nothing and its parent writes it as a zero-length message.
         */
        @Override
        public void writeTo(CodedOutputByteBufferNano out) throws IOException {
            if (positionUs != 0) out.writeInt64(1, positionUs);
            if (type != 0) out.writeInt32(2, type);
            if (originalCompositeIndex != 0) out.writeInt32(3, originalCompositeIndex);
            if (enumIndex != 0) out.writeInt32(4, enumIndex);
            if (removeHdContent) out.writeBool(5, removeHdContent);
            if (bytesRead != 0) out.writeInt64(6, bytesRead);
            if (completed) out.writeBool(7, completed);
            if (contentType != 0) out.writeInt32(8, contentType);
            if (size != 0) out.writeInt64(9, size);
            super.writeTo(out);
        }

        /**
         * The local int named size hides the long field of the same name, so the last check must
         * read this.size; without the qualifier it would test and count the running total instead.
         */
        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (positionUs != 0) size += CodedOutputByteBufferNano.computeInt64Size(1, positionUs);
            if (type != 0) size += CodedOutputByteBufferNano.computeInt32Size(2, type);
            if (originalCompositeIndex != 0) size += CodedOutputByteBufferNano.computeInt32Size(3, originalCompositeIndex);
            if (enumIndex != 0) size += CodedOutputByteBufferNano.computeInt32Size(4, enumIndex);
            if (removeHdContent) size += CodedOutputByteBufferNano.computeBoolSize(5, removeHdContent);
            if (bytesRead != 0) size += CodedOutputByteBufferNano.computeInt64Size(6, bytesRead);
            if (completed) size += CodedOutputByteBufferNano.computeBoolSize(7, completed);
            if (contentType != 0) size += CodedOutputByteBufferNano.computeInt32Size(8, contentType);
            if (this.size != 0) size += CodedOutputByteBufferNano.computeInt64Size(9, this.size);
            return size;
        }

        @Override
        public TrackDownloadDTO mergeFrom(CodedInputByteBufferNano in) throws IOException {
            while (true) {
                int tag = in.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // 8, 16, 24 and so on up to 72 are fields 1 to 9 with wire type 0; int64 and
                    // bool share that varint wire type.
                    case 8:
                        positionUs = in.readInt64();
                        break;
                    case 16:
                        type = in.readInt32();
                        break;
                    case 24:
                        originalCompositeIndex = in.readInt32();
                        break;
                    case 32:
                        enumIndex = in.readInt32();
                        break;
                    case 40:
                        removeHdContent = in.readBool();
                        break;
                    case 48:
                        bytesRead = in.readInt64();
                        break;
                    case 56:
                        completed = in.readBool();
                        break;
                    case 64:
                        contentType = in.readInt32();
                        break;
                    case 72:
                        // 72 = 9 << 3; here no local variable hides the field, so the plain name
                        // assigns it.
                        size = in.readInt64();
                        break;
                    default:
                        if (!WireFormatNano.parseUnknownField(in, tag)) return this;
                }
            }
        }
    }

    /**
     * One stored chunk: its source uri and local file as strings, media times, byte position and
     * length, progress, two indices and a finished flag, fields 1 to 12.
     */
    public static final class ChunkDTO extends MessageNano {
        public String uri = "";
        public int mediaType = 0;
        public int chunkType = 0;
        public long mediaStartUs = 0L;
        /**
         * Field 5; like every int64 here it is omitted at 0, so a chunk whose media starts at 0
         * carries no field 4.
         */
        public long mediaEndtUs = 0L;
        public long position = 0L;
        public long length = 0L;
        public long bytesRead = 0L;
        public String file = "";
        public int index = 0;
        public int trackIndex = 0;
        public boolean finished = false;

        public static ChunkDTO parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new ChunkDTO(), data);
        }

        /**
         * Written in field order: uri first, then the two type numbers, times, byte counters,
         * file, indices and the flag.
         */
        @Override
        public void writeTo(CodedOutputByteBufferNano out) throws IOException {
            if (uri != null && !uri.isEmpty()) out.writeString(1, uri);
            if (mediaType != 0) out.writeInt32(2, mediaType);
            if (chunkType != 0) out.writeInt32(3, chunkType);
            if (mediaStartUs != 0) out.writeInt64(4, mediaStartUs);
            if (mediaEndtUs != 0) out.writeInt64(5, mediaEndtUs);
            if (position != 0) out.writeInt64(6, position);
            if (length != 0) out.writeInt64(7, length);
            if (bytesRead != 0) out.writeInt64(8, bytesRead);
            // file is written only once non-empty, the same rule as uri.
            if (file != null && !file.isEmpty()) out.writeString(9, file);
            if (index != 0) out.writeInt32(10, index);
            if (trackIndex != 0) out.writeInt32(11, trackIndex);
            if (finished) out.writeBool(12, finished);
            super.writeTo(out);
        }

        /**
         * Mirrors writeTo field for field. Example: a chunk with only finished set counts
         * computeBoolSize(12, true), which is 1 tag byte (96) plus 1 value byte, 2 bytes.
         */
        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (uri != null && !uri.isEmpty()) size += CodedOutputByteBufferNano.computeStringSize(1, uri);
            if (mediaType != 0) size += CodedOutputByteBufferNano.computeInt32Size(2, mediaType);
            if (chunkType != 0) size += CodedOutputByteBufferNano.computeInt32Size(3, chunkType);
            if (mediaStartUs != 0) size += CodedOutputByteBufferNano.computeInt64Size(4, mediaStartUs);
            if (mediaEndtUs != 0) size += CodedOutputByteBufferNano.computeInt64Size(5, mediaEndtUs);
            if (position != 0) size += CodedOutputByteBufferNano.computeInt64Size(6, position);
            if (length != 0) size += CodedOutputByteBufferNano.computeInt64Size(7, length);
            if (bytesRead != 0) size += CodedOutputByteBufferNano.computeInt64Size(8, bytesRead);
            if (file != null && !file.isEmpty()) size += CodedOutputByteBufferNano.computeStringSize(9, file);
            if (index != 0) size += CodedOutputByteBufferNano.computeInt32Size(10, index);
            if (trackIndex != 0) size += CodedOutputByteBufferNano.computeInt32Size(11, trackIndex);
            if (finished) size += CodedOutputByteBufferNano.computeBoolSize(12, finished);
            return size;
        }

        @Override
        public ChunkDTO mergeFrom(CodedInputByteBufferNano in) throws IOException {
            while (true) {
                int tag = in.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // 10 and 74 are the two strings (fields 1 and 9, wire type 2); every other tag
                    // is a varint with wire type 0.
                    case 10:
                        uri = in.readString();
                        break;
                    case 16:
                        mediaType = in.readInt32();
                        break;
                    case 24:
                        chunkType = in.readInt32();
                        break;
                    case 32:
                        mediaStartUs = in.readInt64();
                        break;
                    case 40:
                        mediaEndtUs = in.readInt64();
                        break;
                    case 48:
                        position = in.readInt64();
                        break;
                    case 56:
                        length = in.readInt64();
                        break;
                    case 64:
                        bytesRead = in.readInt64();
                        break;
                    case 74:
                        file = in.readString();
                        break;
                    case 80:
                        index = in.readInt32();
                        break;
                    case 88:
                        trackIndex = in.readInt32();
                        break;
                    case 96:
                        finished = in.readBool();
                        break;
                    default:
                        if (!WireFormatNano.parseUnknownField(in, tag)) return this;
                }
            }
        }
    }

    /**
     * Description of one audio track: numeric properties, one float sampling rate and five
     * strings, fields 1 to 11.
     */
    public static final class AudioTrackDTO extends MessageNano {
        public int trackIndex = 0;
        public int bitrate = 0;
        public long durationUs = 0L;
        public int audioChannels = 0;
        /**
         * Field 5, a float sent as a fixed 4-byte value, so 44100f costs 5 bytes with its tag
         * whatever the value.
         */
        public float audioSamplingRate = 0f;
        public String language = "";
        public String codecs = "";
        public String mimeType = "";
        public String name = "";
        public String id = "";
        public int originalCompositeIndex = 0;

        public static AudioTrackDTO parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new AudioTrackDTO(), data);
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano out) throws IOException {
            if (trackIndex != 0) out.writeInt32(1, trackIndex);
            if (bitrate != 0) out.writeInt32(2, bitrate);
            if (durationUs != 0) out.writeInt64(3, durationUs);
            if (audioChannels != 0) out.writeInt32(4, audioChannels);
            // The 0f test also drops -0f, which compares equal to 0f and reads back as 0f; NaN
            // compares unequal and is written.
            if (audioSamplingRate != 0f) out.writeFloat(5, audioSamplingRate);
            if (language != null && !language.isEmpty()) out.writeString(6, language);
            if (codecs != null && !codecs.isEmpty()) out.writeString(7, codecs);
            if (mimeType != null && !mimeType.isEmpty()) out.writeString(8, mimeType);
            if (name != null && !name.isEmpty()) out.writeString(9, name);
            if (id != null && !id.isEmpty()) out.writeString(10, id);
            if (originalCompositeIndex != 0) out.writeInt32(11, originalCompositeIndex);
            super.writeTo(out);
        }

        /**
         * Counts the same fields; computeFloatSize here is always 1 tag byte plus 4.
         */
        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (trackIndex != 0) size += CodedOutputByteBufferNano.computeInt32Size(1, trackIndex);
            if (bitrate != 0) size += CodedOutputByteBufferNano.computeInt32Size(2, bitrate);
            if (durationUs != 0) size += CodedOutputByteBufferNano.computeInt64Size(3, durationUs);
            if (audioChannels != 0) size += CodedOutputByteBufferNano.computeInt32Size(4, audioChannels);
            if (audioSamplingRate != 0f) size += CodedOutputByteBufferNano.computeFloatSize(5, audioSamplingRate);
            if (language != null && !language.isEmpty()) size += CodedOutputByteBufferNano.computeStringSize(6, language);
            if (codecs != null && !codecs.isEmpty()) size += CodedOutputByteBufferNano.computeStringSize(7, codecs);
            if (mimeType != null && !mimeType.isEmpty()) size += CodedOutputByteBufferNano.computeStringSize(8, mimeType);
            if (name != null && !name.isEmpty()) size += CodedOutputByteBufferNano.computeStringSize(9, name);
            if (id != null && !id.isEmpty()) size += CodedOutputByteBufferNano.computeStringSize(10, id);
            if (originalCompositeIndex != 0) size += CodedOutputByteBufferNano.computeInt32Size(11, originalCompositeIndex);
            return size;
        }

        @Override
        public AudioTrackDTO mergeFrom(CodedInputByteBufferNano in) throws IOException {
            while (true) {
                int tag = in.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        trackIndex = in.readInt32();
                        break;
                    case 16:
                        bitrate = in.readInt32();
                        break;
                    case 24:
                        durationUs = in.readInt64();
                        break;
                    case 32:
                        audioChannels = in.readInt32();
                        break;
                    // 45 = 5 << 3 | 5; wire type 5 is the fixed 32-bit form that readFloat
                    // expects.
                    case 45:
                        audioSamplingRate = in.readFloat();
                        break;
                    // 50 through 82 are fields 6 to 10, the five strings, each length-delimited.
                    case 50:
                        language = in.readString();
                        break;
                    case 58:
                        codecs = in.readString();
                        break;
                    case 66:
                        mimeType = in.readString();
                        break;
                    case 74:
                        name = in.readString();
                        break;
                    case 82:
                        id = in.readString();
                        break;
                    // 88 = 11 << 3 | 0, the last field of this type.
                    case 88:
                        originalCompositeIndex = in.readInt32();
                        break;
                    default:
                        if (!WireFormatNano.parseUnknownField(in, tag)) return this;
                }
            }
        }
    }

    /**
     * One subtitle track: index, language, mime type, name, url, id and the original composite
     * index, fields 1 to 7.
     */
    public static final class SubtitleTrackDTO extends MessageNano {
        public int trackIndex = 0;
        public String language = "";
        public String mimeType = "";
        public String name = "";
        public String url = "";
        public String id = "";
        public int originalCompositeIndex = 0;

        public static SubtitleTrackDTO parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new SubtitleTrackDTO(), data);
        }

        /**
         * Strings are skipped when empty and ints when 0, so a track holding only trackIndex 0
         * writes nothing at all.
         */
        @Override
        public void writeTo(CodedOutputByteBufferNano out) throws IOException {
            if (trackIndex != 0) out.writeInt32(1, trackIndex);
            if (language != null && !language.isEmpty()) out.writeString(2, language);
            if (mimeType != null && !mimeType.isEmpty()) out.writeString(3, mimeType);
            if (name != null && !name.isEmpty()) out.writeString(4, name);
            if (url != null && !url.isEmpty()) out.writeString(5, url);
            if (id != null && !id.isEmpty()) out.writeString(6, id);
            if (originalCompositeIndex != 0) out.writeInt32(7, originalCompositeIndex);
            super.writeTo(out);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (trackIndex != 0) size += CodedOutputByteBufferNano.computeInt32Size(1, trackIndex);
            if (language != null && !language.isEmpty()) size += CodedOutputByteBufferNano.computeStringSize(2, language);
            if (mimeType != null && !mimeType.isEmpty()) size += CodedOutputByteBufferNano.computeStringSize(3, mimeType);
            if (name != null && !name.isEmpty()) size += CodedOutputByteBufferNano.computeStringSize(4, name);
            if (url != null && !url.isEmpty()) size += CodedOutputByteBufferNano.computeStringSize(5, url);
            if (id != null && !id.isEmpty()) size += CodedOutputByteBufferNano.computeStringSize(6, id);
            if (originalCompositeIndex != 0) size += CodedOutputByteBufferNano.computeInt32Size(7, originalCompositeIndex);
            return size;
        }

        /**
         * 8 and 56 are the varint fields 1 and 7; 18 to 50 are the five strings, fields 2 to 6.
         */
        @Override
        public SubtitleTrackDTO mergeFrom(CodedInputByteBufferNano in) throws IOException {
            while (true) {
                int tag = in.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        trackIndex = in.readInt32();
                        break;
                    case 18:
                        language = in.readString();
                        break;
                    case 26:
                        mimeType = in.readString();
                        break;
                    case 34:
                        name = in.readString();
                        break;
                    case 42:
                        url = in.readString();
                        break;
                    case 50:
                        id = in.readString();
                        break;
                    case 56:
                        originalCompositeIndex = in.readInt32();
                        break;
                    default:
                        if (!WireFormatNano.parseUnknownField(in, tag)) return this;
                }
            }
        }
    }

    /**
     * One video quality: bitrate, width, height, frame rate, two indices, codecs and mime type,
     * fields 1 to 8.
     */
    public static final class VideoTrackQualityDTO extends MessageNano {
        public int bitrate = 0;
        public int width = 0;
        public int height = 0;
        public float frameRate = 0f;
        public int trackIndex = 0;
        public int originalTrackIndex = 0;
        public String codecs = "";
        public String mimeType = "";

        public static VideoTrackQualityDTO parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new VideoTrackQualityDTO(), data);
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano out) throws IOException {
            if (bitrate != 0) out.writeInt32(1, bitrate);
            if (width != 0) out.writeInt32(2, width);
            if (height != 0) out.writeInt32(3, height);
            // Field 4 is a 4-byte float, skipped at 0f like the float in AudioTrackDTO.
            if (frameRate != 0f) out.writeFloat(4, frameRate);
            if (trackIndex != 0) out.writeInt32(5, trackIndex);
            if (originalTrackIndex != 0) out.writeInt32(6, originalTrackIndex);
            if (codecs != null && !codecs.isEmpty()) out.writeString(7, codecs);
            if (mimeType != null && !mimeType.isEmpty()) out.writeString(8, mimeType);
            super.writeTo(out);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (bitrate != 0) size += CodedOutputByteBufferNano.computeInt32Size(1, bitrate);
            if (width != 0) size += CodedOutputByteBufferNano.computeInt32Size(2, width);
            if (height != 0) size += CodedOutputByteBufferNano.computeInt32Size(3, height);
            if (frameRate != 0f) size += CodedOutputByteBufferNano.computeFloatSize(4, frameRate);
            if (trackIndex != 0) size += CodedOutputByteBufferNano.computeInt32Size(5, trackIndex);
            if (originalTrackIndex != 0) size += CodedOutputByteBufferNano.computeInt32Size(6, originalTrackIndex);
            if (codecs != null && !codecs.isEmpty()) size += CodedOutputByteBufferNano.computeStringSize(7, codecs);
            if (mimeType != null && !mimeType.isEmpty()) size += CodedOutputByteBufferNano.computeStringSize(8, mimeType);
            return size;
        }

        @Override
        public VideoTrackQualityDTO mergeFrom(CodedInputByteBufferNano in) throws IOException {
            while (true) {
                int tag = in.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        bitrate = in.readInt32();
                        break;
                    case 16:
                        width = in.readInt32();
                        break;
                    case 24:
                        height = in.readInt32();
                        break;
                    // 37 = 4 << 3 | 5, fixed 32-bit.
                    case 37:
                        frameRate = in.readFloat();
                        break;
                    case 40:
                        trackIndex = in.readInt32();
                        break;
                    case 48:
                        originalTrackIndex = in.readInt32();
                        break;
                    // 58 and 66 are the strings codecs and mimeType, fields 7 and 8.
                    case 58:
                        codecs = in.readString();
                        break;
                    case 66:
                        mimeType = in.readString();
                        break;
                    default:
                        if (!WireFormatNano.parseUnknownField(in, tag)) return this;
                }
            }
        }
    }

    /**
     * DRM settings stored with a download: a url, a flag, two int settings and an offline id,
     * fields 1 to 5.
     */
    public static final class DrmConfigurationDTO extends MessageNano {
        public String url = "";
        public boolean playClearSamplesWithoutKeys = false;
        public int drm = 0;
        public int audioDrm = 0;
        public String offlineId = "";

        public static DrmConfigurationDTO parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new DrmConfigurationDTO(), data);
        }

        /**
         * Only non-default fields are written. When all are default, the parent still writes this
         * message because it is non-null, as a zero-length body.
         */
        @Override
        public void writeTo(CodedOutputByteBufferNano out) throws IOException {
            if (url != null && !url.isEmpty()) out.writeString(1, url);
            if (playClearSamplesWithoutKeys) out.writeBool(2, playClearSamplesWithoutKeys);
            if (drm != 0) out.writeInt32(3, drm);
            if (audioDrm != 0) out.writeInt32(4, audioDrm);
            if (offlineId != null && !offlineId.isEmpty()) out.writeString(5, offlineId);
            super.writeTo(out);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (url != null && !url.isEmpty()) size += CodedOutputByteBufferNano.computeStringSize(1, url);
            if (playClearSamplesWithoutKeys) size += CodedOutputByteBufferNano.computeBoolSize(2, playClearSamplesWithoutKeys);
            if (drm != 0) size += CodedOutputByteBufferNano.computeInt32Size(3, drm);
            if (audioDrm != 0) size += CodedOutputByteBufferNano.computeInt32Size(4, audioDrm);
            if (offlineId != null && !offlineId.isEmpty()) size += CodedOutputByteBufferNano.computeStringSize(5, offlineId);
            return size;
        }

        /**
         * Tags 10 and 42 are the two strings, and 16, 24 and 32 are the varints. Fields absent
         * from the input keep whatever this instance held.
         */
        @Override
        public DrmConfigurationDTO mergeFrom(CodedInputByteBufferNano in) throws IOException {
            while (true) {
                int tag = in.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        url = in.readString();
                        break;
                    case 16:
                        playClearSamplesWithoutKeys = in.readBool();
                        break;
                    case 24:
                        drm = in.readInt32();
                        break;
                    case 32:
                        audioDrm = in.readInt32();
                        break;
                    case 42:
                        offlineId = in.readString();
                        break;
                    default:
                        if (!WireFormatNano.parseUnknownField(in, tag)) return this;
                }
            }
        }
    }

    /**
     * The other DRM settings variant: assetId, url, merchant, user, sessionId, mobileUrl and
     * offlineId as strings, plus the int drm and the flag mobile, fields 1 to 9.
     */
    public static final class DrmTodayConfigurationDTO extends MessageNano {
        public String assetId = "";
        public String url = "";
        public String merchant = "";
        public int drm = 0;
        public String user = "";
        public String sessionId = "";
        public boolean mobile = false;
        public String mobileUrl = "";
        public String offlineId = "";

        public static DrmTodayConfigurationDTO parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new DrmTodayConfigurationDTO(), data);
        }

        /**
         * Same rule as the rest: empty strings, 0 and false are left out, so a default instance
         * writes an empty body.
         */
        @Override
        public void writeTo(CodedOutputByteBufferNano out) throws IOException {
            if (assetId != null && !assetId.isEmpty()) out.writeString(1, assetId);
            if (url != null && !url.isEmpty()) out.writeString(2, url);
            if (merchant != null && !merchant.isEmpty()) out.writeString(3, merchant);
            if (drm != 0) out.writeInt32(4, drm);
            if (user != null && !user.isEmpty()) out.writeString(5, user);
            if (sessionId != null && !sessionId.isEmpty()) out.writeString(6, sessionId);
            if (mobile) out.writeBool(7, mobile);
            if (mobileUrl != null && !mobileUrl.isEmpty()) out.writeString(8, mobileUrl);
            if (offlineId != null && !offlineId.isEmpty()) out.writeString(9, offlineId);
            super.writeTo(out);
        }

        /**
         * Every field number here is below 16, so each tag costs one byte.
         */
        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (assetId != null && !assetId.isEmpty()) size += CodedOutputByteBufferNano.computeStringSize(1, assetId);
            if (url != null && !url.isEmpty()) size += CodedOutputByteBufferNano.computeStringSize(2, url);
            if (merchant != null && !merchant.isEmpty()) size += CodedOutputByteBufferNano.computeStringSize(3, merchant);
            if (drm != 0) size += CodedOutputByteBufferNano.computeInt32Size(4, drm);
            if (user != null && !user.isEmpty()) size += CodedOutputByteBufferNano.computeStringSize(5, user);
            if (sessionId != null && !sessionId.isEmpty()) size += CodedOutputByteBufferNano.computeStringSize(6, sessionId);
            if (mobile) size += CodedOutputByteBufferNano.computeBoolSize(7, mobile);
            if (mobileUrl != null && !mobileUrl.isEmpty()) size += CodedOutputByteBufferNano.computeStringSize(8, mobileUrl);
            if (offlineId != null && !offlineId.isEmpty()) size += CodedOutputByteBufferNano.computeStringSize(9, offlineId);
            return size;
        }

        /**
         * The seven strings arrive with wire type 2 (10, 18, 26, 42, 50, 66, 74); 32 and 56 are
         * the varints drm and mobile.
         */
        @Override
        public DrmTodayConfigurationDTO mergeFrom(CodedInputByteBufferNano in) throws IOException {
            while (true) {
                int tag = in.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        assetId = in.readString();
                        break;
                    case 18:
                        url = in.readString();
                        break;
                    case 26:
                        merchant = in.readString();
                        break;
                    case 32:
                        drm = in.readInt32();
                        break;
                    case 42:
                        user = in.readString();
                        break;
                    case 50:
                        sessionId = in.readString();
                        break;
                    case 56:
                        mobile = in.readBool();
                        break;
                    case 66:
                        mobileUrl = in.readString();
                        break;
                    case 74:
                        offlineId = in.readString();
                        break;
                    default:
                        if (!WireFormatNano.parseUnknownField(in, tag)) return this;
                }
            }
        }
    }

}
