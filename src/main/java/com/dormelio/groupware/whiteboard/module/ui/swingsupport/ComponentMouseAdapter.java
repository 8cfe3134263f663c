/*
 * Mouse adapter that re-targets each mouse and motion event to a fixed destination component
 * before passing it on to the ControllerMultiCaster superclass. Every handler runs the event
 * through translateEvent, which converts the point into the destination's coordinates and builds a
 * new MouseEvent whose source is the destination.
 */
package com.dormelio.groupware.whiteboard.module.ui.swingsupport;

import com.dormelio.groupware.whiteboard.module.ui.ControllerMultiCaster;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

public class ComponentMouseAdapter extends ControllerMultiCaster{
  protected  Component destination;
  /**
   * Leaves destination null, so translateEvent would pass null to convertPoint and to the new
   * event.
   */
  protected ComponentMouseAdapter(){}
  public ComponentMouseAdapter( Component destination ){
    this();
    this.destination = destination;
  }

  public void mouseClicked( MouseEvent e ){
    super.mouseClicked( translateEvent( e ) );
  }

  public void mouseEntered( MouseEvent e ){
    super.mouseEntered( translateEvent( e ) );
  }

  public void mouseExited( MouseEvent e ){
    super.mouseExited( translateEvent( e ) );
  }

  public void mousePressed( MouseEvent e ){
    super.mousePressed( translateEvent( e ) );
  }

  public void mouseReleased( MouseEvent e ){
    super.mouseReleased( translateEvent( e ) );
  }

  public void mouseDragged( MouseEvent e ){
    super.mouseDragged( translateEvent( e ) );
  }

  public void mouseMoved( MouseEvent e ){
    super.mouseMoved( translateEvent( e ) );
  }

  protected MouseEvent translateEvent( MouseEvent e ){
    // The event source must be a Component. For example, point (5,5) in a child placed at (10,20)
    // inside destination becomes (15,25).
    Point transPoint = SwingUtilities.convertPoint( (Component)e.getSource(),
      e.getPoint(), destination );

    // ID, time, modifiers, click count, popup trigger and button are copied unchanged; only the
    // source and coordinates differ.
    MouseEvent me = new MouseEvent( destination,
        e.getID(), e.getWhen(), e.getModifiers(),
        transPoint.x, transPoint.y,
        e.getClickCount(), e.isPopupTrigger(), e.getButton() );
    return( me );
  }
}
