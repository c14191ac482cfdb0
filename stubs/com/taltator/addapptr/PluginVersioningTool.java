/*
 * Stand-in for the ad SDK's plugin versioning tool, which cannot be had here: it keeps the
 * plugin information that AATKit.getDebugInfo reports.
 */
package com.taltator.addapptr;

import java.util.EnumMap;
import java.util.Map;

public class PluginVersioningTool {
    public enum PluginName {
        Unity
    }

    private static final Map<PluginName, String> plugins = new EnumMap<>(PluginName.class);

    public static void appendPluginInformation(PluginName name, String version) {
        plugins.put(name, version);
    }

    static String information() {
        StringBuilder information = new StringBuilder();
        for (Map.Entry<PluginName, String> plugin : plugins.entrySet()) {
            information.append(", plugin ").append(plugin.getKey()).append(' ').append(plugin.getValue());
        }
        return information.toString();
    }
}
