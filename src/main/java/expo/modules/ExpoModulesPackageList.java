package expo.modules;

import expo.modules.kotlin.modules.Module;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The app's Expo modules, as Expo's autolinking lists them; the runtime creates each from this list. */
public class ExpoModulesPackageList {
  private static class LazyHolder {
    static final List<Class<? extends Module>> modulesList = Collections.unmodifiableList(Arrays.<Class<? extends Module>>asList(
      pasteboard.PasteboardModule.class,
      expo.modules.dalvator.DalvaTorModule.class
    ));
  }

  public static List<Class<? extends Module>> getModulesList() {
    return LazyHolder.modulesList;
  }
}
