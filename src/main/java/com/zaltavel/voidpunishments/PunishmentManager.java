/*
 * Keeps known players, punishments and IP bans in one SQLite database over a single connection,
 * and creates the three tables when it first opens the file. Public methods build SQL with ?
 * placeholders and hand it to update or first, the two synchronized helpers that bind parameters
 * in order and close each statement. Reads for bans, mutes, warns and IP bans append ACTIVE and
 * bind the current time last, so a row stops counting once it expires, with no write needed.
 * Ending a punishment sets active to 0 instead of deleting the row, so countHistory still sees it.
 */
package com.zaltavel.voidpunishments;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.UUID;

/**
 * SQLite store of known players, punishments and IP bans. Every punishment row is kept; "active"
 * is a flag. Methods are synchronized because the login check runs on another thread.
 */
public class PunishmentManager {

    // Flagged active and not expired; takes the current time as its parameter.
    private static final String ACTIVE = " AND active = 1 AND (expires_at IS NULL OR expires_at > ?)";

    /**
     * Maps the current row of a result to a value; first calls it only after rs.next() succeeds,
     * so it reads a single row.
     */
    private interface Row<T> { T map(ResultSet rs) throws SQLException; }

    /**
     * Shared by every call; update, first and close are synchronized on this manager, so two
     * threads never use the connection at once.
     */
    private final Connection conn;

    public PunishmentManager(File file) {
        try {
            // mkdirs returns false without error when the folder already exists, so later starts
            // pass through here unchanged.
            file.getParentFile().mkdirs();
            conn = DriverManager.getConnection("jdbc:sqlite:" + file.getPath());
            try (Statement st = conn.createStatement()) {
                // IF NOT EXISTS keeps the existing rows when an existing database is reopened;
                // players.uuid is the key that recordIp upserts on.
                st.executeUpdate("CREATE TABLE IF NOT EXISTS players (uuid TEXT PRIMARY KEY, name TEXT NOT NULL, last_ip TEXT)");
                st.executeUpdate("CREATE TABLE IF NOT EXISTS punishments (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " uuid TEXT NOT NULL, name TEXT, type TEXT NOT NULL, reason TEXT, operator TEXT,"
                        + " created_at INTEGER NOT NULL, expires_at INTEGER, active INTEGER NOT NULL)");
                st.executeUpdate("CREATE TABLE IF NOT EXISTS ip_bans (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " ip TEXT NOT NULL, name TEXT, reason TEXT, operator TEXT,"
                        + " created_at INTEGER NOT NULL, expires_at INTEGER, active INTEGER NOT NULL)");
            }
        } catch (SQLException e) {
            // Turns the checked SQLException into an unchecked one, so the caller constructing
            // this manager fails at once.
            throw new IllegalStateException("No se pudo abrir la base de datos " + file, e);
        }
    }

    public synchronized void close() {
        try {
            conn.close();
        } catch (SQLException ignored) {
            // nothing left to save
        }
    }

    // ---- players ----
    public UUID resolveUuid(String name) {
        // COLLATE NOCASE lets "steve" find a row stored as "Steve"; a name never recorded gives
        // null.
        return first("SELECT uuid FROM players WHERE name = ? COLLATE NOCASE", rs -> UUID.fromString(rs.getString(1)), name);
    }

    public void recordIp(UUID uuid, String name, String ip) {
        // A first login inserts the row and a later one overwrites name and last_ip, so only the
        // newest address per UUID is kept.
        update("INSERT INTO players (uuid, name, last_ip) VALUES (?, ?, ?)"
                + " ON CONFLICT(uuid) DO UPDATE SET name = excluded.name, last_ip = excluded.last_ip",
                uuid.toString(), name, ip);
    }

    public String getLastIp(UUID uuid) {
        // Null both for an unknown UUID and for a row whose last_ip was stored as null.
        return first("SELECT last_ip FROM players WHERE uuid = ?", rs -> rs.getString(1), uuid.toString());
    }

    // ---- punishments ----
    public void insert(UUID uuid, String name, Punishment.Type type, String reason, String operator, Long expiresAt) {
        // created_at is stamped here in epoch ms and each new row starts active; a null expiresAt
        // is stored as NULL, which ACTIVE treats as never expiring.
        update("INSERT INTO punishments (uuid, name, type, reason, operator, created_at, expires_at, active)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, 1)",
                uuid.toString(), name, type.name(), reason, operator, System.currentTimeMillis(), expiresAt);
    }

    public Punishment getActiveBan(UUID uuid) {
        return getActive(uuid, Punishment.Type.BAN, Punishment.Type.TEMPBAN);
    }

    public Punishment getActiveMute(UUID uuid) {
        return getActive(uuid, Punishment.Type.MUTE, Punishment.Type.TEMPMUTE);
    }

