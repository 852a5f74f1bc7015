/*
 * Robolectric checks that the packaged app resources and manifest match the expected Expo-built
 * setup. The tests cover the launcher wiring, the R class, string, integer and color values, theme
 * inheritance, and drawable, mipmap and raw assets. The R class is walked by reflection, so
 * resources added later are checked without editing these tests.
 */
package com.LordaTix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.TypedValue;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
  /**
   * Both fields come from the Robolectric application, so every test reads the same app resources.
   */
  private final Context context = RuntimeEnvironment.getApplication();
  private final Resources res = context.getResources();

  @Test
  public void launcherStartsMainActivityFromTheSplashIntoAppTheme() throws Exception {
    PackageManager pm = context.getPackageManager();
    Intent launch = pm.getLaunchIntentForPackage(context.getPackageName());
    // The manifest gives the launcher activity the splash theme, and MainActivity must replace it
    // at creation.
    assertEquals(R.style.Theme_App_SplashScreen, pm.getActivityInfo(launch.getComponent(), 0).theme);
    MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    assertEquals(R.style.AppTheme, activity.getThemeResId());
    assertEquals("LordaTix", context.getApplicationInfo().loadLabel(pm));
    assertEquals(R.mipmap.ic_launcher, context.getApplicationInfo().icon);
  }

  @Test
  public void everyFieldOfRNamesItsOwnResource() throws Exception {
    for (Class<?> type : R.class.getDeclaredClasses()) {
      for (Field field : type.getDeclaredFields()) {
        // Style resources are named with dots, which R fields spell as underscores, so
        // Theme_App_SplashScreen is compared as Theme.App.SplashScreen.
        String name = type == R.style.class ? field.getName().replace('_', '.') : field.getName();
        assertEquals(context.getPackageName() + ":" + type.getSimpleName() + "/" + name,
            res.getResourceName(field.getInt(null)));
      }
    }
  }

  @Test
  public void valuesAreTheExpoOnes() throws Exception {
    assertEquals("LordaTix", res.getString(R.string.app_name));
    assertEquals("contain", res.getString(R.string.expo_splash_screen_resize_mode));
    assertEquals("false", res.getString(R.string.expo_splash_screen_status_bar_translucent));
    assertEquals("light", res.getString(R.string.expo_system_ui_user_interface_style));
    assertEquals(8081, res.getInteger(R.integer.react_native_dev_server_port));
    for (Field field : R.color.class.getDeclaredFields()) {
      // Every declared color must be opaque white, with alpha, red, green and blue all at 0xff.
      assertEquals(0xffffffff, res.getColor(field.getInt(null), null));
    }
  }

  @Test
  public void splashThemeInheritsAppTheme() {
    Resources.Theme theme = res.newTheme();
    theme.applyStyle(R.style.Theme_App_SplashScreen, true);
    int[][] items = {
      {android.R.attr.colorPrimary, R.color.colorPrimary},
      {android.R.attr.colorPrimaryDark, R.color.colorPrimaryDark},
      {android.R.attr.editTextBackground, R.drawable.rn_edit_text_material},
      {android.R.attr.editTextStyle, R.style.ResetEditText},
      {android.R.attr.windowBackground, R.drawable.ic_launcher_background},
    };
    for (int[] item : items) {
      TypedValue value = new TypedValue();
      // Passing false keeps references unresolved, so value.data holds the referenced resource id
      // rather than the final color or drawable.
      theme.resolveAttribute(item[0], value, false);
      assertEquals(item[1], value.data);
    }
    // The default of -1 tells a missing padding apart from an explicit zero.
    assertEquals(0, theme.obtainStyledAttributes(R.style.ResetEditText, new int[] {android.R.attr.padding})
        .getDimensionPixelSize(0, -1));
    LayerDrawable background = (LayerDrawable) res.getDrawable(R.drawable.ic_launcher_background, theme);
    assertEquals(2, background.getNumberOfLayers());
  }

  @Test
  public void packagedImagesAreRealAndTheAppsOwnArtIsBlank() throws Exception {
    for (Field field : R.drawable.class.getDeclaredFields()) {
      // The launcher background is a layer drawable, not a bitmap, so BitmapFactory is not used on
      // it.
      if (field.getInt(null) != R.drawable.ic_launcher_background) {
        String name = field.getName();
        int width = BitmapFactory.decodeResource(res, field.getInt(null)).getWidth();
        // Drawables whose names start with node_modules_exporouter must be wider than one pixel,
        // and all others at most one pixel wide.
        assertEquals(name, name.startsWith("node_modules_exporouter"), width > 1);
      }
    }
    assertTrue(res.getDrawable(R.mipmap.ic_launcher, null) instanceof AdaptiveIconDrawable);
  }

  @Test
  public void rawFontsAreTrueType() throws Exception {
    for (Field field : R.raw.class.getDeclaredFields()) {
      DataInputStream font = new DataInputStream(res.openRawResource(field.getInt(null)));
      // readInt reads the first four bytes big-endian, and 0x00010000 is the TrueType version tag
      // that starts such a font file.
      assertEquals(field.getName(), 0x00010000, font.readInt());
    }
  }
}
