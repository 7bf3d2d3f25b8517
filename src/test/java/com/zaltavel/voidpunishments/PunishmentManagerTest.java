/*
 * Exercises PunishmentManager directly, on a fresh database in a temporary folder for each test:
 * expiry handling, deactivation that keeps history, and removing warns one at a time.
 */
package com.zaltavel.voidpunishments;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PunishmentManagerTest {
    @TempDir
    File dir;
    PunishmentManager db;
    final UUID steve = UUID.randomUUID();

    @BeforeEach
    void open() { db = new PunishmentManager(new File(dir, "test.db")); }

    @AfterEach
    void close() { db.close(); }

    @Test
    void expiredTempPunishmentsAreNotActive() {
        // One second in the past: the rows are stored active, but ACTIVE's time test already
        // excludes them.
        long past = System.currentTimeMillis() - 1000;
        db.insert(steve, "Steve", Punishment.Type.TEMPMUTE, "Spam", "Consola", past);
        db.insertIpBan("127.0.0.2", "Steve", "Bots", "Consola", past);
        assertNull(db.getActiveMute(steve));
        assertNull(db.getActiveIpBan("127.0.0.2"));
        // past + 60_000 is about 59 seconds ahead, so this new row counts while the expired one
        // still does not.
        db.insert(steve, "Steve", Punishment.Type.TEMPMUTE, "Spam", "Consola", past + 60_000);
        assertNotNull(db.getActiveMute(steve));
    }

    @Test
    void deactivateAllOfTypeEndsBothKindsAndKeepsHistory() {
        db.insert(steve, "Steve", Punishment.Type.BAN, "a", "Consola", null);
        db.insert(steve, "Steve", Punishment.Type.TEMPBAN, "b", "Consola", System.currentTimeMillis() + 60_000);
        db.deactivateAllOfType(steve, Punishment.Type.BAN, Punishment.Type.TEMPBAN);
        assertNull(db.getActiveBan(steve));
        // Rows are only flagged inactive, so both still count in the history.
        assertEquals(2, db.countHistory(steve));
    }

    @Test
    void removeLastActiveWarnTakesOneAtATime() {
        db.insert(steve, "Steve", Punishment.Type.WARN, "a", "Consola", null);
        db.insert(steve, "Steve", Punishment.Type.WARN, "b", "Consola", null);
        assertTrue(db.removeLastActiveWarn(steve));
        assertEquals(1, db.countActiveWarns(steve));
        assertTrue(db.removeLastActiveWarn(steve));
        // The third call finds no active warn, changes zero rows and returns false.
        assertFalse(db.removeLastActiveWarn(steve));
    }
}
