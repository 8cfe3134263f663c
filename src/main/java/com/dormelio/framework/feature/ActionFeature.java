package com.dormelio.framework.feature;

import com.dormelio.util.event.FiringFunctor;
import com.dormelio.util.event.ListenerRegistry;

import java.awt.Image;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A feature the user performs, shown as a button or menu item. It may take parameters, each
 * described by an {@link ActionParameterDescriptor}; performing it tells its
 * {@link ActionFeatureListener}s.
 */
public class ActionFeature
	extends AbstractFeature
{
	private final Map<String, ActionParameterDescriptor> parameters =
		new LinkedHashMap<String, ActionParameterDescriptor>();
	private final ListenerRegistry<ActionFeatureListener> actionListeners =
		new ListenerRegistry<ActionFeatureListener>(throwableProxy);
	private boolean interactive;
	private String keyStroke;
	private Image defaultIcon;
	private Image pressedIcon;
	private Image disabledIcon;
	private Image rolloverIcon;

	/**
	 * @param descs the parameters, in order
	 */
	public void initParameterDescriptors(ActionParameterDescriptor[] descs)
	{
		initParameterDescriptors(Arrays.asList(descs));
	}

	/**
	 * @param descs the parameters, in order
	 */
	public void initParameterDescriptors(Collection<ActionParameterDescriptor> descs)
	{
		for (ActionParameterDescriptor d : descs)
		{
			parameters.put(d.getName(), d);
		}
	}

	/** @return true if the action takes parameters */
	public boolean hasParameters()
	{
		return !parameters.isEmpty();
	}

	/** @return the parameter descriptors in order */
	public Iterable<ActionParameterDescriptor> getParameterList()
	{
		return Collections.unmodifiableCollection(parameters.values());
	}

	/** @return the parameter names in order */
	public Iterable<String> getParameterKeys()
	{
		return Collections.unmodifiableSet(parameters.keySet());
	}

	/** @return the descriptor of the named parameter, or null */
	public ActionParameterDescriptor getParameterDescriptor(String key)
	{
		return parameters.get(key);
	}

	/** @param l listener to add */
	public void addActionFeatureListener(ActionFeatureListener l)
	{
		actionListeners.add(l);
	}

	/**
	 * Performs the action without parameters.
	 */
	public void fireActionFeatureListeners()
	{
		fireActionFeatureListeners(Collections.<String, Object>emptyMap());
	}

	/**
	 * Performs the action.
	 *
	 * @param params parameter values by name
	 */
	public void fireActionFeatureListeners(Map<String, Object> params)
	{
		final ActionFeatureEvent e = new ActionFeatureEvent(this, params);
		actionListeners.fire(new FiringFunctor<ActionFeatureListener>()
		{
			@Override
			public void fire(ActionFeatureListener l)
			{
				l.actionPerformed(e);
			}
		});
	}

	/** @return true if the action asks the user for more before it acts */
	public boolean isInteractive()
	{
		return interactive;
	}

	/** @param interactive true if the action asks the user for more before it acts */
	public void setInteractive(boolean interactive)
	{
		this.interactive = interactive;
	}

	/** @return key stroke text shown in the tooltip, or null */
	public String getKeyStroke()
	{
		return keyStroke;
	}

	/** @param keyStroke key stroke text shown in the tooltip */
	public void setKeyStroke(String keyStroke)
	{
		String old = this.keyStroke;
		this.keyStroke = keyStroke;
		fireIfChanged("Action.keystroke", old, keyStroke);
	}

	/** @return normal icon */
	public Image getDefaultIcon()
	{
		return defaultIcon;
	}

	/** @param img normal icon */
	public void setDefaultIcon(Image img)
	{
		Image old = defaultIcon;
		defaultIcon = img;
		fireIfChanged("Action.dftIcon", old, img);
	}

	/** @return icon while pressed */
	public Image getPressedIcon()
	{
		return pressedIcon;
	}

	/** @param img icon while pressed */
	public void setPressedIcon(Image img)
	{
		Image old = pressedIcon;
		pressedIcon = img;
		fireIfChanged("Action.pressedIcon", old, img);
	}

	/** @return icon while disabled */
	public Image getDisabledIcon()
	{
		return disabledIcon;
	}

	/** @param img icon while disabled */
	public void setDisabledIcon(Image img)
	{
		Image old = disabledIcon;
		disabledIcon = img;
		fireIfChanged("Action.disabledIcon", old, img);
	}

	/** @return icon under the mouse */
	public Image getRolloverIcon()
	{
		return rolloverIcon;
	}

	/** @param img icon under the mouse */
	public void setRolloverIcon(Image img)
	{
		Image old = rolloverIcon;
		rolloverIcon = img;
		fireIfChanged("Action.rolloverIcon", old, img);
	}
}
