/*
 * Turns a Serializable object into a byte array with Java object serialization and reads one back.
 * Neither method throws: failures are logged, and serialize returns an empty array while
 * deserialize returns null.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerializationUtils {
    public static byte[] serialize(Serializable ser) {
        byte[] b = new byte[0];
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            ObjectOutput out = new ObjectOutputStream(bos);
            out.writeObject(ser);
            // ObjectOutputStream buffers block data, so without the flush the byte array could be
            // incomplete.
            out.flush();

            b = bos.toByteArray();
        } catch (IOException e) {
            Logger.debugThrowable(e);
        } finally {
            try {
                bos.close();
            } catch (Exception e) {
                Logger.debugThrowable(e);
            }
        }
        // The array stays empty when writing failed, for example on a field that is not
        // serializable.
        return b;
    }

    public static Object deserialize(byte[] bytes) {
        Object o = null;
        ByteArrayInputStream bis = null;
        ObjectInputStream ois = null;
        try {
            bis = new ByteArrayInputStream(bytes);
            ois = new ObjectInputStream(bis);
            // The caller must cast the result. It is null when the bytes are malformed or name a
            // class that cannot be found.
            o = ois.readObject();
        } catch (IOException | ClassNotFoundException e) {
            Logger.debugThrowable(e);
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception e) {
                    Logger.debugThrowable(e);
                }
            }
            if (ois != null) {
                try {
                    ois.close();
                } catch (Exception e) {
                    Logger.debugThrowable(e);
                }
            }
        }
        return o;
    }
}
