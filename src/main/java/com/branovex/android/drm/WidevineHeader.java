/*
 * Reads and writes the header message by hand with protobuf-nano. parseFrom hands bytes to
 * mergeFrom, which fills the fields tag by tag. Serializing sizes the buffer with
 * computeSerializedSize and fills it with writeTo. The outer class cannot be instantiated.
 */
package com.branovex.android.drm;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/** The Widevine PSSH data message (WidevineCencHeader) as protobuf-nano. */
public final class WidevineHeader {
    private WidevineHeader() {}

    public static final class WidevineCencHeader extends MessageNano {
        /** 0 unencrypted, 1 AES-CTR. */
        public int algorithm;
        public byte[][] keyId = WireFormatNano.EMPTY_BYTES_ARRAY;
        public String provider = "";
        public byte[] contentId = WireFormatNano.EMPTY_BYTES;
        public String policy = "";

        /**
         * Starts from a fresh message, so absent fields keep their defaults; malformed bytes throw
         * InvalidProtocolBufferNanoException.
         */
        public static WidevineCencHeader parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new WidevineCencHeader(), data);
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano out) throws IOException {
            // Fields at their default value are left out, so a header with algorithm 0 and no
            // provider writes neither field 1 nor field 3.
            if (algorithm != 0) out.writeInt32(1, algorithm);
            for (byte[] id : keyId) if (id != null) out.writeBytes(2, id);
            if (!provider.isEmpty()) out.writeString(3, provider);
            if (contentId.length > 0) out.writeBytes(4, contentId);
            if (!policy.isEmpty()) out.writeString(6, policy);
            super.writeTo(out);
        }

        @Override
        protected int computeSerializedSize() {
            // Must add exactly what writeTo writes, field for field, because the output buffer is
            // sized from this sum.
            int size = super.computeSerializedSize();
            if (algorithm != 0) size += CodedOutputByteBufferNano.computeInt32Size(1, algorithm);
            for (byte[] id : keyId) if (id != null) size += CodedOutputByteBufferNano.computeBytesSize(2, id);
            if (!provider.isEmpty()) size += CodedOutputByteBufferNano.computeStringSize(3, provider);
            if (contentId.length > 0) size += CodedOutputByteBufferNano.computeBytesSize(4, contentId);
            if (!policy.isEmpty()) size += CodedOutputByteBufferNano.computeStringSize(6, policy);
            return size;
        }

        @Override
        public WidevineCencHeader mergeFrom(CodedInputByteBufferNano in) throws IOException {
            while (true) {
                int tag = in.readTag();
                switch (tag) {
                    // readTag returns 0 at the end of the input, which ends parsing.
                    case 0: return this;
                    // Each tag is the field number times 8 plus the wire type: 8 is field 1 as a
                    // varint, and 50 is field 6, length-delimited.
                    case 8: algorithm = in.readInt32(); break;
                    case 18: {
                        // A repeated field: each occurrence copies the array into one a slot
                        // larger and appends, so ids keep their wire order.
                        byte[][] ids = new byte[keyId.length + 1][];
                        System.arraycopy(keyId, 0, ids, 0, keyId.length);
                        ids[keyId.length] = in.readBytes();
                        keyId = ids;
                        break;
                    }
                    case 26: provider = in.readString(); break;
                    case 34: contentId = in.readBytes(); break;
                    case 50: policy = in.readString(); break;
                    default:
                        // Other fields, field 5 included, are skipped, and parsing stops if
                        // skipping reports the end of a group.
                        if (!WireFormatNano.parseUnknownField(in, tag)) return this;
                }
            }
        }
    }
}
