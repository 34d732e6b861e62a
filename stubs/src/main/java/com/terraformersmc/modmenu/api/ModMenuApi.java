package com.terraformersmc.modmenu.api;

/**
 * Stand-in for Mod Menu's "modmenu" entrypoint type: gives the mod's config screen.
 */
public interface ModMenuApi {
    ConfigScreenFactory<?> getModConfigScreenFactory();
}
