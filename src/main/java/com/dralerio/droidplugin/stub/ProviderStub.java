/*
 * Thirty empty provider subclasses, three for each prefix P0 to P9, all sharing one base that
 * accepts every call and returns nothing. Each class name gives a manifest entry its own target.
 */
package com.dralerio.droidplugin.stub;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * The stub providers of the ":Plugin<n>" processes, three each; a clone's providers run in their
 * place, so of their own they hold nothing.
 */
public class ProviderStub extends ContentProvider {

    /**
     * Returning true tells the system the provider started successfully.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A query through any stub yields a null cursor, which callers must check before using it.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts return no Uri and drop the values; delete and update below report zero rows
        // changed.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * None of the subclasses overrides a method, so all thirty answer exactly as the base above
     * does.
     */
    public static class P0S0 extends ProviderStub {
    }

    public static class P0S1 extends ProviderStub {
    }

    public static class P0S2 extends ProviderStub {
    }

    public static class P1S0 extends ProviderStub {
    }

    public static class P1S1 extends ProviderStub {
    }

    public static class P1S2 extends ProviderStub {
    }

    public static class P2S0 extends ProviderStub {
    }

    public static class P2S1 extends ProviderStub {
    }

    public static class P2S2 extends ProviderStub {
    }

    public static class P3S0 extends ProviderStub {
    }

    public static class P3S1 extends ProviderStub {
    }

    public static class P3S2 extends ProviderStub {
    }

    public static class P4S0 extends ProviderStub {
    }

    public static class P4S1 extends ProviderStub {
    }

    /**
     * Nested classes are referred to by binary names such as ProviderStub$P4S2 in a manifest
     * entry.
     */
    public static class P4S2 extends ProviderStub {
    }

    public static class P5S0 extends ProviderStub {
    }

    public static class P5S1 extends ProviderStub {
    }

    public static class P5S2 extends ProviderStub {
    }

    public static class P6S0 extends ProviderStub {
    }

    public static class P6S1 extends ProviderStub {
    }

    public static class P6S2 extends ProviderStub {
    }

    public static class P7S0 extends ProviderStub {
    }

    public static class P7S1 extends ProviderStub {
    }

    public static class P7S2 extends ProviderStub {
    }

    public static class P8S0 extends ProviderStub {
    }

    public static class P8S1 extends ProviderStub {
    }

    public static class P8S2 extends ProviderStub {
    }

    public static class P9S0 extends ProviderStub {
    }

    public static class P9S1 extends ProviderStub {
    }

    /**
     * This is the last of the thirty. Removing a class that a manifest entry still names stops
     * that provider from being created.
     */
    public static class P9S2 extends ProviderStub {
    }
}
