package com.dormelio.framework.feature.hints;

import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The element &lt;feature path="..."&gt; inside &lt;hints&gt;; its &lt;hint&gt; children apply
 * to that path.
 */
public class FeatureElement
	extends XmlParser.ElementType
{
	/**
	 * Creates the handler of &lt;feature&gt;.
	 */
	public FeatureElement()
	{
		super("feature");
	}

	@Override
	@SuppressWarnings("unchecked")
	public Object start(Object parent, Attributes attrs)
		throws SAXException
	{
		String path = attrs.getValue("path");
		if (path == null || !(parent instanceof Map))
		{
			throw new SAXException("<feature> needs a path and must be inside <hints>");
		}
		return ((Map<String, Hints>) parent).computeIfAbsent(path, p -> new Hints());
	}
}
