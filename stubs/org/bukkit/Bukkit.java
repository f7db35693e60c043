package org.bukkit;

import java.util.Collection;
import org.bukkit.entity.Player;

/** Stand-in for Bukkit's statics, on the server whose code runs. */
public final class Bukkit {
    /**
     * Set to whichever server last ran an event or message; Bukkit holds one server per process.
     */
    static Server server;

    public static Collection<Player> getOnlinePlayers() { return server.players.values(); }

    public static void broadcastMessage(String message) { server.show(message); }
}
