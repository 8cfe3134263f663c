package com.dormelio.groupware.whiteboard.module.ui.menu;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.gui.Mnemonic;
import com.dormelio.util.I18n;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

/**
 * abstract JMenu container to deliniate this objects peer requirements,
 * leaving a minimal requirement set for it's sub-classes.
 */
public abstract class WBAbstractJMenu extends JMenu{

  // string resources
  protected static I18n i18n = I18n.create(new Object() {});

  ScreenModel screen;
  String propertiesName;
  WhiteboardContext context = null;

  public WBAbstractJMenu( WhiteboardContext context, Object housing,
    String properties ){
    // Unlike WBAbstractAction.getActionName, getMenuName falls back to the key itself,
    // "name.item", when the resource is missing.
    super( Mnemonic.getText( getMenuName( properties ) ) );
    propertiesName = properties;
    setIcon( null );
    this.context = context;
    // Only menus and popup menus receive this menu. Any other housing leaves it unattached.
    if( housing instanceof JMenu )
      ((JMenu)housing).add( this );
    else if( housing instanceof JPopupMenu )
      ((JPopupMenu)housing).add( this );
    Mnemonic.setMnemonic( this, getMenuName( propertiesName ) );

    KeyStroke keyStroke = getAccelerator();
    if( keyStroke != null )
      this.setAccelerator( keyStroke );
  }

  /**
   * A convinance method for seting text and mnemonic
   * @param fileText
   */
  public void setTextAndMnemonic( String fileText ){
    // The same string supplies both the displayed text and the mnemonic.
    setText( Mnemonic.getText( fileText ) );
    Mnemonic.setMnemonic( this, fileText );
    KeyStroke keyStroke = getAccelerator();
    if( keyStroke != null )
      this.setAccelerator( keyStroke );
  }
  /*****
   * Creates a new menu action without a button or icon. Allowing simple menu's
   * with plain text or mixed text based items to and supports simple accelorated
   * key handling
   * @return Returns a new JMenuItem
   */
  public JMenuItem menuItemFactory(){
    return( menuItemFactory( this ));
  }

  public static JMenuItem menuItemFactory( WBAbstractJMenu menu ){
    // Uses the resource text as is, not passed through Mnemonic.getText as the constructor does.
    JMenuItem result = new JMenuItem( getMenuName( menu.getPropertiesName() ),
      menu.getIcon() );
    return( result );
  }

  public String getPropertiesName(){
    return( propertiesName );
  }

  /**
   * A static utiltitly for i18n.
   * @param propertiesName
   * @return  the name.
   */
  public static String getMenuName( String propertiesName ){
    String menuName = propertiesName +".item";
    try{
      menuName = i18n.getStringLegacy( menuName );
    }catch( Exception ex ){
    }
    return( menuName );
  }

  /**
   * Looks up the tooltip for the key passed in, not this menu's own propertiesName. Any lookup
   * failure gives null.
   */
  public String getToolTipText(String propertiesName){
    try{
      return( i18n.getStringLegacy( propertiesName +".toolTip" ) );
    }catch( Exception e ){
    }
    return( null );
  }
}
