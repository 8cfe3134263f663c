/*
 * A class loader that defines classes read from a fixed set of jar names
 * (StarOfficeInformation.JARS) found under the directories passed to setClassPath, with a static
 * cache keyed by class name. loadClass delegates ordinary names to a parent or the system loader
 * and falls back to findClass when that fails. Names in this package's ".loader." subpackage, and
 * the bare name "StarOfficeLoader", bypass delegation. Their bytes are read as resources by
 * readClassFile instead of from the class path. A single shared instance comes from the factory
 * method, and setClassPath must be called before findClass can search any jar.
 */
package com.dormelio.groupware.whiteboard.module.presentations;

import com.dormelio.groupware.whiteboard.WhiteboardDebug;
import com.dormelio.groupware.whiteboard.module.StarOfficeInformation;
import com.dormelio.util.Resource;
import com.dormelio.util.log.LogSupport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class StarOfficeClassLoader extends ClassLoader
{
  /**
   * Set by the constructor to this package's name plus ".loader.", the prefix that marks classes
   * this loader must define itself.
   */
  private static String LOADER_PACKAGE = null;

  private ClassLoader parent = null;

  private static StarOfficeClassLoader loader = null;

  private String[] classPath = null;

  private static HashMap classCache = new HashMap();

  /**
   * A non-null argument is not stored. The loader that loaded this class becomes the parent
   * instead, and a null argument leaves the parent null, so delegation goes to the system loader.
   */
  private StarOfficeClassLoader(ClassLoader parent)
  {
    if (parent == this) return;

    if (parent == null)
      this.parent = null;
    else
      this.parent = getClass().getClassLoader();

    LOADER_PACKAGE = getClass().getPackage().getName()+".loader.";
  }

  public static StarOfficeClassLoader StarOfficeClassLoaderFactory(
    ClassLoader parent)
  {
    // The instance is created once; later calls return it and ignore their argument.
    if (loader == null) loader = new StarOfficeClassLoader(parent);
    return(loader);
  }

  public String[] getClassPath()
  {
    return(classPath);
  }

  public void setClassPath(String[] path)
  {
    classPath = path;
  }

  /**
   * Reads the bytes of className from a directory, or from a jar when classPath ends in ".jar".
   * Loader-package classes come from Resource regardless of classPath.
   */
  public byte[] readClassFile(String className, String classPath)
    throws IOException
  {
    byte[] inputBytes = null;
    int bytesRead = 0;
    File classFile = null;
    InputStream fileStream = null;
    boolean findResource = false;
    String fileName = null;
    JarFile jar = null;

    findResource = (className.startsWith(LOADER_PACKAGE));

    fileName = className.replace('.','/')+".class";

    if (findResource)
    {
      Resource rsc = new Resource(fileName);
      return(rsc.load());
    }

    try
    {
      if (!classPath.endsWith(".jar"))
      {
        classFile = new File(classPath+File.separator+fileName);
        fileStream = new FileInputStream(classFile);
        // For a plain file, available() is taken as the whole file size.
        bytesRead = fileStream.available();
        inputBytes = new byte[bytesRead];
      }
      else
      {
        jar = new JarFile(classPath);
        JarEntry entry = jar.getJarEntry(fileName);

        if (entry == null)
        {
          throw new IOException("class: "+fileName+", not found in jar: "+
            classPath);
        }

        fileStream = jar.getInputStream(entry);
        bytesRead = (int)entry.getSize();
        inputBytes = new byte[bytesRead];
      }

      int byteOffset = 0;
      int read = 1;

      while (read > 0)
      {
        // Reading continues until read returns 0 or less; once the buffer is full, a zero-length
        // read returns 0 and ends the loop.
        read = fileStream.read(inputBytes,byteOffset,bytesRead-byteOffset);
        byteOffset += read;
      }
    }
    catch (FileNotFoundException e)
    {
      // Rethrown as IOException, so findClass treats a missing file like any other miss and tries
      // the next path.
      throw new IOException(e.getMessage());
    }
    finally
    {
      if (fileStream != null)
      {
        try { fileStream.close(); } catch (Exception e) {}
      }
      if (jar != null)
      {
        try { jar.close(); } catch (Exception e) {}
      }
    }

    return(inputBytes);
  }

  public synchronized Class loadClass(String name, boolean resolve)
    throws ClassNotFoundException
  {
    // A class already defined by this loader is returned without being looked up again.
    Class newClass = findLoadedClass(name);

    if (newClass == null)
    {
      try
      {
        // Loader classes are always defined by this loader, never delegated.
        if (name.equals("StarOfficeLoader"))
        {
          // The bare name is given the loader prefix before the jump to findClass, so the class is
          // defined under its full name.
          name = LOADER_PACKAGE+name;
          throw new Throwable("load star office loader");
        }

        if (name.indexOf(LOADER_PACKAGE) == 0)
        {
          throw new Throwable("load star office loader support");
        }

        if (parent != null)
          newClass = parent.loadClass(name);
        else
          newClass = findSystemClass(name);
      }
      catch (Throwable t)
      {
        // Any failure of the steps above, including the deliberate throws, falls through to this
        // loader's own search.
        newClass = findClass(name);
      }
    }

    if (resolve) resolveClass(newClass);
    return(newClass);
  }

  public Class findClass(String name)
    throws ClassNotFoundException
  {
    // The cache is static, so a class defined once is returned for that name from then on.
    if (classCache.containsKey(name)) return((Class)classCache.get(name));

    if (classPath != null)
    {
      byte[] bytes = null;

      // The outer loop walks the jar names, so one jar name is tried in every directory before the
      // next jar name is tried. The first successful read is defined and cached.
      for (int i=0; i < StarOfficeInformation.JARS.length; i++)
      {
        for (int j=0; j < classPath.length; j++)
        {
          try
          {
            bytes = readClassFile(name, classPath[j]+File.separator+
              StarOfficeInformation.JARS[i]);

            Class definedClass = defineClass(name, bytes, 0, bytes.length);
            classCache.put(name, definedClass);
            return(definedClass);
          }
          catch (IOException e)
          {
          }
        }
      }
    }

    if (WhiteboardDebug.STAROFFICE.show())
    {
      LogSupport.message(this,"findClass", "Could not find "+name+
        " in "+StarOfficeInformation.concatenatePaths(classPath));
    }

    // Reached when classPath is null or no jar yields the class.
    throw new ClassNotFoundException("Cannot find class: "+name);
  }
}
