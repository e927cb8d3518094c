package org.belnofen.stone.soup.xbeans;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Vector;

import org.belnofen.stone.soup.javahelper.JavaNameHelper;
import org.belnofen.stone.soup.xml.XmlElement;

/**
 * This utility class is used to build an instance of an object
 * from an Xml Document
 * 
 */
public class Combiner
	{
	private Combiner()
		{
		// Static utility class, not to be instantiated
		}

	/**
	 * This method is used to create an instance of an object using an
	 * Xml structure as the source of attributable data...
	 * 
	 * @param xInstance
	 *            the xml instance header
	 * @return the new object
	 */
	public static Object combine(XmlElement xInstance)
		{
		try
			{
			// Something to hold the string value
			String value;
			// The resulting object
			Object instance;
			// Vector of all attribute elements
			Vector xAttributes;
			// Xml Element of an attribute
			XmlElement xAttribute;
			// The class of the object being created
			Class clazz = null;
			// Attribute value name
			String attributeName;
			// Setter method name
			String setterName;
			// Attribute class name
			String attributeClassName;
			// Attribute value
			Object attribute;
			// Attribute class
			Class attributeClass;
			// The setter method to set local values to the new object
			Method setter;

			// Get the class string
			String className = xInstance.getAttributeValueByName("class");
			// Use reflection to generate the required class
			clazz = Class.forName(className);
			instance = null; 
			value = xInstance.getValue(); // Default value

			// If the class is a primitive array then get values without recursive iteration
			if(clazz.isArray())
				{
				if(clazz.getComponentType().isPrimitive() || clazz == String[].class)
					{
					// Create the required size of primitive array
					instance = Array.newInstance(clazz.getComponentType(), xInstance.getElementCount());
					for(int loopI = 0; loopI < xInstance.getElementCount(); loopI++)
						{
						value = xInstance.getElementByIndex(loopI).getAttributeValueByName("value");
						Object item = null;
						if(clazz == String[].class)
							{
							item = xInstance.getElementByIndex(loopI).getValue();
							}
						else if(clazz == Boolean[].class || clazz == boolean[].class)
							{
							item = new Boolean(value);
							}
						else if(clazz == Integer.class || clazz == int[].class)
							{
							item = new Integer(value);
							}
						else if(clazz == Long.class || clazz == long[].class)
							{
							item = new Long(value);
							}
						else if(clazz == Double.class || clazz == double[].class)
							{
							item = new Double(value);
							}
						// Set the item in the array
						Array.set(instance, loopI, item);
						}
					}
				else 
					{
					// Create the required size of object array
					instance = Array.newInstance(clazz.getComponentType(), xInstance.getElementCount());
					for(int loopI = 0; loopI < xInstance.getElementCount(); loopI++)
						{
						Object item = combine(xInstance.getElementByIndex(loopI));
						// Set the item in the array
						Array.set(instance, loopI, item);
						}
					return instance;
					}
				}	
			// Return if a string with no sub attributes							
			else if(clazz == String.class || xInstance.getElementCount() == 0)	
				{							
				if(clazz == String.class)
					{
					instance = xInstance.getValue();
					}
				else if(clazz == Boolean.class || clazz == boolean.class)
					{
					value = xInstance.getAttributeValueByName("value");
					instance = new Boolean(value);
					}
				else if(clazz == Integer.class || clazz == int.class)
					{
					value = xInstance.getAttributeValueByName("value");
					instance = new Integer(value);
					}
				else if(clazz == Long.class || clazz == long.class)
					{
					value = xInstance.getAttributeValueByName("value");
					instance = new Long(value);
					}

				else if(clazz == Double.class || clazz == double.class)
					{
					value = xInstance.getAttributeValueByName("value");
					instance = new Double(value);
					}
				else
					{
					// A bean with no attribute children keeps its default values
					instance = clazz.newInstance();
					}
				}
			else
				{
				// Instantiate the new object
				instance = clazz.newInstance();

				// If this is an exception then throw it
				if(instance instanceof java.lang.NullPointerException)
					{
					return null;
					}

				else if(instance instanceof java.lang.Exception)
					{
					((java.lang.Exception)instance).setStackTrace(new StackTraceElement[] {new StackTraceElement("remote", "not implemented", "?", 0)});
					throw ((java.lang.Exception)instance);
					}

				// Get all attributes
				xAttributes = xInstance.getElementsByName("attribute");

				// For all attributes
				for(int loop = 0; loop < xAttributes.size(); loop++)
					{
					xAttribute = (XmlElement)xAttributes.elementAt(loop);
					// Get attribute title name
					attributeName = xAttribute.getAttributeValueByName("name");
					// Generate setter name
					setterName = JavaNameHelper.dataToTitleName(attributeName);
					setterName = JavaNameHelper.titleToClassName(setterName);
					setterName = "set"+setterName;
	                attributeClassName = xAttribute.getAttributeValueByName("class");
	                attributeClass = getClassForName(attributeClassName);
					value = xAttribute.getAttributeValueByName("value");
					// Set appropriate attribute value in new object
					setter = clazz.getMethod(setterName, new Class[]{attributeClass});
					// Only apply setter methods when they are public methods
					if(Modifier.isPublic(setter.getModifiers()))
						{
						attribute = null;
						if(attributeClass.isArray())
							{
							if(attributeClass.getComponentType().isPrimitive() || attributeClass == String[].class)
								{
								// Create the required size of primitive array
								attribute = Array.newInstance(attributeClass.getComponentType(), xAttribute.getElementCount());
								for(int loopI = 0; loopI < xAttribute.getElementCount(); loopI++)
									{
									value = xAttribute.getElementByIndex(loopI).getAttributeValueByName("value");
									Object item = null;
									if(attributeClass == String[].class)
										{
										item = xAttribute.getElementByIndex(loopI).getValue();
										}
									else if(attributeClass == Boolean[].class || attributeClass == boolean[].class)
										{
										item = new Boolean(value);
										}
									else if(attributeClass == Integer.class || attributeClass == int[].class)
										{
										item = new Integer(value);
										}
									else if(attributeClass == Long.class || attributeClass == long[].class)
										{
										item = new Long(value);
										}
									else if(attributeClass == Double.class || attributeClass == double[].class)
										{
										item = new Double(value);
										}
									// Set the item in the array
									Array.set(attribute, loopI, item);
									}
								}
							else 
								{
								// Create the required size of object array
								attribute = Array.newInstance(attributeClass.getComponentType(), xAttribute.getElementCount());
								for(int loopI = 0; loopI < xAttribute.getElementCount(); loopI++)
									{
									Object item = combine(xAttribute.getElementByIndex(loopI));
									// Set the item in the array
									Array.set(attribute, loopI, item);
									}
								}		
		                	}
						else if(attributeClass == String.class || xAttribute.getElementCount() == 0)
						    {
						    if(attributeClass == String.class)
						        {
						        attribute = xAttribute.getValue();
						        }
						    else if(attributeClass == Boolean.class || attributeClass == boolean.class)
						        {
						        attribute = new Boolean(value);
						        }
						    else if(attributeClass == Integer.class || attributeClass == int.class)
						        {
						        attribute = new Integer(value);
						        }
						    else if(attributeClass == Long.class || attributeClass == long.class)
						        {
						        attribute = new Long(value);
						        }
						    else if(attributeClass == Double.class || attributeClass == double.class)
						        {
						        attribute = new Double(value);
						        }						    
						    }
						else
		                    {
		                    attribute = Combiner.combine(xAttribute.getElementByIndex(0));
		                    }
						setter.invoke(instance, new Object[]{attribute});	
						}
					}	
				// Return the new object
				return instance;
				}
			return instance;
			}
		catch(Exception e)
			{
			e.printStackTrace();
			// A failure, or an exception sent as the bean, reaches the caller
			throw e instanceof RuntimeException ? (RuntimeException)e : new RuntimeException(e);
			}
		}

	/**
	 * Return the class object for the passed name
	 * 
	 * @param className
	 *            name of class
	 * @return Class object
	 */
	private static Class getClassForName(String className)
		{
		// Something to hold the class mapped to the passed name
		Class attributeClass = null;
		try
			{
			// If the class name represents an int
			if(className.equals("int"))
				{
				// Set class int
				attributeClass = Integer.TYPE;
				}
			// Otherwise if the class name represents a double
			else if(className.equals("double"))
				{
				// Set class double
				attributeClass = Double.TYPE;
				}

			// Otherwise if the class name represents a boolean
			else if(className.equals("boolean"))
				{
				// Set class boolean
				attributeClass = Boolean.TYPE;
				}

			else if(className.equals("long"))
				{
				// Set class long
				attributeClass = Long.TYPE;
				}
			// Otherwise
			else
				{
				// Get the required class to interpret
				attributeClass = Class.forName(className);
				}
			}
		catch(Exception e)
			{
			e.printStackTrace();
			}
		// Return class to caller
		return attributeClass;
		}

	}
