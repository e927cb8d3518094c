/*
 * Empty interface that types drag sources; it declares no methods.
 */
package org.belnofen.stone.soup.xapp.dnd;

public interface XappDragSource {

}
