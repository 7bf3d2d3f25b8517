/*
 * Turns a duration string into an absolute expiry time in epoch milliseconds, with null meaning
 * permanent.
 */
package com.zaltavel.voidpunishments.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DurationParser {
    /**
     * One number followed by a single unit letter with no spaces, so combined forms like "1d2h"
     * are rejected.
     */
    private static final Pattern PATTERN = Pattern.compile("^(\\d+)([smhdw])$", Pattern.CASE_INSENSITIVE);

    /**
     * Devuelve el expiresAt como epoch en ms, o null si es permanente.
     * Formatos aceptados: "30s", "10m", "5h", "2d", "1w", "permanente"
     */
    public static Long parseToExpiryMillis(String input) {
        if (input == null) throw new IllegalArgumentException("Duración vacía");
        // Trimming and lowercasing accept input like " 2D " and ensure the unit matches the
        // lowercase switch cases.
        String s = input.trim().toLowerCase();
        // "0" and "-1" are treated as permanent, so they never produce an already-expired time.
        if (s.equals("permanente") || s.equals("perm") || s.equals("permanent") || s.equals("-1") || s.equals("0")) {
            return null;
        }
        Matcher m = PATTERN.matcher(s);
        if (!m.matches()) {
            throw new IllegalArgumentException("Formato de duración inválido: " + input);
        }
        // A digit string too long for a long makes parseLong throw NumberFormatException rather
        // than IllegalArgumentException's message.
        long value = Long.parseLong(m.group(1));
        char unit = m.group(2).charAt(0);
        long ms;
        switch (unit) {
            case 's': ms = value * 1000L; break;
            case 'm': ms = value * 60L * 1000L; break;
            case 'h': ms = value * 60L * 60L * 1000L; break;
            // For example, "2d" gives 2 × 86,400,000 = 172,800,000 ms.
            case 'd': ms = value * 24L * 60L * 60L * 1000L; break;
            case 'w': ms = value * 7L * 24L * 60L * 60L * 1000L; break;
            default: throw new IllegalArgumentException("Unidad de duración inválida: " + unit);
        }
        // The expiry is relative to the clock at parse time, not to when the punishment is stored.
        return System.currentTimeMillis() + ms;
    }
}
