package com.terraformersmc.modmenu.api;

/**
 * Stand-in for Mod Menu's "modmenu" entrypoint type: a mod without a config screen gives none.
 */
public interface ModMenuApi {
    default ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> null;
    }
}
