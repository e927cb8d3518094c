package org.belnofen.stone.soup.server.beanserver;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Vector;

import org.belnofen.stone.soup.javahelper.JavaNameHelper;
import org.belnofen.stone.soup.xml.XmlElement;

/**
 * Utility to fully granulate a bean to its XML representation.  The bean
 * must follow java bean naming rules for the getters.  Only public get methods
 * in public beans are granulated.
 */
public class Granulator
{
  /**
   * Create a Granulator
   * Private to not allow beans to be created
   */
  private Granulator()
  {
  }
  
  /**
   * Granulate a bean instance
   * @param bean the instance of the bean to granulate
   * @return an XML representation of the bean
   */
  public static XmlElement granulate(Object bean)
  {
    if (bean == null)
    {
      bean = new NullPointerException();
    }
    
    XmlElement xmlBean = new XmlElement("instance");
    Class beanClass = bean.getClass();
    xmlBean.addAttribute("class",beanClass.getName());
    if (bean instanceof java.lang.String)
    {
      xmlBean.addValue((String)bean);
      return xmlBean;
    }
    Method[] getters = getGetters(beanClass);
    for (int i=0;i<getters.length;i++)
    {
      try
      {
        String className = getters[i].getReturnType().getName();
        Object value = getters[i].invoke(bean);
        if (value != null)
        { 
          String attributName = JavaNameHelper.classToTitleName(getters[i].getName().substring(3));
          attributName = JavaNameHelper.titleToDataName(attributName);

          XmlElement xmlAttribute = xmlBean.addChild("attribute");
          xmlAttribute.addAttribute("class",className);
          xmlAttribute.addAttribute("name",attributName);
          if (value instanceof java.lang.String)
          {
            // Combiner reads strings from the element text
            xmlAttribute.addValue((String)value);
          }
          else
          if ((value instanceof java.lang.Boolean)
              || (value instanceof java.lang.Integer)
              || (value instanceof java.lang.Long)
              || (value instanceof java.lang.Double))
          {
            xmlAttribute.addAttribute("value",""+value);
          }
          else // arrays
          if ((value instanceof java.lang.String[])
              || (value instanceof java.lang.Boolean[])
              || (value instanceof java.lang.Integer[])
              || (value instanceof java.lang.Long[])
              || (value instanceof java.lang.Double[]))
          {
            int len = Array.getLength(value);
            for (int j=0;j<len;j++)
            {
              Object item = Array.get(value,j);
              XmlElement xmlItem = xmlAttribute.addChild("item");
              if (item instanceof java.lang.String)
              {
                xmlItem.addValue((String)item);
              }
              else
              {
                xmlItem.addAttribute("value",""+item);
              }
            }
          }
          else
          if (value.getClass().isArray())
          {
            int len = Array.getLength(value);
            for (int j=0;j<len;j++)
            {
              Object item = Array.get(value,j);
              XmlElement xmlItem = granulate(item);
              xmlAttribute.addChild(xmlItem);
            }
          }
          else
          {
            XmlElement xmlItem = granulate(value);
            xmlAttribute.addChild(xmlItem);
          }
        }
      }
      catch(Exception e) { e.printStackTrace(); }
    }
    
    return xmlBean;
  }

  /**
   * Get the list of get methods on a java bean.
   * @param beanClass the java bean
   * @return just the get methods
   */
  private static Method[] getGetters(Class beanClass)
  {
    Method[] methods = beanClass.getMethods();
    Vector getters = new Vector();
    for (int i=0;i<methods.length;i++)
    {
      if (methods[i].getName().startsWith("get")
         && (!methods[i].getName().equals("getClass"))
         && (methods[i].getParameterTypes().length == 0)
         && Modifier.isPublic(methods[i].getModifiers()))
      {
        getters.addElement(methods[i]);
      }
    }
    Method[] returnSet = new Method[getters.size()];
    for (int i=0;i<getters.size();i++)
    {
      returnSet[i] = (Method)getters.elementAt(i);
    }
    return returnSet;
  }
}
