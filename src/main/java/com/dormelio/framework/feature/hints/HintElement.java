package com.dormelio.framework.feature.hints;

import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The element &lt;hint name="..." value="..." localize="none|config|feature"/&gt; inside
 * &lt;feature&gt;. The value is checked by the type the definitions give the name; a value that
 * does not validate is left out.
 */
public class HintElement
	extends XmlParser.ElementType
{
	private final HintDefRegistry registry;
	private final HintLocalizer localizer;

	/**
	 * @param registry the hint definitions
	 * @param localizer looks up localized values
	 */
	public HintElement(HintDefRegistry registry, HintLocalizer localizer)
	{
		super("hint");
		this.registry = registry;
		this.localizer = localizer;
	}

	@Override
	public Object start(Object parent, Attributes attrs)
		throws SAXException
	{
		String name = attrs.getValue("name");
		String value = attrs.getValue("value");
		if (name == null || value == null || !(parent instanceof Hints))
		{
			throw new SAXException("<hint> needs a name and a value and must be inside <feature>");
		}
		HintType type = registry.getType(name);
		if (type == null)
		{
			throw new SAXException("Undefined hint '" + name + "'");
		}
		String loc = attrs.getValue("localize");
		LocalizationContext ctx;
		try
		{
			ctx = loc == null ? LocalizationContext.NONE
				: LocalizationContext.valueOf(loc.toUpperCase(Locale.ENGLISH));
		}
		catch (IllegalArgumentException e)
		{
			throw new SAXException("Unknown localization '" + loc + "' of hint '" + name + "'");
		}
		HintType.Localization allowed = type.getLocalization();
		if ((allowed == HintType.Localization.NONE && ctx != LocalizationContext.NONE)
			|| (allowed == HintType.Localization.REQUIRED && ctx == LocalizationContext.NONE))
		{
			throw new SAXException("Hint '" + name + "' of type " + type
				+ " cannot be localized as " + ctx);
		}
		Object v = type.validate(value, ctx, localizer);
		if (v != null)
		{
			((Hints) parent).set(name, v);
		}
		return null;
	}
}
