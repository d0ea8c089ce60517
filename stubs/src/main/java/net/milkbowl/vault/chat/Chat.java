package net.milkbowl.vault.chat;

/** Stand-in for Vault's Chat service: a type only, as the plug-in only declares a field of it. */
public class Chat {
}
