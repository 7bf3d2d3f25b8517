package com.zaltavel.voidpunishments;

/**
 * A ban on an address rather than on a player.
 */
public class IpBan extends Punishment {

    /**
     * Adds no fields; only the class marks an address ban apart from a player punishment.
     */
    public IpBan(String reason, String operator, Long expiresAt) {
        super(reason, operator, expiresAt);
    }
}
