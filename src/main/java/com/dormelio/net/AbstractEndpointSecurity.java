package com.dormelio.net;

import com.dormelio.util.I18n;
import com.dormelio.util.log.LogSupport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.security.KeyStore;
import java.security.Principal;
import java.security.Provider;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * This class provides methods for managing SSL security on a Socket.
 * 
 * <P>AsyncEndpointSecurity is an extension of this class. The support for
 * async SSL endpoints is looked up at runtime, so it is only available when
 * the VM provides <code>SSLContext.createSSLEngine()</code>.
 * <P>
 * Call <code>isAvailable()</code> to determine if the functionality is
 * available at runtime. If it returns false, the internals of the SSL library
 * couldn't be completely initialized, and as such the SSL functionality is
 * not available at runtime.
 * 
 * 
 * @see com.dormelio.net.AsyncEndpoint
 * @see com.dormelio.net.AsyncEndpointSecurity
 */
public abstract class AbstractEndpointSecurity
{
   protected static I18n i18n = I18n.create(AbstractEndpointSecurity.class);


   /*---------------------------------------------------------------------------
    * Enumerations
   ---------------------------------------------------------------------------*/

   // Used for the ssl signatures below

   static final int HS_IGNORE = -1;
   static final int HS_V2_MAJOR = -2;
   static final int HS_V2_MINOR = -3;
   static final int HS_TLS_MINOR = -4;

   // Signatures for each supported SSL version

   static final int[] SSLv2_HANDSHAKE = {0x80, HS_IGNORE, 0x01, HS_V2_MAJOR, HS_V2_MINOR};

   static final int[] SSLv3_HANDSHAKE = {0x16, 0x03, 0x00, HS_IGNORE, HS_IGNORE,
                                         0x01, HS_IGNORE, HS_IGNORE, HS_IGNORE,
                                         0x03, 0x00};

   static final int[] TLSv1_HANDSHAKE = {0x16, 0x03, HS_TLS_MINOR, HS_IGNORE, HS_IGNORE,
                                         0x01, HS_IGNORE, HS_IGNORE, HS_IGNORE,
                                         0x03, HS_TLS_MINOR};


   /*---------------------------------------------------------------------------
    * Statics
   ---------------------------------------------------------------------------*/

   protected static volatile boolean setupComplete = false;
   protected static volatile boolean setupFailed = false;
   protected static String dftProvider = null;
   protected static SSLContext dftContext;
   protected static SSLSocketFactory dftFactory;

    protected static Method createEngine = null;
    protected static Class<?> sslEngineCls = null;
    protected static Class<?> asyncSSLEndpointCls = null;
    protected static Constructor<?> clientAsyncSSLEndpoint = null;
    protected static Constructor<?> serverAsyncSSLEndpoint = null;
    protected static Method getAsyncCertChain = null;
    protected static Object lock = new Object();
    protected static Class<?>[] emptySig = new Class[0];
    protected static Object[] emptyArgs = new Object[0];
    protected static String[] noCiphers = new String[0];
    protected static boolean alwaysValidate = false;


   /*---------------------------------------------------------------------------
    * Constructors
   ---------------------------------------------------------------------------*/


   /**
    * No Construction
    */

   protected AbstractEndpointSecurity()
   {
   }


   /*---------------------------------------------------------------------------
    * Public Methods
   ---------------------------------------------------------------------------*/
   /**
    * If you set this to true, then all certificate validations will pass.
    *
    * @param  validate  The new AlwaysAcceptValidation value
    */
   public static void setAlwaysAcceptValidation(boolean validate)
   {
      alwaysValidate = validate;
   }

   /**
    * Is this functionality available? Note that it is possible for this to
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
      } catch (EndpointSecurityException ex)
      {
         return false;
      }

      return (setupComplete && !setupFailed);
   }


   /**
    * Return all the supported ciphers for this system. Will return a non-null
    * zero length array if there aren't any, or if we can't find SSL support.
    *
    *
    * @return   the cipher array - will never be null
    */

