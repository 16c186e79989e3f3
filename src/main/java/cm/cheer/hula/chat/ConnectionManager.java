/*
 * An empty public class with no fields, constructors or methods.
 */
package cm.cheer.hula.chat;

public class ConnectionManager {
}
