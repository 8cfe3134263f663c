package com.dormelio.groupware.whiteboard.module.imageloading;

import com.dormelio.platform.Platform;
import com.dormelio.util.image.ImageSupport;

import java.awt.Dimension;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.nio.file.Files;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * File chooser accessory that shows the selected image file scaled into its size.
 */
public class ImagePreview extends JLabel implements PropertyChangeListener
{
	private JFileChooser chooser;

	/**
	 * @param chooser the chooser whose selection is shown
	 * @param width the preview width
	 * @param height the preview height
	 */
	public ImagePreview(JFileChooser chooser, int width, int height)
	{
		this.chooser = chooser;
		setPreferredSize(new Dimension(width, height));
		setHorizontalAlignment(SwingConstants.CENTER);
		chooser.addPropertyChangeListener(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY, this);
	}

	@Override
	public void propertyChange(PropertyChangeEvent e)
	{
		setIcon(null);
		File f = (File) e.getNewValue();
		if (f == null || !f.isFile())
		{
			return;
		}
		try
		{
			Image image = ImageSupport.loadImage(Platform.getMimeType(f.getName()), Files.readAllBytes(f.toPath()));
			Dimension size = getPreferredSize();
			double scale = Math.min(1.0, Math.min(size.getWidth() / Math.max(1, image.getWidth(null)),
				size.getHeight() / Math.max(1, image.getHeight(null))));
			setIcon(new ImageIcon(image.getScaledInstance(Math.max(1, (int) (image.getWidth(null) * scale)),
				Math.max(1, (int) (image.getHeight(null) * scale)), Image.SCALE_FAST)));
		}
		catch (Exception ex)
		{
			// not an image that can be read: no preview
		}
	}

	/**
	 * Stops following the chooser and drops the preview.
	 */
	public void dispose()
	{
		chooser.removePropertyChangeListener(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY, this);
		setIcon(null);
	}
}
