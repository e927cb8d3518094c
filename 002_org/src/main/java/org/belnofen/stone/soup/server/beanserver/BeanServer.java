package org.belnofen.stone.soup.server.beanserver;

import java.util.Hashtable;

import org.belnofen.stone.soup.xbeans.Combiner;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xtransaction.XTransaction;
import org.belnofen.stone.soup.xtransaction.server.XTransactionServer;

/**
 * A bean server
 */
public class BeanServer extends XTransactionServer
{
  private Hashtable factories;
  
  /**
   * Build a bean server
   */
  public BeanServer()
  {
    factories = new Hashtable();
  }
  
  /**
   * Register a factory instance under its class name
   * @param factory the factory to register
   */
  public void registerFactoryInstance(Object factory)
  {
    factories.put(factory.getClass().getName(),factory);
  }

  /**
   * Initialize the bean server
   */
  public void initialize()
  {
  }
  
  /**
   * Process a remote request for a bean
   * @param xTransaction the transaction holding the request
   * @return the transaction with the resulting bean as its response
   */
  public XTransaction process(XTransaction xTransaction)
  {

    XmlElement request = xTransaction.getRequest();

    if (request == null)
    {
      return xTransaction;
    }
    String factoryClass = request.getAttributeValueByName("factoryClass");
    String methodName = request.getAttributeValueByName("methodName");
    Object factory = factories.get(factoryClass);
    if (factory == null && !getClass().getName().equals(factoryClass))
    {
      return xTransaction;
    }
    XmlElement passedBeanXml = request.getElementByIndex(1);
    Object passedBean = null;
    if (passedBeanXml != null)
    { passedBean = Combiner.combine(passedBeanXml);
    }
    Object result = null;
    try
    {
      // if the method has no parameters 
      if (passedBean == null)
      { result = Class.forName(factoryClass).getMethod(methodName,new Class[0]).invoke(factory,new Object[0]);
      }
      else
      { result = Class.forName(factoryClass).getMethod(methodName,new Class[] { passedBean.getClass() }).invoke(factory,new Object[] { passedBean });
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
      return xTransaction;
    }
    xTransaction.setResponse(Granulator.granulate(result));
    return xTransaction;
  }

}
