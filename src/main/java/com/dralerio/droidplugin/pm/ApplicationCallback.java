package com.dralerio.droidplugin.pm;

/**
 * What a plugin process registers with the activity manager, which watches it for its death.
 */
public interface ApplicationCallback {
}
