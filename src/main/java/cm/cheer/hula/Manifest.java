/*
 * Holds the push-message permission name as a single string constant.
 */
package cm.cheer.hula;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="cm.cheer.hula.permission.JPUSH_MESSAGE";
  }
}
