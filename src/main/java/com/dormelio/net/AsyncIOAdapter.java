package com.dormelio.net;

/**
 * Simple Adapter class to reduce boilerplate when the caller doesn't care about certain events.
 * 
 */
public class AsyncIOAdapter implements AsyncIOListener
{
   // @see com.dormelio.net.AsyncIOListener#connectComplete(com.dormelio.net.AsyncIORequest)
   public void connectComplete(AsyncIORequest req)
   {
   }

   // @see com.dormelio.net.AsyncIOListener#closeComplete(com.dormelio.net.AsyncIORequest)
   public void closeComplete(AsyncIORequest req)
   {
   }

   // @see com.dormelio.net.AsyncIOListener#readComplete(com.dormelio.net.AsyncIORequest)
   public void readComplete(AsyncIORequest req)
   {
   }

   // @see com.dormelio.net.AsyncIOListener#writeComplete(com.dormelio.net.AsyncIORequest)
   public void writeComplete(AsyncIORequest req)
   {
   }

}
