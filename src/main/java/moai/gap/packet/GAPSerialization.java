/*
 * Frames packets on a connection: a 4-byte length prefix, then the encrypted packet bytes. On
 * write, a packet is serialized into a scratch buffer and encrypted with RSA for the session start
 * and AES otherwise. On read, the frame is AES-decrypted and its command picks a response packet
 * through PacketFactory. setPubKey must come before the first write and setAesKey before any later
 * write or read.
 */
package moai.gap.packet;

import com.esotericsoftware.minlog.Log;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import moai.gap.net.Connection;
import moai.gap.net.Serialization;
import moai.gap.util.Crypto;

public class GAPSerialization implements Serialization {

    private static final String TAG = "GAPSerialization";

    /**
     * Scratch buffers reused on every call, so one instance serves one connection at a time; their
     * sizes cap the plaintext of one packet.
     */
    ByteBuffer cipherBuffer = ByteBuffer.allocate(32768);
    ByteBuffer decipherBuffer = ByteBuffer.allocate(8192);

    private byte[] aesKey;
    private byte[] iv;
    private byte[] pubKey;

    @Override
    public Object read(Connection connection, ByteBuffer byteBuffer) throws IOException {
        try {
            Crypto.AESDecrypt(aesKey, iv, byteBuffer, decipherBuffer);
        } catch (Exception e) {
            throw new IOException(e);
        }
        // Absolute read at offset 3, after one version byte and two header-length bytes, so the
        // decrypted buffer's position stays put for deserialize.
        short command = decipherBuffer.getShort(3);
        Log.debug(TAG, "Handling Command: " + command);
        GAPPacket packet = PacketFactory.rspPacket(command);
        // Commands the factory does not map yield null; the frame is still consumed and null is
        // returned.
        if (packet != null) {
            packet.deserialize(decipherBuffer);
        }
        // complete reading
        ((Buffer) byteBuffer).position(byteBuffer.limit());
        return packet;
    }

    @Override
    public int readLength(ByteBuffer byteBuffer) {
        return byteBuffer.getInt();
    }

    /**
     * The key must hold at least 32 bytes or arraycopy throws; the existing arrays are overwritten
     * in place.
     */
    public void setAesKey(byte[] key) {
        // first 16 bytes are the AES key, next 16 bytes the IV
        if (iv == null) {
            iv = new byte[16];
        }
        if (aesKey == null) {
            aesKey = new byte[16];
        }
        System.arraycopy(key, 0, aesKey, 0, 16);
        System.arraycopy(key, 16, iv, 0, 16);
    }

    public void setPubKey(byte[] data) {
        pubKey = data;
    }

    @Override
    public void write(Connection connection, ByteBuffer byteBuffer, Object o) throws IOException {
        // Objects that are not packets write nothing to the frame.
        if (o instanceof GAPPacket) {
            GAPPacket packet = (GAPPacket) o;
            ((Buffer) cipherBuffer).clear();
            int startPos = cipherBuffer.position();
            packet.serialize(cipherBuffer);
            ((Buffer) cipherBuffer).limit(cipherBuffer.position());
            ((Buffer) cipherBuffer).position(startPos);
            try {
                // the session start packet is RSA encrypted, all others use the session AES key
                if (packet instanceof StartSessionReq) {
                    Crypto.RSAEncrypt(pubKey, cipherBuffer, byteBuffer);
                } else {
                    Crypto.AESEncrypt(aesKey, iv, cipherBuffer, byteBuffer);
                }
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
    }

    @Override
    public void writeLength(ByteBuffer byteBuffer, int i) {
        byteBuffer.putInt(i);
    }

    @Override
    public int getLengthLength() {
        return 4;
    }
}
