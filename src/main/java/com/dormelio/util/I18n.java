package com.dormelio.util;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import com.dormelio.util.log.LogSupport;

/**
 * Localized strings, images and resources of a package. The strings come from the bundle
 * {@code <package>/Strings.properties} of the owner's class, then of the packages of its
 * superclasses; texts are in {@link MessageFormat} form. Resource paths are resolved against
 * the same packages. A missing key yields the key itself; a missing image yields one blank
 * dummy image, told by {@link #isDummyImage}.
 */
public class I18n
{
	/** Base name of each package's string bundle. */
	private static final String BUNDLE_NAME = "Strings";

	/** The image handed out where none is found. */
	private static final Image DUMMY_IMAGE = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);

	/** The owner's class and, when inherited, its superclasses of other packages. */
	private final List<Class<?>> classes = new ArrayList<Class<?>>();

	/** The string bundles found for {@link #classes}, in the same order. */
	private final List<ResourceBundle> bundles = new ArrayList<ResourceBundle>();

	/**
	 * Creates the resolver for the packages of the given classes.
	 */
	private I18n(Class<?> cls, boolean inherit)
	{
		List<String> packages = new ArrayList<String>();
		for (Class<?> c = cls; c != null && c != Object.class; c = inherit ? c.getSuperclass() : null)
		{
			String pkg = c.getPackageName();
			if (packages.contains(pkg) || pkg.startsWith("java.") || pkg.startsWith("javax."))
				continue;
			packages.add(pkg);
			classes.add(c);
			try
			{
				String base = pkg.isEmpty() ? BUNDLE_NAME : pkg + "." + BUNDLE_NAME;
				bundles.add(ResourceBundle.getBundle(base, Locale.getDefault(), c.getClassLoader()));
			}
			catch (MissingResourceException mrx)
			{
				// A package without strings adds no bundle.
			}
		}
	}

	/**
	 * Creates the resolver for an owner and the packages of its superclasses.
	 *
	 * @param owner a class, or an object whose class is used
	 * @return the resolver
	 */
	public static I18n create(Object owner)
	{
		return create(owner, true);
	}

	/**
	 * Creates the resolver for an owner.
	 *
	 * @param owner a class, or an object whose class is used
	 * @param inherit whether the packages of the class's superclasses are searched too
	 * @return the resolver
	 */
	public static I18n create(Object owner, boolean inherit)
	{
		Class<?> cls = (owner instanceof Class) ? (Class<?>) owner : owner.getClass();
		return new I18n(cls, inherit);
	}

	/**
	 * Returns the formatted text of a key.
	 *
	 * @param key the key
	 * @param args the {@link MessageFormat} arguments
	 * @return the text, or the key name where the key is missing
	 */
	public String getString(PropertiesEnum key, Object... args)
	{
		String text = lookup(key.propName());
		return (text == null) ? key.propName() : MessageFormat.format(text, args);
	}

	/**
	 * Returns the text of a key given by name, unformatted.
	 *
	 * @param key the key name
	 * @return the text, or the key where it is missing
	 */
	public String getStringLegacy(String key)
	{
		String text = lookup(key);
		return (text == null) ? key : text;
	}

	/**
	 * Returns the formatted text of a key given by name.
	 *
	 * @param key the key name
	 * @param args the {@link MessageFormat} arguments
	 * @return the text, or the key where it is missing
	 */
	public String getStringLegacy(String key, Object[] args)
	{
		String text = lookup(key);
		return (text == null) ? key : MessageFormat.format(text, args);
	}

	/**
	 * Returns a key's text as a message that can be kept and shown later.
	 *
	 * @param key the key
	 * @return the message
	 */
	public I18nMessage getMessage(PropertiesEnum key)
	{
		return new I18nMessage(key.propName(), getString(key));
	}

	/**
	 * Returns the image whose path a key names, resolved against the packages.
	 *
	 * @param key the key
	 * @return the image, or the dummy image
	 */
	public Image getImage(PropertiesEnum key)
	{
		return getImage(key.propName());
	}

	/**
	 * Returns the image whose path a key names, resolved against the packages. A name that is
	 * no key is taken as the path itself.
	 *
	 * @param name the key, or a path
	 * @return the image, or the dummy image where none is found or it cannot be read
	 */
	public Image getImage(String name)
	{
		String path = lookup(name);
		URL url = getURLforPath((path == null) ? name : path);
		if (url == null)
			return DUMMY_IMAGE;
		try
		{
			Image img = ImageIO.read(url);
			return (img == null) ? DUMMY_IMAGE : img;
		}
		catch (Exception x)
		{
			LogSupport.exception(this, "getImage", x, false, "Loading image " + url);
			return DUMMY_IMAGE;
		}
	}

	/**
	 * Returns {@link #getImage(String)} as an icon.
	 *
	 * @param name the key, or a path
	 * @return the icon
	 */
	public Icon getIcon(String name)
	{
		return new ImageIcon(getImage(name));
	}

	/**
	 * Tells whether an image is the dummy image handed out where none is found.
	 *
	 * @param img the image
	 * @return true if it is the dummy image
	 */
	public boolean isDummyImage(Image img)
	{
		return img == DUMMY_IMAGE;
	}

	/**
	 * Resolves a path against the packages, the owner's first.
	 *
	 * @param path a path relative to the package, or absolute with a leading slash
	 * @return the URL of the first package holding it, or null
	 */
	public URL getURLforPath(String path)
	{
		for (Class<?> c : classes)
		{
			URL url = c.getResource(path);
			if (url != null)
				return url;
		}
		return null;
	}

	/**
	 * Returns a resource by a path resolved against the packages: the first package holding it,
	 * else the owner's package.
	 *
	 * @param path a path relative to the package, or absolute with a leading slash
	 * @return the resource
	 */
	public Resource getResource(String path)
	{
		Resource first = null;
		for (Class<?> c : classes)
		{
			Resource r = new Resource(path.startsWith("/")
					? path.substring(1)
					: c.getPackageName().replace('.', '/') + "/" + path);
			if (r.exists())
				return r;
			if (first == null)
				first = r;
		}
		return (first == null) ? new Resource(path) : first;
	}

	/**
	 * Looks a key up in the bundles in order.
	 *
	 * @return the text, or null
	 */
	private String lookup(String key)
	{
		for (ResourceBundle b : bundles)
		{
			if (b.containsKey(key))
				return b.getString(key);
		}
		return null;
	}
}
