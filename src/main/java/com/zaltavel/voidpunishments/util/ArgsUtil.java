/*
 * Detects a trailing silent flag on command arguments and returns the flag together with the
 * remaining arguments.
 */
package com.zaltavel.voidpunishments.util;

import java.util.Arrays;

public class ArgsUtil {
    public static class ParsedArgs {
        public final boolean silent;
        public final String[] args;

        public ParsedArgs(boolean silent, String[] args) {
            this.silent = silent;
            this.args = args;
        }
    }

    /**
     * Si args[args.length - 1] es "-s" (case-insensitive), lo remueve y devuelve `silent=true`.
     */
    public static ParsedArgs extractSilent(String[] args) {
        // Only the last element counts, so ["Steve","spam","-s"] becomes silent with
        // ["Steve","spam"], while a "-s" earlier stays in args. Empty args are never silent.
        if (args.length > 0 && args[args.length - 1].equalsIgnoreCase("-s")) {
            return new ParsedArgs(true, Arrays.copyOfRange(args, 0, args.length - 1));
        }
        // The same array is returned, not a copy.
        return new ParsedArgs(false, args);
    }
}
