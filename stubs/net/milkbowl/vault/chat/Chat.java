package net.milkbowl.vault.chat;

import org.bukkit.entity.Player;

/** Stand-in for Vault's Chat service. */
public abstract class Chat {
    /**
     * Vault's Chat declares many more methods, for groups and worlds; this stub keeps only these
     * three.
     */
    public abstract String getName();

    public abstract String getPlayerPrefix(Player player);

    public abstract String getPlayerSuffix(Player player);
}
