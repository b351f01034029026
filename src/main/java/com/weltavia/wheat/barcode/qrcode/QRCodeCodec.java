/*
 * Turns a member id into QR text by prepending a fixed prefix, and turns QR text back into the id,
 * returning null unless the text has the prefix.
 */
package com.weltavia.wheat.barcode.qrcode;

import java.util.regex.Pattern;

public class QRCodeCodec {

    private static final String PREFIX = "https://www.qrmember.example/u/";
    private static final Pattern PATTERN = Pattern.compile("^[a-zA-Z\\d]+$");

    public static String decode(String qrcode) {
        String memberId = null;
        if (qrcode != null && qrcode.startsWith(PREFIX)) {
            memberId = qrcode.substring(PREFIX.length());
            // The remainder must be one or more ASCII letters or digits, so an empty remainder or
            // any other character also yields null.
            if (!PATTERN.matcher(memberId).matches()) {
                memberId = null;
            }
        }
        return memberId;
    }

    public static String encode(String memberId) {
        return PREFIX + memberId;
    }
}
