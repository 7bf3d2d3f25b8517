/*
 * Checks the files written at startup and the login and chat listeners, by inserting punishments
 * straight into the database and then joining or chatting to see the effect.
 */
package com.zaltavel.voidpunishments;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

class ListenerTest extends ServerTest {

    @Test
    void startWritesConfigAndDatabase() {
        assertTrue(new File(dir, "plugins/VoidPunishments/config.yml").isFile());
        assertTrue(new File(dir, "plugins/VoidPunishments/punishments.db").isFile());
    }

    @Test
    void loginRefusesBannedPlayerAndAddressAndRecordsOthers() throws Exception {
        run("join Steve 127.0.0.2", "quit Steve");
        // The address stored at login is still there after the player quits.
        assertEquals("127.0.0.2", db().getLastIp(uuid("Steve")));

        db().insert(uuid("Steve"), "Steve", Punishment.Type.BAN, "Griefing", "Consola", null);
        assertTrue(run("join Steve 127.0.0.2").startsWith("[kick Steve] Estás baneado de VoidCraft.\nRazón: Griefing"));

        db().insertIpBan("127.0.0.3", "127.0.0.3", "Bots", "Consola", null);
        assertTrue(run("join Alex 127.0.0.3").startsWith("[kick Alex] Tu IP 127.0.0.3 está baneada de VoidCraft."));
        // A login refused for its address never records the player, so Alex stays unknown.
        assertNull(uuid("Alex"));
    }

    @Test
    void mutedChatIsCancelledUnlessBypass() throws Exception {
        run("join Steve 127.0.0.2");
        db().insert(uuid("Steve"), "Steve", Punishment.Type.MUTE, "Spam", "Consola", null);
        assertEquals("[to Steve] [Void] Estás silenciado. Expira: Permanente. Razón: Spam\n", run("chat Steve hola"));
        // An op holds every permission, the mute bypass included, so his chat goes through.
        assertEquals("<Steve> hola\n", run("op Steve", "chat Steve hola"));
    }
}
