package org.bukkit.event.server;

/** Stand-in for Bukkit's PluginEnableEvent. */
public class PluginEnableEvent {}
