/*
 * Runs each of the twelve commands as console lines, checks the kick, chat and broadcast lines
 * they print, and then confirms the database state through db(). Kicks appear as "[kick name]" and
 * private messages as "[to name]".
 */
package com.zaltavel.voidpunishments;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Each command typed at the stand-in console, as the server dispatches it to plugin.yml's executor.
 */
class CommandTest extends ServerTest {

    @BeforeEach
    void steveOnline() throws Exception {
        // Also records Steve's UUID and address, so uuid("Steve") resolves in every test.
        run("join Steve 127.0.0.2");
    }

    private static void assertHas(String out, String... parts) {
        // Passes the whole output as the failure message, so a failed check shows what was
        // printed.
        for (String part : parts) assertTrue(out.contains(part), out);
    }

    @Test
    void banKicksTheTarget() throws Exception {
        assertHas(run("ban Steve Griefing en spawn"), "[kick Steve] Fuiste baneado permanentemente",
                "[Void] Baneaste a Steve. Razón: Griefing en spawn", "[Void] Steve fue baneado por Consola.");
        assertNull(db().getActiveBan(uuid("Steve")).getExpiresAt());
    }

    @Test
    void tempbanSetsAnExpiryAndRefusesABadDuration() throws Exception {
        // A rejected duration must write nothing, hence zero history rows afterwards.
        assertHas(run("tempban Steve 1x"), "Duración inválida");
        assertEquals(0, db().countHistory(uuid("Steve")));
        assertHas(run("tempban Steve 2d spam"), "[kick Steve] Fuiste baneado de VoidCraft hasta", "Razón: spam");
        assertNotNull(db().getActiveBan(uuid("Steve")).getExpiresAt());
    }

    @Test
    void unbanLetsThePlayerJoin() throws Exception {
        assertHas(run("unban Steve"), "Steve no está baneado.");
        run("ban Steve");
        // run accepts several lines; the rejoin shows the login check no longer finds the ban.
        assertHas(run("unban Steve", "join Steve 127.0.0.2"), "Desbaneaste a Steve.", "Steve joined the game");
    }

    @Test
    void kickNeedsAnOnlinePlayer() throws Exception {
        assertHas(run("kick Steve afk"), "[kick Steve] Fuiste expulsado de VoidCraft.", "Expulsaste a Steve.");
        // Steve was kicked by the previous line, so the second kick finds him offline.
        assertHas(run("kick Steve"), "El jugador Steve no está conectado.");
    }

    @Test
    void thirdWarnRunsTheConfiguredTempban() throws Exception {
        // Output from both warns is collected, but only the second warn's (2/3) is checked.
        assertHas(run("warn Steve a", "warn Steve b"), "[to Steve] Recibiste una advertencia (2/3).");
        assertHas(run("warn Steve c"), "Steve llegó al máximo de advertencias.",
                "[kick Steve] Fuiste baneado de VoidCraft hasta", "Máximo de advertencias alcanzado");
        // Reaching the maximum clears the warns, so none stay active after the automatic tempban.
        assertEquals(0, db().countActiveWarns(uuid("Steve")));
        assertNotNull(db().getActiveBan(uuid("Steve")).getExpiresAt());
    }

    @Test
    void unwarnRemovesOneWarn() throws Exception {
        assertHas(run("warn Steve", "unwarn Steve"), "Quitaste una advertencia a Steve.");
        assertHas(run("unwarn Steve"), "Steve no tiene advertencias activas.");
    }

    @Test
    void muteAndTempmuteCancelChat() throws Exception {
        assertHas(run("mute Steve", "chat Steve hola"), "[to Steve] Fuiste silenciado permanentemente.", "Expira: Permanente");
        assertHas(run("tempmute Steve 10m spam", "chat Steve hola"), "[to Steve] Fuiste silenciado hasta");
        assertFalse(run("chat Steve hola").contains("<Steve>"));
        // The mute and the tempmute rows are both live; getActiveMute returns the newer tempmute,
        // hence the non-null expiry.
        assertNotNull(db().getActiveMute(uuid("Steve")).getExpiresAt());
    }

    @Test
    void unmuteLetsThePlayerChat() throws Exception {
        assertHas(run("unmute Steve"), "Steve no está silenciado.");
        assertHas(run("mute Steve", "unmute Steve", "chat Steve hola"), "Quitaste el silencio a Steve.", "<Steve> hola");
    }

    @Test
    void banipByAddressOrNameKicksThatAddress() throws Exception {
        // Steve is online from that address, so he is kicked; Alex is then refused for joining
        // from it.
        assertHas(run("banip 127.0.0.2 bots"), "[kick Steve] Tu IP 127.0.0.2 fue baneada permanentemente");
        assertHas(run("join Alex 127.0.0.2"), "[kick Alex] Tu IP 127.0.0.2 está baneada");
        run("join Bob 127.0.0.4");
        // A player name instead of an address bans the address recorded for that player.
        assertHas(run("tempbanip Bob 1h"), "[kick Bob] Tu IP 127.0.0.4 fue baneada de VoidCraft hasta");
        assertNotNull(db().getActiveIpBan("127.0.0.4").getExpiresAt());
        // A name never seen at login has no recorded address to ban.
        assertHas(run("banip Nadie"), "El jugador Nadie nunca ha entrado al servidor.");
    }

    @Test
    void unbanipByNameLetsTheAddressJoin() throws Exception {
        run("banip Steve");
        assertHas(run("unbanip Steve", "join Alex 127.0.0.2"), "Desbaneaste la IP 127.0.0.2.", "Alex joined the game");
        assertHas(run("unbanip 127.0.0.2"), "La IP 127.0.0.2 no está baneada.");
    }

    @Test
    void silentFlagKeepsTheBroadcastOut() throws Exception {
        String out = run("warn Steve spam -s");
        assertHas(out, "Advertiste a Steve (1/3). Razón: spam");
        // With -s the broadcast is left out, but the sender still gets the confirmation.
        assertFalse(out.contains("fue advertido"), out);
    }

    @Test
    void missingArgumentShowsUsageAndPlayersNeedPermission() throws Exception {
        // Once -s is removed, tempban lacks its duration, so the usage line is all that prints.
        assertEquals("/tempban <jugador> <tiempo> [razón] [-s]\n", run("tempban Steve -s"));
        // A player needs the command's permission, and Steve is not op here.
        assertEquals("[to Steve] You do not have permission to use this command.\n", run("chat Steve /kick Steve"));
    }
}
