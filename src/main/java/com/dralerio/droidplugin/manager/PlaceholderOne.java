/*
 * Empty package-private class with no members or behavior.
 */
package com.dralerio.droidplugin.manager;

class PlaceholderOne {
}
