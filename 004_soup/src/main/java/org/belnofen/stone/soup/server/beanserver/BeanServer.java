/*
 * Dispatches remote bean calls by reflection. Factory objects are registered under their runtime
 * class name. process reads the factoryClass and methodName attributes from the request, looks up
 * the factory and rebuilds an optional parameter from the request's child at index 1. It invokes
 * the matching public method and stores the granulated return value as the transaction's response.
 */
package org.belnofen.stone.soup.server.beanserver;

import java.lang.reflect.Method;
import java.util.Hashtable;

import org.belnofen.stone.soup.xbeans.Combiner;
import org.belnofen.stone.soup.xbeans.Granulator;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xtransaction.XTransaction;
import org.belnofen.stone.soup.xtransaction.server.XTransactionServer;

public class BeanServer extends XTransactionServer
  {
  private Hashtable factories = new Hashtable();

  public void registerFactoryInstance(Object factory)
    {
    // The key is the runtime class name, and registering a second instance of the same class
    // replaces the first.
    factories.put(factory.getClass().getName(), factory);
    }

  public XTransaction process(XTransaction tnx)
    {
    XmlElement xRequest = tnx.getRequest();

    if (xRequest == null)
      {
      return tnx;
      }

    String factoryClass = xRequest.getAttributeValueByName("factoryClass");
    String methodName = xRequest.getAttributeValueByName("methodName");
    // A missing factoryClass attribute is mapped to null before the lookup, because Hashtable.get
    // throws on a null key.
    Object factory = (factoryClass == null) ? null : factories.get(factoryClass);

    if (factory == null)
      {
      // An unknown factory gets a response built from granulating null.
      tnx.setResponse(Granulator.granulate(null));
      return tnx;
      }

    // The parameter is read from the child at index 1, not index 0.
    XmlElement xParam = xRequest.getElementByIndex(1);
    Object param = null;

    if (xParam != null)
      {
      param = Combiner.combine(xParam);
      }
    Object bean = null;

    try
      {
      if (param == null)
        {
        Method method = factory.getClass().getMethod(methodName);

        bean = method.invoke(factory);
        }
      else
        {
        // getMethod matches parameter types exactly, so a method declared with a supertype such as
        // Object is not found for a String argument. That NoSuchMethodException is caught below.
        Method method = factory.getClass().getMethod(methodName, param.getClass());

        bean = method.invoke(factory, param);
        }
      }
    catch (Exception ex)
      {
      ex.printStackTrace();
      // On any reflection or invocation failure, the transaction is returned without a response
      // being set.
      return tnx;
      }

    tnx.setResponse(Granulator.granulate(bean));
    return tnx;
    }

  /**
   * Nothing is set up here; factories are added through registerFactoryInstance.
   */
  public void initialize()
    {
    }
  }
