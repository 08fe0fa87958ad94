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
      expo.paddleocr.PaddleOcrModule.class,
      expo.modules.videothumbnail.VideoThumbnailModule.class,
      expo.modules.agentbackground.AgentBackgroundModule.class,
      expo.modules.dalvator.DalvaTorModule.class,
      // Last: creating it loads its native library, which a JVM loads for one class loader only.
      expo.modules.jieba.ExpoJiebaModule.class
    ));
  }

  public static List<Class<? extends Module>> getModulesList() {
    return LazyHolder.modulesList;
  }
}
