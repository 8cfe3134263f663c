/*
 * A ProtectedPolicyAPI implementation that always reports itself active and returns the provider
 * name given at construction and a fixed tier of 32.
 */
package com.dormelio.groupware.whiteboard.module;

class ActiveProtectedPolicyImps
   implements ProtectedPolicyAPI
{
   private String providerName;


   ActiveProtectedPolicyImps(String providerName)
   {
      this.providerName = providerName;
   }


   @Override
   public boolean isActive()
   {
      return true;
   }


   public String getProvider()
   {
      return providerName;
   }


   public byte getTier()
   {
      return 32;
   }
}
