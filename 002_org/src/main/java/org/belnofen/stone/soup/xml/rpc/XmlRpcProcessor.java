/*
 * Dispatches XML-RPC calls to Java objects by reflection. Objects or classes are registered under
 * a name in one Hashtable. process splits the call's method name at its last dot into that name
 * and a method, then builds a signature from the parameter types. It invokes the method and wraps
 * the result, or any exception, in an XmlRpcResponse.
 */
package org.belnofen.stone.soup.xml.rpc;

import java.lang.reflect.Method;
import java.util.Hashtable;

import org.belnofen.stone.soup.exception.ExceptionHelper;
import org.belnofen.stone.soup.stringhelper.StringArrayHelper;

public class XmlRpcProcessor
{
  /**
   * Maps each name to a target, which is either an instance or a Class whose static methods are
   * called; putting an existing name replaces the earlier target.
   */
  private Hashtable objects = new Hashtable() ;

  public XmlRpcProcessor()
  {
    // By default add the processor

    registerObject("processor",this);
  }
  public Object initialiseObject(String name,String className)
  throws Exception
  {
    Object object ;

    // The class needs an accessible no-argument constructor; any failure propagates as an
    // exception to the caller.
    object = java.lang.Class.forName(className).newInstance() ;

    objects.put(name,object) ;

    return object ;
  }
  public Object initialiseObject(String name,String className,String arguments)
  throws Exception
  {
    Object object ;
    Class clazz ;
    String[] args ;
    Method initMethod ;

    args = StringArrayHelper.parseSpacedFields(arguments) ;

    clazz = Class.forName(className) ;

    object = clazz.newInstance() ;

    // After construction the class must offer a public initialise(String[]) method, which receives
    // the fields parsed from arguments.
    initMethod = clazz.getMethod("initialise",new Class[] { String[].class}) ;

    initMethod.invoke(object,new Object[] { args }) ;

    objects.put(name,object) ;

    return object ;
  }
  public Object initialiseStaticObject(String className)
  throws Exception
  {
    Object object ;

    // The Class itself is stored, keyed in this overload by its full class name.
    object = java.lang.Class.forName(className) ;

    objects.put(className,object) ;

    return object ;
  }
  public Object initialiseStaticObject(String name,String className)
  throws Exception
  {
    Object object ;

    object = java.lang.Class.forName(className) ;

    objects.put(name,object) ;

    return object ;
  }
  public void registerObject(String name,Object object)
  {
    objects.put(name,object) ;
  }
  public XmlRpcResponse process(XmlRpcCall call)
  {
    XmlRpcResponse response ;

    response = new XmlRpcResponse() ;

    try
    {
      String   methodName ;
      String   objectName ;
      Object   object ;
      Class[]  signature ;
      Object[] arguments ;

      methodName = call.getMethodName() ;

      // For "calc.add" this gives object "calc" and method "add"; for "a.b.c" it gives "a.b" and
      // "c". A name with no dot makes substring throw, which ends in an Exception response.
      objectName = methodName.substring(0,methodName.lastIndexOf('.')) ;
      methodName = methodName.substring(methodName.lastIndexOf('.')+1) ;

      object = objects.get(objectName) ;

      // The constructor registers the processor itself, so this check keeps its own public methods
      // from being reached through a call.
      if (object == this)
      {
        throw new IllegalAccessException("Method not available remotely: " + call.getMethodName()) ;
      }

      signature = new Class[call.getParameterCount()] ;
      arguments = new Object[call.getParameterCount()] ;

      for (int loop=0;loop<signature.length;loop++)
      {
        String type ;

        type = call.getParameterType(loop) ;

        if (type.equals("string"))
        {
          signature[loop] = String.class ;
          arguments[loop] = (Object)call.getParameterAsString(loop) ;
        }
        else if (type.equals("int"))
        {
          // Integer.TYPE is primitive int, so the target method must declare int, not Integer, to
          // match.
          signature[loop] = Integer.TYPE ;
          arguments[loop] = (Object)new Integer(call.getParameterAsInt(loop)) ;
        }
      }

      {
        Method method ;
        Object result ;

        // an object registered by initialiseStaticObject is a Class: its own static methods are meant
        method = (object instanceof Class ? (Class)object : object.getClass()).getMethod(methodName,signature) ;

        result = method.invoke(object,arguments) ;

        // An Integer result becomes an int parameter, and any other non-null result is sent as its
        // toString text. A null result adds no parameter; invoke also returns null for a void
        // method.
        if (result instanceof Integer)
        {
          response.addParameter(((Integer)result).intValue()) ;
        }
        else if (result != null)
        {
          response.addParameter(result.toString()) ;
        }
      }
    }
    catch (Exception e)
    {
      // Errors are reported as two string parameters: "Exception", then the stack trace text that
      // ExceptionHelper writes into the buffer. This includes an unknown object name, which leaves
      // object null so the getClass call throws.
      response.addParameter("Exception") ;
      {
        StringBuffer buffer ;

        buffer = new StringBuffer() ;

        ExceptionHelper.getStackTrace(buffer,e) ;

        response.addParameter(buffer.toString()) ;
      }
    }

    return response ;
  }
}
