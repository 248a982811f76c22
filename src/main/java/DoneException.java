/*
 * IOException subtype that adds no message, cause or members.
 */
import java.io.IOException;

class DoneException extends IOException {
  public DoneException() {
  }
}
