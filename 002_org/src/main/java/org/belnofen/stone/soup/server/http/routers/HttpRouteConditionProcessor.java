package org.belnofen.stone.soup.server.http.routers;

import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.conditionals.XmlConditionProcessor;

/**
 * Decides whether a route condition holds by matching a named request header against a regular
 * expression taken from the condition's attributes.
 */
public class HttpRouteConditionProcessor implements XmlConditionProcessor
{

	private XmlElement header;

	public HttpRouteConditionProcessor(XmlElement header)
	{
		this.header=header;
	}

	@Override
	public boolean isTrue(XmlElement xmlConditional)
	{
		String expression = xmlConditional.getAttributeValueByName("expression");
		String parameter = xmlConditional.getAttributeValueByName("parameter");
		XmlElement heading = header.getElementByName(parameter);
		if (heading==null)
		{
			return false;
		}
		String parameterValue = heading.getValue();
		// String.matches needs the whole value to match, so "/api/.*" matches "/api/x" but not
		// "/v1/api/x". A header that is absent gives false.
		if (parameterValue.matches(expression))
		{
			return true;
		}
		return false;
	}

}
