package com.dormelio.framework.feature.hints;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX parser that hands each element to the {@link ElementType} registered for its name. The
 * object an element's start returns is the parent handed to its child elements.
 */
public class XmlParser
{
	/**
	 * Handles the elements of one name.
	 */
	public abstract static class ElementType
	{
		private final String name;

		/**
		 * @param name element name
		 */
		protected ElementType(String name)
		{
			this.name = name;
		}

		/**
		 * @param parent the object of the enclosing element, null for the root
		 * @param attrs the element's attributes
		 * @return the object handed to child elements
		 * @throws SAXException if the element is invalid
		 */
		public abstract Object start(Object parent, Attributes attrs)
			throws SAXException;

		/**
		 * Called at the element's end; does nothing by default.
		 *
		 * @param obj the object start returned
		 * @throws SAXException if the element is invalid
		 */
		public void end(Object obj)
			throws SAXException
		{
		}
	}

	private final Map<String, ElementType> types = new HashMap<String, ElementType>();

	/**
	 * @param type handler of the elements of its name
	 */
	public void addElementType(ElementType type)
	{
		types.put(type.name, type);
	}

	/**
	 * @param reader the XML text
	 * @throws SAXException if it is not well formed or holds an unknown or invalid element
	 */
	public void parse(Reader reader)
		throws SAXException
	{
		final Deque<Object[]> stack = new ArrayDeque<Object[]>();
		DefaultHandler handler = new DefaultHandler()
		{
			@Override
			public void startElement(String uri, String local, String qName, Attributes attrs)
				throws SAXException
			{
				ElementType type = types.get(qName);
				if (type == null)
				{
					throw new SAXException("Unknown element <" + qName + ">");
				}
				Object parent = stack.isEmpty() ? null : stack.peek()[1];
				stack.push(new Object[] { type, type.start(parent, attrs) });
			}

			@Override
			public void endElement(String uri, String local, String qName)
				throws SAXException
			{
				Object[] top = stack.pop();
				((ElementType) top[0]).end(top[1]);
			}
		};
		try
		{
			SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(reader), handler);
		}
		catch (IOException | ParserConfigurationException e)
		{
			throw new SAXException(e);
		}
	}
}
