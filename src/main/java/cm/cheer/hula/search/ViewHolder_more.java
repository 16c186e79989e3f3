/*
 * Empty holder tagged onto footer rows, which need no cached views.
 */
package cm.cheer.hula.search;

class ViewHolder_more {
}
