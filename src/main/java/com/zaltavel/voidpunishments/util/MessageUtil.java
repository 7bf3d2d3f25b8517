package com.zaltavel.voidpunishments.util;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;

public class MessageUtil {

    /**
     * Turns the template's colour codes, then fills its {key} placeholders, so the values are
     * shown as typed.
     */
    public static String format(String text, Map<String, String> vars) {
        String out = colorize(text);
        for (Map.Entry<String, String> e : vars.entrySet()) {
            // Every occurrence is replaced; a value that itself contains {key} may be filled again
            // by a later entry, depending on map order.
            out = out.replace("{" + e.getKey() + "}", e.getValue());
        }
        return out;
    }

    public static String formatList(List<String> lines, Map<String, String> vars) {
        // Lines are joined with newlines; an empty list gives an empty string.
        return lines.stream().map(line -> format(line, vars)).collect(Collectors.joining("\n"));
    }

    public static String colorize(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
