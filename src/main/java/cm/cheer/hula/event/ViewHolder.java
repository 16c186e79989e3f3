/*
 * Declares an empty package-private class with no members.
 */
package cm.cheer.hula.event;

class ViewHolder {
}
