/*
 * Maps each constant to a property key string through the PropertiesEnum interface, so lookups can
 * use the dotted key rather than the constant name.
 */
package com.dormelio.groupware.appshare;

import com.dormelio.util.PropertiesEnum;

/**
 * Property names for AppShare strings.
 */

public enum StringsProperties implements PropertiesEnum
{
   APPSHARERESPONDER_INDEXICON("AppShareResponder.indexIcon"),
   APPSHARERESPONDER_INDEXSTARTTYPE("AppShareResponder.indexStartType"),
   APPSHARERESPONDER_INDEXSTOPTYPE("AppShareResponder.indexStopType");
   
   private String propertyName;
   
   StringsProperties()
   {
   }
   
   StringsProperties(String propName)
   {
      this.propertyName = propName;
   }
   
   public String propName()
   {
      // A constant built with the no-argument constructor leaves propertyName null, so its own
      // enum name is used as the key.
      return propertyName == null ? name() : propertyName;
   }
}
