/*
 * Callback that LinksAdapter fires with the tapped Link element.
 */
package norraTro;

import model.Link;

public interface OnLinkClickListener {
     void onLinkClick(Link link);
}
