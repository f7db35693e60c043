package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** Stand-in for Bukkit's AsyncPlayerChatEvent. */
public class AsyncPlayerChatEvent {
    private final Player player;
    private final String message;
    public String format = "<%1$s> %2$s";

    public AsyncPlayerChatEvent(Player player, String message) {
        this.player = player;
        this.message = message;
    }

    public Player getPlayer() { return player; }

    public String getMessage() { return message; }

    /**
     * Bukkit rejects a bad format by applying it at once; this stub accepts any string.
     */
    public void setFormat(String format) { this.format = format; }
}
