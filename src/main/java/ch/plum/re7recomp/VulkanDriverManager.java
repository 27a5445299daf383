/*
 * Turns the custom Vulkan driver choice in the given preferences into a driver folder, library
 * file name and driver name, or into null when no such driver applies; the tests show the game
 * screen passing these on as RE2_VK_DRIVER_* variables.
 */
package ch.plum.re7recomp;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

final class VulkanDriverManager {
    static final class CustomDriver {
        final String dirPath;
        final String libName;
        final String name;

        CustomDriver(String dirPath, String libName, String name) {
            this.dirPath = dirPath;
            this.libName = libName;
            this.name = name;
        }
    }

    // A custom driver lives in files/vk_drivers/<name>/ next to its .so. Null unless "custom" is
    // selected and that folder holds a library.
    static CustomDriver findSelected(Context ctx, SharedPreferences sp) {
        // A missing vk_driver preference reads as "auto", so only an explicit "custom" choice goes
        // on.
        if (!"custom".equals(sp.getString("vk_driver", "auto"))) return null;
        String name = sp.getString("vk_custom", null);
        if (name == null || name.isEmpty()) return null;
        File dir = new File(new File(ctx.getFilesDir(), "vk_drivers"), name);
        File[] files = dir.listFiles();
        // listFiles gives null when the folder is missing or is not a directory, so an unknown
        // driver name yields null rather than an exception.
        if (files == null) return null;
        // The first regular .so file in listing order is taken; subfolders and other files, such
        // as notes, are skipped.
        for (File f : files)
            if (f.isFile() && f.getName().endsWith(".so"))
                return new CustomDriver(dir.getAbsolutePath(), f.getName(), name);
        return null;
    }
}
