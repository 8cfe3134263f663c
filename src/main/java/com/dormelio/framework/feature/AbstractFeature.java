package com.dormelio.framework.feature;

import com.dormelio.util.event.FiringFunctor;
import com.dormelio.util.event.ListenerRegistry;
import com.dormelio.util.event.ThrowableListener;
import com.dormelio.util.log.LogSupport;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Base of every feature: owner, absolute path, name, description, enabled state, accessible
 * texts, hints and meta data listeners. Each setter fires a {@link MetaDataEvent} with the id of
 * the property when the value changes.
 */
public abstract class AbstractFeature
	implements Feature
{
	/** Path rules shared by the feature classes */
	protected final FeaturePathSupport pathSupport = new FeaturePathSupport();

	/** Logs what a listener throws while an event is fired */
	protected final ThrowableListener throwableProxy = new ThrowableListener()
	{
		@Override
		public void exceptionThrown(Exception e)
		{
			LogSupport.exception(AbstractFeature.this, "fire", e, true);
		}

		@Override
		public void errorThrown(Error e)
		{
			LogSupport.exception(AbstractFeature.this, "fire", e, true);
		}
	};

	private final ListenerRegistry<MetaDataListener> metaDataListeners =
		new ListenerRegistry<MetaDataListener>(throwableProxy);
	private final Map<String, Object> hints = new HashMap<String, Object>();
	private Object owner;
	private String path;
	private String name;
	private String description;
	private String accessibleName;
	private String accessibleDescription;
	private boolean enabled = true;
	private volatile boolean published;

	/**
	 * @param owner the object that owns the feature; its package holds the feature's hints
	 */
	public void initOwner(Object owner)
	{
		this.owner = owner;
	}

	/**
	 * @param path absolute feature path
	 */
	public void initPath(String path)
	{
		if (!pathSupport.isAbsolutePath(path))
		{
			throw new IllegalArgumentException("Not an absolute path: " + path);
		}
		this.path = path;
	}

	@Override
	public Object getOwner()
	{
		return owner;
	}

	@Override
	public String getPath()
	{
		return path;
	}

	@Override
	public boolean isPublished()
	{
		return published;
	}

	/**
	 * Set by the directory that publishes the feature.
	 *
	 * @param published new state
	 */
	void setPublished(boolean published)
	{
		this.published = published;
	}

	/**
	 * @return display name
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * @param name new display name
	 */
	public void setName(String name)
	{
		String old = this.name;
		this.name = name;
		fireIfChanged("Feature.name", old, name);
	}

	/**
	 * @return description, used as tooltip
	 */
	public String getDescription()
	{
		return description;
	}

	/**
	 * @param description new description
	 */
	public void setDescription(String description)
	{
		String old = this.description;
		this.description = description;
		fireIfChanged("Feature.description", old, description);
	}

	/**
	 * @return name for screen readers, or null to use the name
	 */
	public String getAccessibleName()
	{
		return accessibleName;
	}

	/**
	 * @param accessibleName new name for screen readers
	 */
	public void setAccessibleName(String accessibleName)
	{
		String old = this.accessibleName;
		this.accessibleName = accessibleName;
		fireIfChanged("Feature.accessibleName", old, accessibleName);
	}

	/**
	 * @return description for screen readers, or null to use the description
	 */
	public String getAccessibleDescription()
	{
		return accessibleDescription;
	}

	/**
	 * @param accessibleDescription new description for screen readers
	 */
	public void setAccessibleDescription(String accessibleDescription)
	{
		String old = this.accessibleDescription;
		this.accessibleDescription = accessibleDescription;
		// The adapters listen for this spelling of the id.
		fireIfChanged("Feature.accessibileDescription", old, accessibleDescription);
	}

	/**
	 * @return true if the feature can be used now
	 */
	public boolean isEnabled()
	{
		return enabled;
	}

	/**
	 * @param enabled new state
	 */
	public void setEnabled(boolean enabled)
	{
		boolean old = this.enabled;
		this.enabled = enabled;
		fireIfChanged("Feature.enabled", old, enabled);
	}

	/**
	 * @param l listener to add
	 */
	public void addMetaDataListener(MetaDataListener l)
	{
		metaDataListeners.add(l);
	}

	/**
	 * @param l listener to remove
	 */
	public void removeMetaDataListener(MetaDataListener l)
	{
		metaDataListeners.remove(l);
	}

	/**
	 * Fires a meta data event when the value changed.
	 *
	 * @param id property id
	 * @param oldValue previous value
	 * @param newValue new value
	 */
	protected void fireIfChanged(String id, Object oldValue, Object newValue)
	{
		if (Objects.equals(oldValue, newValue))
		{
			return;
		}
		final MetaDataEvent e = new MetaDataEvent(this, id, oldValue, newValue);
		metaDataListeners.fire(new FiringFunctor<MetaDataListener>()
		{
			@Override
			public void fire(MetaDataListener l)
			{
				l.metaDataChanged(e);
			}
		});
	}

	@Override
	public synchronized void addHint(String name, Object hint)
	{
		hints.put(name, hint);
	}

	@Override
	public synchronized boolean hasHint(String name)
	{
		return hints.containsKey(name);
	}

	@Override
	public synchronized Object getHintValue(String name)
	{
		return hints.get(name);
	}

	@Override
	public synchronized boolean hasHintValue(String name, Object value)
	{
		return hints.containsKey(name) && Objects.equals(hints.get(name), value);
	}

	/**
	 * @return the hint, or null if it is missing or not of the class
	 */
	@Override
	public synchronized <T> T getHintValue(String name, Class<T> cls)
	{
		Object value = hints.get(name);
		return cls.isInstance(value) ? cls.cast(value) : null;
	}

	/**
	 * @return the hint, or def if it is missing or not of the default's class
	 */
	@Override
	@SuppressWarnings("unchecked")
	public synchronized <T> T getHintValue(String name, T def)
	{
		Object value = hints.get(name);
		if (value == null || (def != null && !def.getClass().isInstance(value)))
		{
			return def;
		}
		return (T) value;
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName() + "[" + path + "]";
	}
}
