/*
 * Helpers for plugin process ids: valid ids are 0 through 59, and parsePluginId reads the number
 * after ":Plugin" in a process name, returning -1 when the name has another shape or the number
 * does not parse.
 */
package com.dralerio.whitelist;

public final class PluginProcessIndex
{
  public static boolean isValidPluginId(int pluginId)
  {
    return (pluginId >= 0) && (pluginId < 60);
  }

  public static int parsePluginId(String processName) {
    int pluginId = -1;
    String[] names = processName.split(":");
    if ((names.length == 2) && (names[1].length() > 6) && (names[1].startsWith("Plugin"))) {
      try {
        pluginId = Integer.parseInt(names[1].substring("Plugin".length()));
      }
      catch (Exception localException)
      {
      }
    }

    return pluginId;
  }
}
