package org.belnofen.stone.soup.mjdb.data.functions;

import java.util.Date;

import org.belnofen.stone.soup.mjdb.data.field.BoolField;
import org.belnofen.stone.soup.mjdb.data.field.ConstructException;
import org.belnofen.stone.soup.mjdb.data.field.DateField;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.FloatField;
import org.belnofen.stone.soup.mjdb.data.field.IntField;
import org.belnofen.stone.soup.mjdb.data.field.LongField;
import org.belnofen.stone.soup.mjdb.data.field.StringField;

/**
 * Wraps plain values in the best suited Field type.
 */
public class Wrapper
{
  private Wrapper()
  {
  }

  /**
   * A Field is returned as it is and null stays null. true/false gives a BoolField, a whole
   * number an IntField (LongField outside the int range), a decimal a FloatField, dd/mm/yyyy or
   * dd/mm/yy a DateField, and anything else a StringField of its text.
   * @param data The value to wrap
   * @return The Field holding the value
   */
  public static Object wrap(Object data)
  {
    if(data==null || data instanceof Field)
      return data;
    if(data instanceof Boolean)
      return new BoolField(((Boolean)data).booleanValue());
    if(data instanceof Integer || data instanceof Short || data instanceof Byte)
      return new IntField(((Number)data).intValue());
    if(data instanceof Long)
      return new LongField(((Long)data).longValue());
    if(data instanceof Number)
      return new FloatField(((Number)data).doubleValue());
    if(data instanceof Date)
      return new DateField(((Date)data).getTime());

    String text=data.toString();
    String value=text.trim();
    if(value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false"))
      return new BoolField(value.equalsIgnoreCase("true"));
    if(value.matches("[-+]?[0-9]{1,18}"))
    {
      long number=Long.parseLong(value);
      if(number>=Integer.MIN_VALUE && number<=Integer.MAX_VALUE)
        return new IntField((int)number);
      return new LongField(number);
    }
    if(value.matches("[-+]?([0-9]+\\.[0-9]*|\\.[0-9]+)"))
      return new FloatField(Double.parseDouble(value));
    if(value.matches("[0-9]{2}/[0-9]{2}/([0-9]{4}|[0-9]{2})"))
    {
      try
      {
        return new DateField(value);
      }
      catch(ConstructException e)
      {
        // not a date after all, kept as text
      }
    }
    return new StringField(text);
  }
}