   public static String[] getCiphers()
   {
      try
      {
         setup();

         return dftFactory.getSupportedCipherSuites();
      }
      catch (Throwable t)
      {
         return noCiphers;
      }
   }


   /*---------------------------------------------------------------------------
    * Protected Methods
   ---------------------------------------------------------------------------*/


   /**
    * Verify that we are able to connect to the target.
    *
    * @param        sockAddr    The IP address that we connected to
    * @param        certChain Our server's certificate chain
    * @param        host  The destination host name
    * @param        query A query if the verification fails - a null may be
    *      passed in, in which case the return is the same as for query
    *      returning false
    * @exception  EndpointSecurityException  if the destination cannot be verified
    */

   protected static void verifyDestination(InetAddress sockAddr, X509Certificate[] certChain, String host, SSLTargetQuery query)
            throws EndpointSecurityException
   {
      try
      {
         // Look in the subject of the first certificate

         String DN = certChain[0].getSubjectDN().getName();
         int idx = host.indexOf('.');
         String domain = (idx > 0 ? host.substring(idx) : "");
         String CN = "";
         Set<String> names = new HashSet<String>();

         idx = DN.indexOf("CN=");
         if (idx >= 0)
         {
            CN = DN.substring(idx + 3);
            idx = CN.indexOf(',');
            if (idx >= 0)
            {
               CN = CN.substring(0, idx);
            }

            names.add(CN);
         }

         if (nameMatches(CN, host, domain))
         {
            return;
         }

         Collection<List<?>> alt = certChain[0].getSubjectAlternativeNames();
         String nm;
         Integer type;

         if (alt != null)
         {
            for (List<?> name : alt)
            {
               type = (Integer)name.get(0);

               switch (type)
               {
               case 0:
                  break;

               case 1:
                  break;

               case 2:
                  nm = (String)name.get(1);

                  if (nameMatches(nm, host, domain))
                  {
                     return;
                  }

                  names.add(nm);

                  break;

               case 3:
                  break;

               case 4:
                  break;

               case 5:
                  break;

               case 6:
                  break;

               case 7:
                  break;

               case 8:
                  break;
               }
            }
         }

         CertPrincipals pChain[] = new CertPrincipals[certChain.length];

         for (int i = 0; i < certChain.length; ++i)
         {
            X509Certificate cert = certChain[i];

            Principal subject = cert.getSubjectDN();
            Principal issuer = cert.getIssuerDN();

            pChain[i] = new CertPrincipals(subject, issuer);
         }

         if (alwaysValidate)
         {
            return;
         }

         if (query != null)
         {
            Set<String> ordered = new TreeSet<String>(names);
            StringBuilder builder = new StringBuilder();
            int n = 0;

            for (String item : ordered)
            {
               if (builder.length() > 0)
               {
                  builder.append(", ");
               }

               builder.append(item);

               n++;

               if (builder.length() > 1024)
               {
                  break;
               }
            }

            if (n < ordered.size())
            {
               builder.append(", and ");
               builder.append(ordered.size() - n);
               builder.append(" more...");
            }

            if (query.allowConnection(host, sockAddr, builder.toString(), pChain))
            {
               return;
            }
         }
      }
      catch (Exception io)
      {
      }

      throw new EndpointSecurityException("Unable to verify target of SSL connections.");
   }


   /**
    * Check to see if the supplied name is consistent with the passed-in host
    * name or domain name.
    *
    * @param        name  The name from the certificate. A leading * indicates a wildcard.
    * @param        host  The host name that we want to match
    * @param        domain  The domain name that goes with the host
    * @return   true if the name is consistent, false if not
    */

   private static boolean nameMatches(String name, String host, String domain)
   {
      if (name.startsWith("*."))
      {
         return domain.equalsIgnoreCase(name.substring(1));
      }
      else
      {
         return host.equalsIgnoreCase(name);
      }
   }


