package com.zallato.gallery.util.setup;

/**
 * Start-up hook of the home screen, run first in HomeActivity.onCreate. The set-up that follows
 * it there (media library, database, push) is done by HomeActivity itself, so nothing is left
 * to do here.
 */
public final class AppSetup {

    private AppSetup() {
    }

    public static void init() {
    }
}
