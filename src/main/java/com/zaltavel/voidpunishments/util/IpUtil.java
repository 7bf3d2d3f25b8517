package com.zaltavel.voidpunishments.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class IpUtil {
    /**
     * 0 to 255 with no leading zero: 250-255, 200-249, 100-199, or one or two digits.
     */
    private static final String OCTET = "(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)";

    /**
     * True for an IPv4 dotted quad or an IPv6 literal; never looks a name up.
     */
    public static boolean isIp(String input) {
        if (input.matches("(" + OCTET + "\\.){3}" + OCTET)) return true;
        // Only hex digits, colons and dots reach InetAddress, which parses such text as a literal.
        if (!input.contains(":") || !input.matches("[0-9a-fA-F:][0-9a-fA-F:.]*")) return false;
        try {
            InetAddress.getByName(input);
            return true;
        } catch (UnknownHostException e) {
            return false;
        }
    }
}