   /**
    * Does the supplied byte match the continuation byte of the signtature from
    * the supplied harbinger code.
    *
    * @param        chr     The byte from the input
    * @param        hdr     The byte from the signature
    * @return   true if the signature matches (ignoring HS_* codes)
    */

   protected static boolean checkSignature(int chr, int hdr)
   {
      if (chr < 0)
      {
         return false;
      }

      switch (hdr)
      {
      case HS_TLS_MINOR:
         return (chr >= 1 && chr <= 3);

      case HS_V2_MINOR:
         return (chr >= 0 && chr <= 1);

      case HS_V2_MAJOR:
         return (chr == 2 || chr == 3);

      case HS_IGNORE:
         return true;

      default:
         return (chr == hdr);
      }
   }


   /**
    * Find the runtime properties for SSL. The functionality is available if
    * setupComplete = true && setupFailed = false
    *
    * @exception  EndpointSecurityException  if we're unable to find SSL
    */

   protected static void setup()
            throws EndpointSecurityException
   {
      if (setupComplete)
      {
         return;
      }
      else if (setupFailed)
      {
         throw new EndpointSecurityException(i18n.getString(StringsProperties.ENDPOINTSECURITY_UNAVAILABLE));
      }

      synchronized (lock)
      {
         if (!setupComplete && !setupFailed)
         {
            try
            {
               // Setup a default context and its socket factory. If this fails
               // the functionality is not available on your VM.
               //
               // The system property may name another SSL provider, either by
               // its class name (which gets registered) or by provider name.

               dftProvider = System.getProperty("com.dormelio.net.sslProvider");

               if (dftProvider != null)
               {
                  if (dftProvider.indexOf('.') > 0)
                  {
                     Class<?> providerCls = Class.forName(dftProvider);
                     Provider provider = (Provider)providerCls.newInstance();

                     Security.addProvider(provider);

                     dftProvider = provider.getName();
                  }

                  dftContext = SSLContext.getInstance("SSL", dftProvider);
               }
               else
               {
                  dftContext = SSLContext.getInstance("SSL");
               }

               dftContext.init(null, null, null);
               dftFactory = dftContext.getSocketFactory();

               // This section adds runtime support for AsyncSocket
               // security. If any part of it can't be found, the
               // usage of AsyncSocket security is disabled.
               try
               {
                  createEngine = SSLContext.class.getMethod("createSSLEngine", emptySig);
                  sslEngineCls = Class.forName("javax.net.ssl.SSLEngine");
                  asyncSSLEndpointCls = Class.forName("com.dormelio.net.nio.ssl.AsyncSSLEndpoint");
                  Class<?>[] clientSig = new Class<?>[] {AsyncEndpoint.class, sslEngineCls, AsyncSecurityListener.class};
                  Class<?>[] serverSig = new Class<?>[] {AsyncEndpoint.class, sslEngineCls, boolean.class, AsyncSecurityListener.class};
                  clientAsyncSSLEndpoint = asyncSSLEndpointCls.getConstructor(clientSig);
                  serverAsyncSSLEndpoint = asyncSSLEndpointCls.getConstructor(serverSig);
                  getAsyncCertChain = asyncSSLEndpointCls.getMethod("getPeerCertificates", emptySig);
               }
               catch (Throwable t)
               {
                  sslEngineCls = null;
                  asyncSSLEndpointCls = null;
                  createEngine = null;
                  clientAsyncSSLEndpoint = null;
                  serverAsyncSSLEndpoint = null;
                  getAsyncCertChain = null;
               }

               setupComplete = true;

               if (NetDebug.SSL.show())
               {
                  String[] ciphers = getCiphers();
                  StringBuffer buf = new StringBuffer();

                  buf.append("Supported SSL Ciphers:");

                  for (int i = 0; i < ciphers.length; ++i)
                  {
                     buf.append("\n    ");
                     buf.append(ciphers[i]);
                  }

                  LogSupport.message(AbstractEndpointSecurity.class, "setup", buf.toString());
               }
            }
            catch (Throwable t)
            {
               if (NetDebug.SSL.show())
               {
                  LogSupport.exception(AbstractEndpointSecurity.class, "setup", t, true);
               }

               setupFailed = true;
            }
         }
      }

      if (setupFailed)
      {
         throw new EndpointSecurityException(i18n.getString(StringsProperties.ENDPOINTSECURITY_UNAVAILABLE));
      }
   }


