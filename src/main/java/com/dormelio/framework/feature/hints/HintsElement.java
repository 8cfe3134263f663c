package com.dormelio.framework.feature.hints;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * The root element &lt;hints&gt; of a package hint file; it collects the hints of each feature
 * path.
 */
public class HintsElement
	extends XmlParser.ElementType
{
	private final Map<String, Hints> hintMap = new HashMap<String, Hints>();

	/**
	 * Creates the handler of &lt;hints&gt;.
	 */
	public HintsElement()
	{
		super("hints");
	}

	@Override
	public Object start(Object parent, Attributes attrs)
	{
		return hintMap;
	}

	/**
	 * @return the hints by feature path; a path ending in "*" is a prefix
	 */
	public Map<String, Hints> getHintMap()
	{
		return hintMap;
	}
}
