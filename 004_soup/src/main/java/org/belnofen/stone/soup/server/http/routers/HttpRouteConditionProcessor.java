package org.belnofen.stone.soup.server.http.routers;

import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.conditionals.XmlConditionProcessor;

public class HttpRouteConditionProcessor
	implements XmlConditionProcessor
{
	private XmlElement header;
	
	public HttpRouteConditionProcessor(XmlElement httpHeader)
	{
		header = httpHeader;
	}
	
	public boolean isTrue(XmlElement condition)
	{
		String pattern = condition.getAttributeValueByName("expression");
		String parameterName = condition.getAttributeValueByName("parameter");
		
		XmlElement parameter = header.getElementByName(parameterName);
		if (parameter == null)
		{
			return false;
		}
		
		return parameter.getValue().matches(pattern);
	}
}
