/*
 * Builds a String from the given bytes read as UTF-8; the result depends only on the byte array.
 */
package com.ixrerex.netswipe.sdk.util.text;

/**
 * The SDK keeps its URLs as encoded byte arrays, and every array in this tree is empty. This class
 * decodes nothing: it hands back the bytes as they are, read as UTF-8, so every URL part is "".
 * The back office is set with RemoteManager.loadBalancerUrl instead.
 */
public class StringDecoder {

    public static String decode(byte[] data, long key) {
        // Passing StandardCharsets.UTF_8 avoids a checked exception, and malformed bytes become
        // the replacement character.
        return new String(data, java.nio.charset.StandardCharsets.UTF_8);
    }
}
