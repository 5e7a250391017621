// Stand-in for the label printer SDK's byte helpers (com.gprinter.command.GpUtils; not served by
// any registry): only the Vector<Byte> to byte[] conversion the app calls.
package com.gprinter.command;

import java.util.Vector;

public class GpUtils {

    public static byte[] ByteTo_byte(Vector<Byte> vector) {
        if (vector == null) {
            return new byte[0];
        }
        byte[] bytes = new byte[vector.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = vector.get(i);
        }
        return bytes;
    }
}
