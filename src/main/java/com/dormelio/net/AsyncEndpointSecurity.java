package com.dormelio.net;

import com.dormelio.platform.Platform;
import com.dormelio.util.log.LogSupport;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.security.cert.X509Certificate;

/**
 * This class provides methods for managing SSL security on an
 * {@link AsyncEndpoint}.
 *
 * <P>Note: the "enabled" flag only decides availability on a 1.4 VM.<P>
 * 
 * 
 * @see com.dormelio.net.AsyncEndpoint
 * @see com.dormelio.net.AbstractEndpointSecurity
 */
public class AsyncEndpointSecurity
   extends AbstractEndpointSecurity
{
   /*---------------------------------------------------------------------------
    * Statics
   ---------------------------------------------------------------------------*/

   private static boolean enabled = true;


   /*---------------------------------------------------------------------------
    * Auxillary Classes
   ---------------------------------------------------------------------------*/


   /**
    * Reads the first bytes from an endpoint and reports whether they match
    * one of the known SSL/TLS handshake signatures. The bytes read are
    * pushed back into the endpoint.
    */
   static class SSLCheck extends AsyncIOAdapter
   {
      int off;  // offset to last read() byte
      int len;  // number of bytes left to examine
      int checking;  // signature currently being checked
      int[][] signatures;  // signatures to look for
      int nActive;  // number of currently active signatures
      byte[] buffer;  // read buffer
      int timeout;
      AsyncSecurityListener asl;
      AsyncEndpoint aep;


      public SSLCheck(AsyncEndpoint aep, AsyncSecurityListener asl)
      {
         off = 0;
         len = 0;
         checking = 0;

         signatures = new int[][]
         {
            TLSv1_HANDSHAKE,
            SSLv3_HANDSHAKE,
            SSLv2_HANDSHAKE
         };

         nActive = signatures.length;

         this.aep = aep;
         this.asl = asl;

         for (int i = 0; i < signatures.length; ++i)
         {
            if (signatures[i].length > len)
            {
               len = signatures[i].length;
            }
         }

         buffer = new byte[len];
      }
      
      // @see com.dormelio.net.AsyncIOAdapter#readComplete(com.dormelio.net.AsyncIORequest)
      public void readComplete(AsyncIORequest req)
      {
         try
         {
            int n = req.finishRequest();

            do
            {
               if (processRead(n))
               {
                  n = aep.beginRead(buffer, off, len, this);
               }
               else
               {
                  return;
               }
            }
            while (n > 0);
         }
         catch (Throwable t)
         {
            report(false);
         }
      }

      public void execute()
      {
         int n = 0;

         try
         {
            timeout = aep.getTimeout();

            aep.setTimeout(2000);

            do
            {
               n = aep.beginRead(buffer, off, len, this);

               if (n > 0)
               {
                  if (!processRead(n))
                  {
                     return;
                  }
               }
               else
               {
                  return;
               }
            }
            while (true);
         }
         catch (Throwable t)
         {
            report(false);
         }
      }

      private void report(boolean value)
      {
         aep.setTimeout(timeout);

         aep.unread(buffer, 0, off);

         try
         {
            asl.isSecureCallerComplete(aep, value);
         }
         catch (Throwable t)
         { 
            LogSupport.exception(this, "report", t, true);
         }
      }

      private boolean processRead(int n)
      {
         while (n > 0)
         {
            int c = buffer[off] & 0xff;

            for (int i = 0; i < signatures.length; ++i)
            {
               if (signatures[i] != null)
               {
                  if (NetDebug.SSL_CALLER.show())
                  {
                     LogSupport.message(
                        this, "processRead",
                        "Checking signature " + i + ": sig=" + signatures[i][off]
                        + ", read=" + c);
                  }

                  if (!checkSignature(c, signatures[i][off]))
                  {
                     if (NetDebug.SSL_CALLER.show())
                     {
                        LogSupport.message(this, "processRead", "Aborting signature " + i);
                     }

                     signatures[i] = null;
                     --nActive;

                     if (nActive == 0)
                     {
                        if (NetDebug.SSL_CALLER.show())
                        {
                           LogSupport.message(this, "processRead", "No matching signature found.");
                        }

                        len -= n;
                        off += n;

                        report(false);

                        return false;
                     }
                  }
                  else
                  {
                     if (off == (signatures[i].length - 1))
                     {
                        if (NetDebug.SSL_CALLER.show())
                        {
                           LogSupport.message(this, "processRead", "Matched signature " + i);
                        }

                        len -= n;
                        off += n;

                        report(true);

                        return false;
                     }
                  }
               }
               else if (NetDebug.SSL_CALLER.show())
               {
                  LogSupport.message(this, "processRead", "Skipping signature " + i);
               }
            }

            --n;
            --len;
            ++off;
         }

         return true;
      }
   }

   /*---------------------------------------------------------------------------
    * Constructors
   ---------------------------------------------------------------------------*/


   /**
    * No Construction
    */

   private AsyncEndpointSecurity()
   {
   }


   /*---------------------------------------------------------------------------
    * Public Methods
   ---------------------------------------------------------------------------*/

   public static void setEnabled(boolean enable)
   {
      enabled = enable;
   }
   
   public static boolean isEnabled()
   {
      return enabled;
   }
   
   /**
    * Is this functionality available in this VM? Note that it is possible for this to
    * return
    * <i>true</i>, and yet the functionality to fail at runtime.
    *
    * @return  true if available, false if not
    */

   public static boolean isAvailable()
   {
      try
      {
         setup();
         
         if (Platform.checkJavaVersion("1.4*"))
         {
            return enabled;            
         }
         else if (Platform.checkJavaVersion("1.5+"))
         {
            return (createEngine != null);
         }
         else
         {
            return AbstractEndpointSecurity.isAvailable();
         }
      }
      catch (Throwable t)
      {
         return false;
      }
   }


   /**
    * Determines if a caller is attempting a secure connection.
    *
    * @param        aep used for the connection
    * @param        asl the listener that will report the caller's intentions
    */
   public static void isSecureCaller(AsyncEndpoint aep, AsyncSecurityListener asl)
   {
      SSLCheck check = new SSLCheck(aep, asl);

      check.execute();
   }

   /**
    * Promote the supplied endpoint to security.
    *
    * @param   aep The endpoint to secure.
    * @param        keystore  The server's keystore
    * @param        keypass  The server's keystore password
    * @param        truststore  The client's truststore
    * @param        trustpass  The clients truststore password
    * @param        authClient  If true, require client authentication
    * @return   The secure endpoint
    * @exception   IOException thrown if this Endpoint is not connected
    * @exception  FileNotFoundException  if the keystore could not be found
    * @exception  EndpointSecurityException  if the supplied session already has security
    */
   public static AsyncEndpoint secureServer(AsyncEndpoint aep, File keystore, char[] keypass, File truststore, char[] trustpass, boolean authClient, AsyncSecurityListener asl)
      throws IOException, FileNotFoundException, EndpointSecurityException
   {
      if (aep.isSecure())
      {
         throw new EndpointSecurityException("Endpoint is already secure.");
      }

      // unwrap any FilterAsyncEndpoint objects to find the actual

      AsyncEndpoint actual = aep;

      while (actual instanceof FilterAsyncEndpoint)
      {
         actual = ((FilterAsyncEndpoint)actual).real;
      }

      // special handling for ThreadedAsyncEndpoint.  All reading and writing 
      // via this object is handed off to the previous-style Endpoint.

      if (actual instanceof ThreadedAsyncEndpoint)
      {
         ThreadedAsyncEndpoint tae = (ThreadedAsyncEndpoint)actual;
         
         tae.ep = EndpointSecurity.secureServer(tae.ep, keystore, keypass, truststore, trustpass, authClient);
         // The endpoint's reads and writes use these streams, so they must be the secure ones.
         tae.istr = tae.ep.getInputStream();
         tae.ostr = tae.ep.getOutputStream();

         String alg = EndpointSecurity.getCipher(tae.ep);
         
         tae.secure = true;

         AsyncSecureRequest asr = new AsyncSecureRequest(aep, asl);
         
         asr.dispatch(alg);
         
         return aep;
      }

      Object context = getContext(keystore, keypass, truststore, trustpass);
      Object engine = getSSLEngine(context);

      return getServerEndpoint(aep, engine, authClient, asl);
   }


   /**
    * Secure a client-only session
    *
    * @param   aep The endpoint to secure. This endpoint must not already have security.
    * @return   The secure endpoint
    * @exception   IOException thrown if this Session is not connected
    * @exception  EndpointSecurityException  if the supplied session already has security
    */
   public static AsyncEndpoint secureClient(AsyncEndpoint aep, AsyncSecurityListener asl)
      throws IOException, EndpointSecurityException
   {
      if (aep.isSecure())
      {
         throw new EndpointSecurityException("Endpoint is already secure.");
      }

      // special handling for ThreadedAsyncEndpoint.  All reading and writing 
      // via this object is handed off to the previous-style Endpoint.

      if (aep instanceof ThreadedAsyncEndpoint)
      {
         ThreadedAsyncEndpoint tae = (ThreadedAsyncEndpoint)aep;
         
         tae.ep = EndpointSecurity.secureClient(tae.ep, tae.getCalledName(), tae.getCalledPort());
         // The endpoint's reads and writes use these streams, so they must be the secure ones.
         tae.istr = tae.ep.getInputStream();
         tae.ostr = tae.ep.getOutputStream();

         String alg = EndpointSecurity.getCipher(tae.ep);
                  
         tae.secure = true;

         AsyncSecureRequest asr = new AsyncSecureRequest(aep, asl);

         asr.dispatch(alg);
         
         return aep;
      }


      Object context = getDefaultContext();
      Object engine = getSSLEngine(context);

      return getClientEndpoint(aep, engine, asl);
   }


   /**
    * Verify that we are connecting to the appropriate destination.
    *
    * @param  aep The endpoint. This can be either a secure
    *           endpoint or a "plain" endpoint (in which case the check is not made.)
    * @param   calledName  The name used to resolve the destination IP
    * @param        query A query if the verification fails - a null may be
    *      passed in, in which case the return is the same as for query
    *      returning false
    * @exception   EndpointSecurityException thrown if this Endpoint is not connected securely to
    *      the destination
    */
   public static void verifyDestination(AsyncEndpoint aep, String calledName, SSLTargetQuery query)
      throws EndpointSecurityException
   {
      if (!aep.isSecure())
      {
         return;
      }

      // ThreadedAsyncEndpoint objects don't have a mechanism
      // for carrying the certificate chain with it, but it can share
      // one managed by an "in-place" endpoint object.
      
      if (aep instanceof ThreadedAsyncEndpoint)
      {
         ThreadedAsyncEndpoint tae = (ThreadedAsyncEndpoint)aep;
         
         EndpointSecurity.verifyDestination(tae.ep, calledName, query);
         
         return;
      }
      
      if (!asyncSSLEndpointCls.isInstance(aep))
      {
         return;
      }

      X509Certificate[] chain;

      try
      {
         chain = (X509Certificate[])getAsyncCertChain.invoke(aep, emptyArgs);

         // If we didn't find a certificate chain, that's an unknown host.

         if (chain == null)
         {
            throw new EndpointSecurityException("Unable to get the certificate chain.");
         }
      }
      catch (Throwable t)
      {
         throw new EndpointSecurityException("Unable to get the certificate chain.");
      }

      verifyDestination(aep.getInetAddress(), chain, calledName, query);
   }


   /*---------------------------------------------------------------------------
    * Private Methods
   ---------------------------------------------------------------------------*/

   private static Object getSSLEngine(Object factory) throws EndpointSecurityException
   {
      if (createEngine == null)
      {
         throw new EndpointSecurityException("AsyncEndpointSecurity is not available.");
      }

      try
      {
         return createEngine.invoke(factory, emptyArgs);
      }
      catch (IllegalAccessException iax)
      {
         throw new EndpointSecurityException("Unable to create ssl engine - " + iax.getMessage());
      }
      catch (InvocationTargetException itx)
      {
         throw new EndpointSecurityException(itx.getCause().getMessage());
      }
   }


   private static AsyncEndpoint getClientEndpoint(AsyncEndpoint real, Object engine, AsyncSecurityListener asl) throws EndpointSecurityException
   {
      Object[] args = {real, engine, asl};
      
      try
      {
         return (AsyncEndpoint)clientAsyncSSLEndpoint.newInstance(args);
      }
      catch (InstantiationException ix)
      {
         throw new EndpointSecurityException(ix.getCause().getMessage());
      }
      catch (IllegalAccessException iax)
      {
         throw new EndpointSecurityException("Unable to create ssl endpoint - " + iax.getMessage());
      }
      catch (InvocationTargetException itx)
      {
         throw new EndpointSecurityException(itx.getCause().getMessage());
      }
   }


   private static AsyncEndpoint getServerEndpoint(AsyncEndpoint real, Object engine, boolean authClient, AsyncSecurityListener asl) throws EndpointSecurityException
   {
      Object[] args = {real, engine, new Boolean(authClient), asl};
      
      try
      {
         return (AsyncEndpoint)serverAsyncSSLEndpoint.newInstance(args);
      }
      catch (InstantiationException ix)
      {
         throw new EndpointSecurityException(ix.getCause().getMessage());
      }
      catch (IllegalAccessException iax)
      {
         throw new EndpointSecurityException("Unable to create ssl endpoint - " + iax.getMessage());
      }
      catch (InvocationTargetException itx)
      {
         throw new EndpointSecurityException(itx.getCause().getMessage());
      }
   }

}
