/*
 * Callback told by reportChange which source changed which field.
 */
package org.belnofen.stone.soup.mjdb.data.field;

public interface FieldListener
{
  void receiveChange(Object source,Object field);
}
