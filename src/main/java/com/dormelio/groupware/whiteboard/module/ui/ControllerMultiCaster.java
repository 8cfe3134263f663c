/*
 * Fans key, mouse and mouse-motion events out to three separate listener lists, so the targets can
 * change at runtime while this one object stays registered on a component. Each callback hands the
 * event to its fire method, which picks the listener method from the event ID rather than from the
 * callback that was invoked. Delivery follows registration order, and the add methods ignore a
 * listener already present.
 */
package com.dormelio.groupware.whiteboard.module.ui;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Supports the re-targeting of mouse, mouse motion, and key listeners.
 */
public class ControllerMultiCaster
    implements KeyListener, MouseListener, MouseMotionListener
{

    /**
     * Each list keeps registration order, which is delivery order, and holds each listener at most
     * once.
     */
    LinkedList keyListeners = new LinkedList();
    LinkedList motionListeners = new LinkedList();
    LinkedList mouseListeners = new LinkedList();

    /**
     * Forwards a key typed event to the registered key listeners.
     * @param e the key event
     */
    public void keyTyped(KeyEvent e)
    {
        fireKeyListeners(e);
    }

    public void keyPressed(KeyEvent e)
    {
        fireKeyListeners(e);
    }

    public void keyReleased(KeyEvent e)
    {
        fireKeyListeners(e);
    }

    /**
     * Forwards a mouse click to the registered mouse listeners.
     * @param e the mouse event
     */
    public void mouseClicked(MouseEvent e)
    {
        fireMouseListeners(e);
    }

    public void mousePressed(MouseEvent e)
    {
        fireMouseListeners(e);
    }

    public void mouseReleased(MouseEvent e)
    {
        fireMouseListeners(e);
    }

    public void mouseEntered(MouseEvent e)
    {
        fireMouseListeners(e);
    }

    public void mouseExited(MouseEvent e)
    {
        fireMouseListeners(e);
    }

    public void mouseDragged(MouseEvent e)
    {
        fireMouseMotionListeners(e);
    }

    public void mouseMoved(MouseEvent e)
    {
        fireMouseMotionListeners(e);
    }

    /*
     * Mouse motion listeners
     */
    public void addMouseMotionListener(MouseMotionListener l)
    {
        if (!motionListeners.contains(l)) {
            motionListeners.add(l);
        }
    }

    public void removeMouseMotionListener(MouseMotionListener l)
    {
        motionListeners.remove(l);
    }

    /**
     * Dispatches on the event ID: MOUSE_DRAGGED calls mouseDragged and MOUSE_MOVED calls
     * mouseMoved on every motion listener; any other ID reaches no one.
     */
    void fireMouseMotionListeners(MouseEvent e)
    {
        Iterator iter = motionListeners.iterator();
        MouseMotionListener l;

        while (iter.hasNext()) {
            l = (MouseMotionListener) iter.next();

            switch (e.getID()) {
                case MouseEvent.MOUSE_MOVED:
                        l.mouseMoved(e);
                    break;
                case MouseEvent.MOUSE_DRAGGED:
                        l.mouseDragged(e);
                    break;
            }
        }
    }

    public void addMouseListener(MouseListener l)
    {
        if (!mouseListeners.contains(l)) {
            mouseListeners.add(l);
        }
    }

    public void removeMouseListener(MouseListener l)
    {
        mouseListeners.remove(l);
    }

    /**
     * Only the five MouseListener IDs are dispatched; an event with any other ID is delivered to
     * no listener.
     */
    void fireMouseListeners(MouseEvent e)
    {
        Iterator iter = mouseListeners.iterator();
        MouseListener l;

        while (iter.hasNext()) {
            l = (MouseListener) iter.next();

            switch (e.getID()) {
                case MouseEvent.MOUSE_CLICKED:
                        l.mouseClicked(e);
                    break;
                case MouseEvent.MOUSE_PRESSED:
                        l.mousePressed(e);
                    break;
                case MouseEvent.MOUSE_RELEASED:
                        l.mouseReleased(e);
                    break;
                case MouseEvent.MOUSE_ENTERED:
                        l.mouseEntered(e);
                    break;
                case MouseEvent.MOUSE_EXITED:
                        l.mouseExited(e);
                    break;
            }
        }
    }

    /*
     * Keyboard listeners
     */
    public void addKeyListener(KeyListener l)
    {
        if (!keyListeners.contains(l)) {
            keyListeners.add(l);
        }
    }

    public void removeKeyListeners(KeyListener l)
    {
        keyListeners.remove(l);
    }

    /**
     * KEY_TYPED, KEY_PRESSED and KEY_RELEASED map to the matching KeyListener method; other IDs
     * are dropped.
     */
    void fireKeyListeners(KeyEvent e)
    {
        Iterator iter = keyListeners.iterator();
        KeyListener l;

        while (iter.hasNext()) {
            l = (KeyListener) iter.next();

            switch (e.getID()) {
                case KeyEvent.KEY_TYPED:
                        l.keyTyped(e);
                    break;
                case KeyEvent.KEY_PRESSED:
                        l.keyPressed(e);
                    break;
                case KeyEvent.KEY_RELEASED:
                        l.keyReleased(e);
                    break;
            }
        }
    }
}