   /**
    * Return a socket factory to create SSL sockets that authenticates via the
    * supplied keystore.
    *
    * @param        ks  The server's keystore
    * @param        kp  The server's keystore password
    * @param        ts  The client's truststore
    * @param        tp  The client's truststore password
    * @return       The socket factory value
    * @exception  FileNotFoundException  if a keystore cannot be found
    * @exception  EndpointSecurityException  if setup failed
    */

   protected static SSLSocketFactory getFactory(File ks, char[] kp, File ts, char[] tp)
            throws FileNotFoundException, EndpointSecurityException
   {
      setup();

      SSLContext context = getContext(ks, kp, ts, tp);
      SSLSocketFactory factory = null;

      try
      {
         factory = context.getSocketFactory();
      }
      catch (Exception ex)
      {
         throw new EndpointSecurityException(i18n.getString(StringsProperties.ENDPOINTSECURITY_UNAVAILABLE));
      }

      return factory;
   }


   /**
    * Return the default ssl socket factory - without any certificates.
    *
    * @return  The default factory
    * @exception  EndpointSecurityException  if we couldn't find SSL support
    */

   protected static SSLSocketFactory getDefaultFactory()
            throws EndpointSecurityException
   {
      setup();

      SSLContext context = getDefaultContext();
      SSLSocketFactory factory = null;

      try
      {
         factory = context.getSocketFactory();
      }
      catch (Exception ex)
      {
         throw new EndpointSecurityException(i18n.getString(StringsProperties.ENDPOINTSECURITY_UNAVAILABLE));
      }

      return factory;
   }


   /**
    * Return a new default context - without any certificates.
    *
    * @return  The default context
    * @exception  EndpointSecurityException  if we couldn't find SSL support
    */

   protected static SSLContext getDefaultContext()
            throws EndpointSecurityException
   {
      SSLContext context = null;

      setup();

      try
      {
         if (dftProvider == null)
         {
            context = SSLContext.getInstance("SSL");
         }
         else
         {
            context = SSLContext.getInstance("SSL", dftProvider);
         }

         context.init(null, null, null);
      }
      catch (Exception ex)
      {         
         throw new EndpointSecurityException(i18n.getString(StringsProperties.ENDPOINTSECURITY_UNAVAILABLE));
      }

      return context;
   }


   /**
    * Return a ssl context to create SSL objects that authenticates via the
    * supplied keystore.
    *
    * @param        ks  The keystore
    * @param        kp  The keystore password
    * @param        ts  The truststore
    * @param        tp  The truststore password
    * @return       The context to be stored
    * @exception  FileNotFoundException  if a keystore cannot be found
    * @exception  EndpointSecurityException  thrown if no suitable security
    *      exists
    */

   protected static SSLContext getContext(File ks, char[] kp, File ts, char[] tp)
            throws FileNotFoundException, EndpointSecurityException
   {
      setup();

      KeyManager[] keyManagers = getKeyManagers(ks, kp);
      TrustManager[] trustManagers = getTrustManagers(ts, tp);
      SSLContext context = null;

      try
      {
         if (dftProvider == null)
         {
            context = SSLContext.getInstance("SSL");
         }
         else
         {
            context = SSLContext.getInstance("SSL", dftProvider);
         }

         context.init(keyManagers, trustManagers, null);
      }
      catch (Exception ex)
      {         
         throw new EndpointSecurityException(i18n.getString(StringsProperties.ENDPOINTSECURITY_UNAVAILABLE));
      }

      return context;
   }


