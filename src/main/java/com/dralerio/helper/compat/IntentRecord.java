package com.dralerio.helper.compat;

/**
 * A launch request as the activity manager's resolveRequest passes it on; no caller reads a member
 * of it yet.
 */
public class IntentRecord {
}
