/*
 * Process-wide debug switch held in one static flag. log prints to standard output only while the
 * flag is on. dumpInstanceTable logs each row's "name" column.
 */
import com.hp.cmomc.CMInstance;
import com.hp.cmomc.CMInstanceTable;

class DRCmdDebug {
  protected static boolean isDebug = false;

  public static boolean isDebug() {
    return isDebug;
  }

  public static void on() {
    isDebug = true;
  }

  public static void off() {
    isDebug = false;
  }

  public static void dumpInstanceTable(CMInstanceTable it) {
    for(int i = 0; i < it.size(); i++) {
      CMInstance instance = it.getInstanceAt(i);

      log("DRCmdDebug.dumpInstanceTable: row " + i + "=" +
        instance.get("name"));
    }

    return;
  }

  public static void log(String message) {
    if(isDebug) {
      System.out.println(message);
    }
  }
}
