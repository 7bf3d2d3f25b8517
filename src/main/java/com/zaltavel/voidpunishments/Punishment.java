/*
 * Holds one punishment as read back from the database: its reason, who gave it and its expiry.
 * IpBan reuses the same three fields for bans on an address.
 */
package com.zaltavel.voidpunishments;

/**
 * One stored punishment; expiresAt is epoch ms, or null when permanent.
 */
public class Punishment {

    /**
     * Each constant's name() is stored as text in the punishments table's type column and matched
     * by the queries.
     */
    public enum Type { BAN, TEMPBAN, KICK, WARN, MUTE, TEMPMUTE, IPBAN, TEMPIPBAN }

    private final String reason;
    private final String operator;
    private final Long expiresAt;

    public Punishment(String reason, String operator, Long expiresAt) {
        this.reason = reason;
        this.operator = operator;
        this.expiresAt = expiresAt;
    }

    public String getReason()   { return reason; }
    public String getOperator() { return operator; }
    public Long getExpiresAt()  { return expiresAt; }
}
