/*
 * Checks how the Vulkan driver choice reaches the game's environment. A saved custom driver is
 * used only when its folder holds a .so file, and a driver given in the intent overrides the saved
 * one, whether it is a custom folder or a named driver.
 */
package ch.plum.re7recomp;

import static ch.plum.re7recomp.Logs.env;
import static ch.plum.re7recomp.Logs.game;
import static ch.plum.re7recomp.Logs.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class VulkanDriverManagerTest {
    /**
     * Saves "custom" with the name mydrv and creates files/vk_drivers/mydrv empty, so each test
     * decides which files it holds.
     */
    private static File savedCustomDriver() {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("re7recomp", Context.MODE_PRIVATE).edit()
                .putString("vk_driver", "custom").putString("vk_custom", "mydrv").commit();
        File dir = new File(app.getFilesDir(), "vk_drivers/mydrv");
        dir.mkdirs();
        return dir;
    }

    @Test
    public void theSavedCustomDriverIsUsedWhenItsFolderHoldsALibrary() throws Exception {
        File dir = savedCustomDriver();
        new File(dir, "notes.txt").createNewFile();
        start(game());
        // A folder holding only a text file gives no driver, so no driver folder variable is set.
        assertNull(env("RE2_VK_DRIVER_DIR"));

        new File(dir, "libvulkan_x.so").createNewFile();
        // Clearing the log makes the checks below see only what the second start sets.
        ShadowLog.clear();
        start(game());
        assertEquals("custom", env("RE2_VK_DRIVER"));
        assertEquals(dir.getAbsolutePath(), env("RE2_VK_DRIVER_DIR"));
        assertEquals("libvulkan_x.so", env("RE2_VK_DRIVER_LIB"));
        assertEquals("mydrv", env("RE2_VK_DRIVER_NAME"));
    }

    @Test
    public void aDriverFromTheIntentBeatsTheSavedOne() throws Exception {
        new File(savedCustomDriver(), "libvulkan_x.so").createNewFile();
        // The intent's folder, library and name are taken as given, even though the saved mydrv
        // folder holds a valid library.
        start(game().putExtra("vk_driver", "custom").putExtra("vk_dir", "/drv")
                .putExtra("vk_lib", "libvk.so").putExtra("vk_name", "other"));
        assertEquals("/drv", env("RE2_VK_DRIVER_DIR"));
        assertEquals("libvk.so", env("RE2_VK_DRIVER_LIB"));
        assertEquals("other", env("RE2_VK_DRIVER_NAME"));

        ShadowLog.clear();
        // A named driver from the intent replaces the saved custom choice, and no folder variable
        // is set for it.
        start(game().putExtra("vk_driver", "turnip"));
        assertEquals("turnip", env("RE2_VK_DRIVER"));
        assertNull(env("RE2_VK_DRIVER_DIR"));
    }
}
