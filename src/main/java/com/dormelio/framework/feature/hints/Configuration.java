package com.dormelio.framework.feature.hints;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads the hint definitions (HintDefs.xml) into the {@link HintDefRegistry}:
 * <pre>
 * &lt;hintdefs configuration="name"&gt;
 *   &lt;enum name="e"&gt;&lt;value name="a"/&gt;&lt;value name="b" ordinal="5"/&gt;&lt;/enum&gt;
 *   &lt;hintdef name="h" type="integer" min="1" max="9"/&gt;
 * &lt;/hintdefs&gt;
 * </pre>
 * Types: string, integer, float, image, resource, enum(e), list(type), set(type); other
 * attributes of a hintdef are type arguments.
 */
@Singleton
public class Configuration
{
	private HintDefRegistry registry;
	private Provider<XmlParser> parserProvider;
	private final Map<String, HintEnumSet> enums = new HashMap<String, HintEnumSet>();
	private volatile boolean valid;

	/** @param registry receives the definitions */
	@Inject
	public void initRegistry(HintDefRegistry registry)
	{
		this.registry = registry;
	}

	/** @param prov makes the parser */
	@Inject
	public void initParserProvider(Provider<XmlParser> prov)
	{
		parserProvider = prov;
	}

	/**
	 * @return true once a configuration was read without error
	 */
	public boolean isValid()
	{
		return valid;
	}

	/**
	 * @param reader the definitions
	 * @throws SAXException if they are invalid
	 */
	public void parse(Reader reader)
		throws SAXException
	{
		XmlParser parser = parserProvider.get();
		parser.addElementType(new XmlParser.ElementType("hintdefs")
		{
			@Override
			public Object start(Object parent, Attributes attrs)
				throws SAXException
			{
				String name = attrs.getValue("configuration");
				if (name == null)
				{
					throw new SAXException("<hintdefs> needs a configuration name");
				}
				registry.setConfigurationName(name);
				return null;
			}
		});
		parser.addElementType(new XmlParser.ElementType("enum")
		{
			@Override
			public Object start(Object parent, Attributes attrs)
			{
				return new Object[] { attrs.getValue("name"), new ArrayList<HintEnum>() };
			}

			@Override
			@SuppressWarnings("unchecked")
			public void end(Object obj)
			{
				Object[] e = (Object[]) obj;
				enums.put((String) e[0], new HintEnumSet((String) e[0], (List<HintEnum>) e[1]));
			}
		});
		parser.addElementType(new XmlParser.ElementType("value")
		{
			@Override
			@SuppressWarnings("unchecked")
			public Object start(Object parent, Attributes attrs)
				throws SAXException
			{
				String name = attrs.getValue("name");
				String ordinal = attrs.getValue("ordinal");
				try
				{
					List<HintEnum> values = (List<HintEnum>) ((Object[]) parent)[1];
					values.add(ordinal == null ? new HintEnum(name)
						: new HintEnum(name, Integer.parseInt(ordinal)));
				}
				catch (RuntimeException e)
				{
					throw new SAXException("Invalid enum value '" + name + "'", e);
				}
				return null;
			}
		});
		parser.addElementType(new XmlParser.ElementType("hintdef")
		{
			@Override
			public Object start(Object parent, Attributes attrs)
				throws SAXException
			{
				HintType type = parseType(attrs.getValue("type"));
				for (int i = 0; i < attrs.getLength(); i++)
				{
					String arg = attrs.getQName(i);
					if (!arg.equals("name") && !arg.equals("type")
						&& !type.processTypeArg(arg, attrs.getValue(i)))
					{
						throw new SAXException("Unknown argument '" + arg + "' of type " + type);
					}
				}
				registry.define(attrs.getValue("name"), type);
				return null;
			}
		});
		valid = false;
		parser.parse(reader);
		valid = true;
	}

	/**
	 * @param spec type text such as "list(enum(e))"
	 * @return the type
	 * @throws SAXException if the text names no type
	 */
	private HintType parseType(String spec)
		throws SAXException
	{
		if (spec == null)
		{
			throw new SAXException("<hintdef> needs a type");
		}
		int open = spec.indexOf('(');
		if (open > 0 && spec.endsWith(")"))
		{
			String kind = spec.substring(0, open);
			String arg = spec.substring(open + 1, spec.length() - 1);
			if (kind.equals("list"))
			{
				return new HintTypeList(parseType(arg));
			}
			if (kind.equals("set"))
			{
				return new HintTypeSet(parseType(arg));
			}
			if (kind.equals("enum") && enums.containsKey(arg))
			{
				return new HintTypeEnum(enums.get(arg));
			}
		}
		switch (spec)
		{
			case "string":
				return new HintTypeString();
			case "integer":
				return new HintTypeInteger();
			case "float":
				return new HintTypeFloat();
			case "image":
				return new HintTypeImage();
			case "resource":
				return new HintTypeResource();
			default:
				throw new SAXException("Unknown hint type '" + spec + "'");
		}
	}
}