    private Punishment getActive(UUID uuid, Punishment.Type a, Punishment.Type b) {
        // ORDER BY id DESC returns the newest live row when several overlap, e.g. an active BAN
        // followed by an active TEMPBAN gives the TEMPBAN. Parameters bind in text order: uuid, a,
        // b, then the time for ACTIVE.
        return first("SELECT reason, operator, expires_at FROM punishments WHERE uuid = ? AND type IN (?, ?)"
                + ACTIVE + " ORDER BY id DESC LIMIT 1",
                rs -> new Punishment(rs.getString(1), rs.getString(2), expiresAt(rs)),
                uuid.toString(), a.name(), b.name(), System.currentTimeMillis());
    }

    public void deactivateAllOfType(UUID uuid, Punishment.Type... types) {
        // One slot for the uuid plus one per type, matched by as many ? in the IN list: BAN and
        // TEMPBAN give IN (?, ?) bound to uuid, "BAN", "TEMPBAN".
        Object[] params = new Object[types.length + 1];
        params[0] = uuid.toString();
        for (int i = 0; i < types.length; i++) params[i + 1] = types[i].name();
        // ACTIVE is not appended, so rows that have already expired are flagged inactive as well.
        update("UPDATE punishments SET active = 0 WHERE uuid = ? AND type IN ("
                + String.join(", ", Collections.nCopies(types.length, "?")) + ")", params);
    }

    public int countHistory(UUID uuid) {
        // Counts every row ever stored for the player, whether active, ended or expired.
        return first("SELECT COUNT(*) FROM punishments WHERE uuid = ?", rs -> rs.getInt(1), uuid.toString());
    }

    public int countActiveWarns(UUID uuid) {
        // Only warns that are still flagged and unexpired count; a warn inserted with a null
        // expiry never expires.
        return first("SELECT COUNT(*) FROM punishments WHERE uuid = ? AND type = 'WARN'" + ACTIVE,
                rs -> rs.getInt(1), uuid.toString(), System.currentTimeMillis());
    }

    public void resetActiveWarns(UUID uuid) {
        deactivateAllOfType(uuid, Punishment.Type.WARN);
    }

    /**
     * Ends the newest active warn; false when the player had none.
     */
    public boolean removeLastActiveWarn(UUID uuid) {
        // A single statement both picks and ends the newest live warn; when the subquery finds
        // none, zero rows change and the method returns false.
        return update("UPDATE punishments SET active = 0 WHERE id = (SELECT id FROM punishments"
                + " WHERE uuid = ? AND type = 'WARN'" + ACTIVE + " ORDER BY id DESC LIMIT 1)",
                uuid.toString(), System.currentTimeMillis()) > 0;
    }

    // ---- IP bans ----
    public void insertIpBan(String ip, String name, String reason, String operator, Long expiresAt) {
        // The address is stored exactly as given, so a later lookup or unban must use the same
        // text to match it.
        update("INSERT INTO ip_bans (ip, name, reason, operator, created_at, expires_at, active)"
                + " VALUES (?, ?, ?, ?, ?, ?, 1)",
                ip, name, reason, operator, System.currentTimeMillis(), expiresAt);
    }

    public IpBan getActiveIpBan(String ip) {
        // Matches the exact address string; the newest live ban wins, and null means there is
        // none.
        return first("SELECT reason, operator, expires_at FROM ip_bans WHERE ip = ?" + ACTIVE + " ORDER BY id DESC LIMIT 1",
                rs -> new IpBan(rs.getString(1), rs.getString(2), expiresAt(rs)),
                ip, System.currentTimeMillis());
    }

    public void deactivateIpBans(String ip) {
        // Ends every ban on the address, expired or not, and keeps the rows.
        update("UPDATE ip_bans SET active = 0 WHERE ip = ?", ip);
    }

    // ---- helpers ----
    private static Long expiresAt(ResultSet rs) throws SQLException {
        // Column 3 is expires_at in both SELECTs that use this. getLong gives 0 for NULL, so
        // wasNull is what separates a permanent punishment from a zero.
        long value = rs.getLong(3);
        return rs.wasNull() ? null : value;
    }

    private PreparedStatement prepare(String sql, Object... params) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(sql);
        // JDBC parameter indexes start at 1, so params[0] binds the first ?.
        for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
        return ps;
    }

    private synchronized int update(String sql, Object... params) {
        // try-with-resources closes the statement even when executeUpdate throws; the value
        // returned is the number of rows changed.
        try (PreparedStatement ps = prepare(sql, params)) {
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized <T> T first(String sql, Row<T> row, Object... params) {
        try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
            // Empty results give null. COUNT(*) queries always yield one row, so countHistory and
            // countActiveWarns never unbox a null.
            return rs.next() ? row.map(rs) : null;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
