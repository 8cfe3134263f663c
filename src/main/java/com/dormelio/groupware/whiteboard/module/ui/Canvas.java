/*
 * Paints the current whiteboard screen as a Swing panel and turns that screen's change events into
 * repaints. paintComponent sets rendering hints and, when the context is scaled, a scale transform
 * on a copy of the Graphics, then paintInternal draws under the context lock, in order: each tool
 * or its visible editor, the selection outlines, the drag rectangle and the controller's tool
 * creche. noteScreen swaps the shown ScreenModel, moves this canvas's change registration, informs
 * the data exporter, refreshes scaling and notifies goto listeners. The repaint overrides map
 * model regions to device pixels, and after a full repaint request they widen the next region
 * request into a whole repaint. Editor components are created reflectively per tool and kept in
 * one map, which painting and screen switching both read.
 */
package com.dormelio.groupware.whiteboard.module.ui;

import com.dormelio.groupware.imps.ScalableComponent;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.GeometryUtils;
import com.dormelio.groupware.whiteboard.dataModel.ScreenChangeEvent;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.ToolSelectionEntry;
import com.dormelio.groupware.whiteboard.interfaces.VisibleObject;
import com.dormelio.groupware.whiteboard.listeners.ScreenChangeListener;
import com.dormelio.groupware.whiteboard.module.WhiteboardBean;
import com.dormelio.groupware.whiteboard.module.ui.swingsupport.WBUIComponent;
import com.dormelio.groupware.whiteboard.tools.AbstractToolModel;
import com.dormelio.groupware.whiteboard.tools.ToolRenderer;
import com.dormelio.util.log.LogSupport;

import java.awt.AWTEvent;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JPanel;

/**
 * Canvas surface on which the whiteboard screen is painted.
 */
