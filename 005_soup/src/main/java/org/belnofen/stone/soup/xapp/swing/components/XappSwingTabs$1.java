/*
 * Declares an empty class with no fields or methods.
 */
package org.belnofen.stone.soup.xapp.swing.components;

class XappSwingTabs$1{
}