   /**
    * Return the key managers from a keystore.
    *
    * @param        f  The filename
    * @param        pw  The keystore password
    * @return  The key managers for this keystore
    * @exception  FileNotFoundException  if the file can't be found
    * @exception  EndpointSecurityException  if the keystore is corrupt
    */

   private static KeyManager[] getKeyManagers(File f, char[] pw)
            throws FileNotFoundException, EndpointSecurityException
   {
      KeyManager[] keyManagers = null;

      if (f == null)
      {
         return keyManagers;
      }

      setup();

      KeyStore keystore = getKeyStore(f, pw);

      try
      {
         String algorithm = KeyManagerFactory.getDefaultAlgorithm();
         KeyManagerFactory factory = KeyManagerFactory.getInstance(algorithm);

         factory.init(keystore, pw);

         keyManagers = factory.getKeyManagers();
      }
      catch (Exception ex)
      {
         if (ex instanceof FileNotFoundException)
         {
            throw (FileNotFoundException)ex;
         }
         else if (ex instanceof EndpointSecurityException)
         {
            throw (EndpointSecurityException)ex;
         }
         else
         {            
            throw new EndpointSecurityException(i18n.getString(StringsProperties.ENDPOINTSECURITY_UNAVAILABLE));
         }
      }

      return keyManagers;
   }


   /**
    * Return the trust managers from a keystore.
    *
    * @param        f  The filename
    * @param        pw  The keystore password
    * @return  The trust managers for this keystore
    * @exception  FileNotFoundException  if the file can't be found
    * @exception  EndpointSecurityException  if the keystore is corrupt
    */

   private static TrustManager[] getTrustManagers(File f, char[] pw)
            throws FileNotFoundException, EndpointSecurityException
   {
      TrustManager[] trustManagers = null;

      if (f == null)
      {
         return trustManagers;
      }

      setup();

      KeyStore keystore = getKeyStore(f, pw);

      try
      {
         String algorithm = TrustManagerFactory.getDefaultAlgorithm();
         TrustManagerFactory factory = TrustManagerFactory.getInstance(algorithm);

         factory.init(keystore);

         trustManagers = factory.getTrustManagers();
      }
      catch (Exception ex)
      {
         if (ex instanceof FileNotFoundException)
         {
            throw (FileNotFoundException)ex;
         }
         else if (ex instanceof EndpointSecurityException)
         {
            throw (EndpointSecurityException)ex;
         }
         else
         {            
            throw new EndpointSecurityException(i18n.getString(StringsProperties.ENDPOINTSECURITY_UNAVAILABLE));
         }
      }

      return trustManagers;
   }


   /**
    * Check the integrity of a keystore.
    *
    * @param        f  The filename
    * @param        pw  The password
    * @return  true if the keystore can be loaded
    */

   public static boolean checkKeyStore(File f, char[] pw)
   {
      try
      {
         getKeyStore(f, pw);

         return true;
      }
      catch (Throwable t)
      {
         return false;
      }
   }


   /**
    * Return a keystore from a filename.
    *
    * @param        f  The filename
    * @param        pw  The keystore password
    * @return  The keystore
    * @exception  EndpointSecurityException  if we can't open this keystore
    * @exception  FileNotFoundException  if the file can't be found
    */

   private static KeyStore getKeyStore(File f, char[] pw)
            throws EndpointSecurityException, FileNotFoundException
   {
      // Keystore types are tried in this order
      String[] types = {"JKS", "PKCS12"};

      setup();

      for (int i = 0; i < types.length; ++i)
      {
         FileInputStream input = new FileInputStream(f);

         try
         {
            KeyStore ks = KeyStore.getInstance(types[i]);

            ks.load(input, pw);

            return ks;
         }
         catch (Exception ex)
         {
            // Ignore this exception, we're just fishing
         }
         finally
         {
            try
            {
               input.close();
            }
            catch (IOException io)
            {
            }
         }
      }

      throw new EndpointSecurityException(i18n.getString(StringsProperties.ENDPOINTSECURITY_CANTLOADKEYSTORE, f.getPath()));
   }

}