public class Canvas
    extends JPanel
    implements ScreenChangeListener, ScalableComponent
{

    /** Forces excessive repainting to mask anti-aliasing repaint errors */
    private static final int ANTI_ALIAS_OVERPAINT = 1;

    /**
     * Supplies the scale factors, the seeking state, the controller and the data exporter; the
     * no-argument constructor leaves it null.
     */
    private WhiteboardContext context = null;
    /**
     * Drag outline in model coordinates; setSelectionRectangle keeps its width and height
     * non-negative, and it is painted only while showSelectionRectangle is true.
     */
    private Rectangle selectionRectangle = new Rectangle();
    private boolean showSelectionRectangle = false;
    private boolean paintingStream = false;
    /**
     * Starts true; while set, the next region repaint becomes a full repaint and clears it, and
     * repaint() or repaintAll() set it again.
     */
    private boolean repaintAll = true;
    /**
     * Guarded by synchronizing on the set itself, because fireScreenGotoListeners iterates it
     * under the same lock.
     */
    private HashSet screenGotoListeners = new HashSet();
    /**
     * Screen shown now; while null, paintComponent fills the panel black and paintInternal draws
     * nothing.
     */
    private ScreenModel screen = null;
    /**
     * Maps each tool model to its editor component; filled by getUIComponent, emptied by
     * disposeUIComponent, read during painting and when editors are shown or hidden on a screen
     * switch.
     */
    private HashMap wbUIComponents = new HashMap();

    /**
     * Construct a basic controller surface.
     */
    public Canvas()
    {
        this(null);
    }

    /**
     * Construct a canvas for the specified context.
     * @param context the whiteboard context that will display its screens here
     */
    public Canvas(WhiteboardContext context)
    {
        // With no layout manager, child editor components keep whatever bounds they are given; the
        // canvas never positions them.
        super(null); // always use a null layout
        this.context = context;

        try {
            // Initialization failures are logged rather than thrown, so the canvas is still
            // constructed.
            jbInit();
        } catch (Exception ex) {
            LogSupport.exception(this, "constructor", ex, true);
        }
    }

    /**
     * Initializes the component properties.
     * @throws Exception from the superclass methods
     */
    private void jbInit() throws Exception
    {
        this.setBackground(Color.white);
        this.setEnabled(true);
        this.setMinimumSize(WhiteboardContext.DEFAULT_SIZE);
        this.setPreferredSize(WhiteboardContext.DEFAULT_SIZE);
        // Enabling key events delivers them to this panel's key processing even when no
        // KeyListener is registered.
        enableEvents(AWTEvent.KEY_EVENT_MASK);

    }

    /**
     * Swing does not paint child editors here; paintInternal draws a visible editor in place of
     * its tool, so editors stack in tool order.
     */
    protected void paintChildren(Graphics g)
    {
        // NOP - prevents Swing from painting children
    }

    protected void paintComponent(Graphics g)
    {
        // Hints and the scale transform go on this copy only, so the caller's Graphics is left
        // unchanged; the copy is disposed in finally.
        Graphics pg = g.create();

        try {
            Graphics2D g2 = (Graphics2D) pg;
            g2.setRenderingHint(
                RenderingHints.KEY_FRACTIONALMETRICS,
                RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
            g2.setRenderingHint(
                RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
            super.paintComponent(g2);

            // The black fill uses the original g, not the scaled copy, so it covers the whole
            // panel in device pixels.
            if (screen == null || context.isSeeking()) {
                g.setColor(Color.black);
                g.fillRect(0, 0, getWidth(), getHeight());
                return;
            }

            // Tools paint in model coordinates and the transform maps them to the device: at scale
            // 2.0, a tool at (10,10) lands at (20,20).
            if (context.isScaled()) { // paint scaled objects
                g2.setRenderingHint(
                    RenderingHints.KEY_INTERPOLATION,
                    RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                g2.transform(
                    AffineTransform.getScaleInstance(context.getScaleX(), context.getScaleY()));
            }
            // The untransformed g goes along as well, so editors and tools can draw at device
            // scale.
            paintInternal(g2, g, false);
        } finally {
            pg.dispose();
        }
    }

    /**
     * Unsets scaling, paints unscaled, then resets scaling.
     * @param g the graphics object to draw on
     */
    public void paintUnscaled(Graphics g)
    {
        // Fills the clip, or the whole screen size, white on the caller's Graphics, then paints
        // with noScale true so the context suppresses its own scaling for this pass.
        Graphics pg = g.create();

        try {
            Graphics2D g2 = (Graphics2D) pg;

            g.setColor(Color.white);
            Rectangle clip = g.getClipBounds();

            if (clip != null) {
                g.fillRect(clip.x, clip.y, clip.width, clip.height);
            } else {
                // With no screen, getUnscaledSize gives an empty Dimension, so nothing is filled.
                g.fillRect(0, 0, getUnscaledSize().width, getUnscaledSize().height);
            }
            paintInternal(g2, pg, true);
        } finally {
            pg.dispose();
        }
    }

    /**
     * Holds the context lock for the whole pass, so the scale mask and the screen's tool list do
     * not change mid-paint; per-item exceptions are swallowed so one broken tool does not stop the
     * rest.
     */
    private void paintInternal(Graphics2D g2, Graphics unmodifiedG, boolean noScale)
    {
        synchronized (context) {
            if (screen == null)
                return;

            // maskAutoScale returns the previous mask; restoring it in finally keeps the outer
            // state even when painting throws.
            boolean oldNoScale = context.maskAutoScale(noScale);

            try {

                for (Iterator toolIterator = screen.iterateTools(); toolIterator.hasNext();) {
                    Object obj = toolIterator.next();
                    try {
                        if (obj instanceof VisibleObject) {
                            VisibleObject vObj = (VisibleObject) obj;

                            // the following is a clipping performance enhancement
                            if (g2.getClipBounds() != null) {
                                // Tools whose bounds miss the clip are skipped; with no clip every
                                // tool is painted.
                                if (!GeometryUtils.intersects(g2.getClipBounds(), vObj.getVBounds())) {
                                    continue;
                                }
                            }

                            // bounds intersect, so allow painting; a tool being edited is
                            // painted by its editor, at the device scale
                            WBUIComponent editor = (WBUIComponent) wbUIComponents.get(obj);
                            // An editor that exists but is hidden does not replace its tool; the
                            // tool renders itself.
                            if (editor != null && editor.isVisible()) {
                                editor.render(unmodifiedG);
                            } else {
                                ((VisibleObject) obj).render(g2, unmodifiedG);
                            }
                        }
                    } catch (Exception ex) {
                        // ignore paint exceptions, for now
                    }
                }

                // Draw Selection Indicator
                g2.setColor(Color.black);
                // Outlines come after all tools so they sit on top; the 1-unit stroke is in the
                // scaled space, so it thickens as the scale grows.
                g2.setStroke(new BasicStroke(1));

                if (!screen.selectedToolListIsEmpty()) {
                    for (Iterator iter = screen.getSelectedToolListIterator(); iter.hasNext();) {
                        try {
                            AbstractToolModel paintingTool = (AbstractToolModel) iter.next();
                            ToolSelectionEntry.paintSelectionRect(g2, paintingTool);
                        } catch (Exception ex) {
                            // ignore all selection rectangle exceptions for now
                        }
                    }
                }

                // The drag outline is drawn over the selection outlines.
                if (showSelectionRectangle) {
                    try {
                        ToolSelectionEntry.paintDragOutline(g2, selectionRectangle);
                    } catch (Exception ex) {
                        // ignore dragging outline rectangle exceptions for now
                    }
                }

                // The creche renders last, so it is topmost, and it gets the scaled g2 for both
                // arguments.
                if (context.getController().getToolCreche() != null) {
                    try {
                        context.getController().getToolCreche().render(g2, g2);
                    } catch (Exception ex) {
                        // ignore tool creche exceptions for now
                    }
                }
            } catch (Exception e) {
                // Catches failures outside the per-item handlers, such as in the selection checks
                // or the controller lookup.
                LogSupport.exception(this, "paint", e, true);
            } finally {
                // Turn "No Scale" off
                context.maskAutoScale(oldNoScale);
            }
        }
    }

    public void repaint(Rectangle rect)
    {
        // Forwards to the int version, so the same scaling and full-repaint rules apply.
        repaint(rect.x, rect.y, rect.width, rect.height);
    }

    public void repaint(int x, int y, int width, int height)
    {
        // Zero-size and negative regions are ignored.
        if (width <= 0 || height <= 0) {
            return;
        }

        try {
            // since anti-aliasing can make paint problems painful to resolve
            // we can force a complete repaint of damaged areas to avoid them
            if (repaintAll) {
                // The flag is cleared first, so one full-repaint request widens only one region
                // request.
                repaintAll = false;
                super.repaint();
                return;
            }

            // Example: scale 1.5 and region (10,10,5,5) give x 15 and width 7.5, so the repaint is
            // (14,14,9,9): floor then minus 1 for the origin, ceil then plus 1 for the size.
            if (context.isScaled()) {
                double newX = x * context.getScaleX();
                double newWidth = width * context.getScaleX();
                double newY = y * context.getScaleY();
                double newHeight = height * context.getScaleY();
                super.repaint(
                    ((int) Math.floor(newX)) - ANTI_ALIAS_OVERPAINT,
                    ((int) Math.floor(newY)) - ANTI_ALIAS_OVERPAINT,
                    ((int) Math.ceil(newWidth)) + ANTI_ALIAS_OVERPAINT,
                    ((int) Math.ceil(newHeight)) + ANTI_ALIAS_OVERPAINT);
                return;
            }
            // Unscaled regions pass through unchanged, with a 0 ms delay.
            super.repaint(0, x, y, width, height);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void repaint()
    {
        // Besides the immediate full repaint, this arms repaintAll, so the next region request is
        // also widened.
        super.repaint();
        repaintAll = true;
    }

    public void repaintAll()
    {
        super.repaint();
        repaintAll = true;
    }

    public void setSelectionRectangle(Point press, Point release)
    {
        if (showSelectionRectangle) {
            // Erase old rectangle
            this.repaint(
                selectionRectangle.x - 1,
                selectionRectangle.y - 1,
                selectionRectangle.width + 2 + 1,
                selectionRectangle.height + 2 + 1);
        }

        // Normalizes any drag direction: press (50,40) and release (20,60) give x 20, y 40, width
        // 30, height 20.
        selectionRectangle.x = Math.min(press.x, release.x);
        selectionRectangle.y = Math.min(press.y, release.y);
        selectionRectangle.width = Math.max(release.x, press.x) - selectionRectangle.x;
        selectionRectangle.height = Math.max(release.y, press.y) - selectionRectangle.y;
        showSelectionRectangle = true;
        // The margin runs from 1 pixel before the outline to 2 after its far edge, so the
        // outline's stroke is included; the old area was erased above with the same margins.
        this.repaint(
            selectionRectangle.x - 1,
            selectionRectangle.y - 1,
            selectionRectangle.width + 2 + 1,
            selectionRectangle.height + 2 + 1);
    }

    public void clearSelectionRectangle()
    {
        showSelectionRectangle = false;
        // Hides the outline and repaints the area it last covered.
        this.repaint(
            selectionRectangle.x - 1,
            selectionRectangle.y - 1,
            selectionRectangle.width + 2 + 1,
            selectionRectangle.height + 2 + 1);
    }

    /**
     * Called when a new screen is requested. The old screen model is detached
     * from the drawing surface and the new one attached, the screen goto
     * listeners are notified and the canvas is repainted.
     * @param newScreen the screen to display
     */
    public void noteScreen(ScreenModel newScreen)
    {
        // The exporter first hears of the switch by object ID, with null for no screen; then the
        // old screen is detached and its view registration dropped before the new one is added.
        ScreenModel oldScreen = screen;
        Long oldUID = oldScreen == null ? null : oldScreen.getObjectID();
        Long newUID = newScreen == null ? null : newScreen.getObjectID();

        context.getDataExporter().goneToScreen(oldUID, newUID);

        if (oldScreen != null) {
            oldScreen.removeScreenUIListener(this);
            context.getDataExporter().removeViewedScreen(oldScreen.getObjectID());
        }

        if (newScreen != null) {
            context.getDataExporter().addViewedScreen(newScreen.getObjectID());
        }

        // The field is set before the scale refresh and the listeners run, because
        // fireScreenGotoListeners compares each tool's screen against getScreen().
        screen = newScreen;

        if (screen != null) {
            screen.addScreenUIListener(this);
        }

        ((ControllerPane) context.getController()).processScaleChange();

        fireScreenGotoListeners(oldScreen, newScreen);
        context.fireCanvasChangeListeners();

        // Forces a full repaint and arms repaintAll for the next region request.
        repaintAll();
    }

    /**
     * Gets the unscaled size of the canvas surface.
     * @return the unscaled size of the surface
     */
    public Dimension getUnscaledSize()
    {
        // Model size of the screen; 0 by 0 when no screen is shown.
        return ((screen == null) ? new Dimension() : screen.getScreenSize());
    }

    public double getScaleFactorX()
    {
        return context.getScaleX();
    }

    public double getScaleFactorY()
    {
        return context.getScaleY();
    }

    /**
     * Scaled mode sizes the panel to the controller's view size, unscaled mode to the screen's own
     * size, and the unscaled branch needs a screen. It returns early when the preferred size
     * already matches, and it repaints before and after resizing so both the old and new extents
     * refresh.
     */
    public void setSize()
    {
        if (context.isScaled()) {
            Dimension size = ((ControllerPane) context.getController()).getViewSize();
            if (size.equals(this.getPreferredSize())) {
                return;
            }
            super.repaint();
            this.setMinimumSize(size);
            this.setPreferredSize(size);
            super.repaint();
        } else {
            // and finally, set the preferred size unscaled
            if (screen.getScreenSize().equals(getPreferredSize())) {
                return;
            }
            super.repaint();
            this.setPreferredSize(screen.getScreenSize());
            super.repaint();
        }
    }

    public ScreenModel getScreen()
    {
        return screen;
    }

    public boolean isManagingFocus()
    {
        // Returning true lets focus-traversal keys such as Tab reach the canvas instead of moving
        // focus away.
        return true;
    }

    public boolean isRequestFocusEnabled()
    {
        return true;
    }

    /**
     * Add a listener for screen changes.
     * @param l the listener to add
     */
    public void addScreenGotoListener(ScreenGotoListener l)
    {
        // Locks the set because fireScreenGotoListeners iterates it under the same lock.
        synchronized (this.screenGotoListeners) {
            if (!this.screenGotoListeners.contains(l)) {
                this.screenGotoListeners.add(l);
            }
        }
    }

    /**
     * Removes a registered screen goto listener.
     * @param l the listener to remove
     */
    public void removeScreenGotoListener(ScreenGotoListener l)
    {
        synchronized (this.screenGotoListeners) {
            this.screenGotoListeners.remove(l);
        }
    }

    /**
     * Shows only the editor UI components belonging to the current screen,
     * then notifies the registered {@link ScreenGotoListener}s.
     * @param oldScreen null or the screen being left
     * @param newScreen null or the screen being entered
     */
    private void fireScreenGotoListeners(ScreenModel oldScreen,
                                         ScreenModel newScreen)
    {
        synchronized (this.screenGotoListeners) {
           // Editors are shown only when their tool's screen parent is the current screen; a
           // failing entry is printed and the loop continues.
           for (Iterator iter = wbUIComponents.entrySet().iterator(); iter.hasNext(); ) {
               Map.Entry entry = (Map.Entry) iter.next();
               try {
                   AbstractToolModel tool = (AbstractToolModel) entry.getKey();
                   WBUIComponent ui = (WBUIComponent) entry.getValue();
                   ui.setVisible(tool.getScreenParent() == this.getScreen());
               } catch (Exception ex) {
                   ex.printStackTrace();
               }
           }
            Iterator iter = this.screenGotoListeners.iterator();

            // Throwables from a listener are swallowed, so one listener cannot stop the others or
            // the screen switch.
            while (iter.hasNext()) {
                try {
                    ((ScreenGotoListener) iter.next()).onScreenGoto(
                        oldScreen, newScreen);
                } catch (Throwable t) {
                }
            }
        }
    }

    public void onScreenChange(ScreenChangeEvent sce)
    {
        // Events from any screen other than the one shown are logged and ignored.
        if (screen != sce.getSource()) {
            // some programming error - our screen isn't the one monitored
            LogSupport.error("Screen change event from screen: "+
                sce.getSource().getScreenName()+", monitoring: "+
                screen.getScreenName());
            return;
        }

        // A String payload becomes the title's screen name. A VisibleObject or a Rectangle
        // repaints its bounds grown by 2, so bounds (5,5,10,10) repaint (5,5,12,12), and any other
        // payload causes a full repaint.
        if (sce.getObject() instanceof String) {
            ((WhiteboardBean) context.getBean()).setTitleScreenName((String) sce.getObject());
        } else if (sce.getObject() instanceof VisibleObject) {
            VisibleObject v = (VisibleObject) sce.getObject();
            repaint(
                v.getVBounds().x, v.getVBounds().y,
                v.getVBounds().width + 2,
                v.getVBounds().height + 2);
        } else if (sce.getObject() instanceof Rectangle) {
            Rectangle paintBounds = (Rectangle) sce.getObject();
            repaint(paintBounds.x, paintBounds.y,
                    paintBounds.width + 2,
                    paintBounds.height + 2);
        } else {
            repaint();
        }
    }

    public WBUIComponent getUIComponent(AbstractToolModel tool)
    {
        // Creates an editor lazily, once per tool, and only for ToolRenderer tools. It loads the
        // named class reflectively and calls its constructor that takes an AbstractToolModel. For
        // other tools, or when creation fails, nothing is cached, the method returns null, and the
        // next call tries again.
        if (!wbUIComponents.containsKey(tool)) {
            try {
                if (tool instanceof ToolRenderer) {
                    Class cls = Class.forName(((ToolRenderer) tool).getRendererClassName());

                    Class[] params = {AbstractToolModel.class};
                    Object[] args = {tool};

                    Constructor cons = cls.getConstructor(params);
                    WBUIComponent renderer = (WBUIComponent) cons.newInstance(args);
                    wbUIComponents.put(tool, renderer);
                }
            } catch (Exception ex) {
                LogSupport.exception(this, "cannot create Editor UI!", ex, true);
            }
        }
        return (WBUIComponent) wbUIComponents.get(tool);
    }

    public void addComponent(WBUIComponent renderer)
    {
        // Adds the editor's Swing UI as a child and subscribes it to selection and change events
        // of the current screen, so a screen must be shown.
        add(renderer.getUI());
        this.validate();
        getScreen().addToolSelectionListener(renderer);
        getScreen().addScreenUIListener(renderer);
    }

    public void disposeUIComponent(AbstractToolModel tool)
    {
        // Removes only the map entry and the selection listener; removeComponent takes out the
        // child and the screen change listener.
        try {
            if (wbUIComponents.containsKey(tool)) {
                WBUIComponent renderer = (WBUIComponent) wbUIComponents.get(tool);
                getScreen().removeToolSelectionListener(renderer);
                wbUIComponents.remove(tool);
            }
        } catch (Exception ex) {
            LogSupport.exception(this, "cannot dispose of Editor UI!", ex, true);
        }
    }

    public void removeComponent(WBUIComponent renderer)
    {
        try {
            // A null renderer is ignored; failures are logged.
            if (renderer != null) {
                remove(renderer.getUI());
                getScreen().removeToolSelectionListener(renderer);
                getScreen().removeScreenUIListener(renderer);
            }
        } catch (Exception ex) {
            LogSupport.exception(this, "cannot dispose of Editor UI!", ex, true);
        }
    }

    public boolean isOptimizedDrawingEnabled()
    {
        // False makes Swing treat children as possibly overlapping, so regions under them are
        // repainted too.
        return false; // this canvas contains non-opaque components.
    }
}
