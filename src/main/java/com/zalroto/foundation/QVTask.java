package com.zalroto.foundation;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Starts a separate JVM process that runs either a main class or a jar. It reuses this JVM's
 * java.home, and in class mode its class path.
 */
public final class QVTask {

  /**
   * Decides whether the java launcher is looked up as java.exe or java.
   */
  private static final boolean isWin32 = System.getProperty("os.name").startsWith("Windows");

  public static final String JAVAHOME   = System.getProperty("java.home");
  
  public static final String CLASSPATH  = System.getProperty("java.class.path");

  private String[] fArgv = new String[] {};
  
  private String fExecutable = null;
  
  private boolean fJarFile = false;
  
  private String[] fJavaOptions = new String[] {};
  
  private QVLog.Logger fLog = QVLog.getLogger(getClass());
  
  private Properties fSystemProperties = null;
  
  private File fWorkingDirectory = null;

  /**
   * Get the arguments to this task.
   */
  public String[] getArgv() {
    return fArgv;
  }
  
  /**
   * Creates a command line array suitable for passing to various
   * exec() methods.  
   */
  private String[] getCmdArray() {
    
    // setClassName or setJarFile must be called first. fArgv must also be non-null, because
    // setArgv does not replace null the way setJavaOptions does.
    if (fExecutable == null) {
      throw new IllegalStateException("No executable specified");
    }
    
    // The array is sized up front, so every element added below must also be counted in
    // getCmdLength.
    String[] cmd = new String[getCmdLength()];
    int index = 0;
    
    cmd[index++] = getJavaExecutableName();
    
    System.arraycopy(fJavaOptions, 0, cmd, index, fJavaOptions.length);
    
    index += fJavaOptions.length;
    
    // Each property becomes one -Dkey=value element. They come before -jar or -classpath so the
    // JVM reads them as its own options.
    if (fSystemProperties != null) {
      for(Iterator iter = fSystemProperties.entrySet().iterator();
          iter.hasNext();) {
        Map.Entry entry = (Map.Entry) iter.next();
        cmd[index++] = "-D" + entry.getKey() + "=" + entry.getValue();
      }
    }
    
    // In jar mode this JVM's class path is not passed on.
    if (isJarFile()) {
      cmd[index++] = "-jar";  
    } else {
      cmd[index++] = "-classpath";
      cmd[index++] = CLASSPATH;
    }
    
    cmd[index++] = fExecutable;
    
    System.arraycopy(fArgv, 0, cmd, index, fArgv.length);
    
    index += fArgv.length;
    
    return cmd;
  }
  
  /**
   * Returns the length of the array required by getCmdArray()
   */
  private int getCmdLength() {
    // Must match getCmdArray branch for branch. Example: 2 options, 1 property, class mode and 3
    // args give 1 + 2 + 1 + 3, plus 1 property, plus 2 for -classpath, which is 10.
    int length = 1 +                     /* the path to java */
                 fJavaOptions.length + 
                 1 +                     /* the main class */
                 fArgv.length;
    if (fSystemProperties != null) {
      length += fSystemProperties.size();
    }
    if (isJarFile()) {
      length += 1;                  /* -jar filename */
    } else {
      length += 2;                  /* -classpath classpath */
    }
                 
    return length;
  }
  
  /**
   * Return the name of the executable.
   */ 
  public String getExecutable() {
    return fExecutable;
  }
  
  /**
   * Determine the path to the java executable.
   */
  public String getJavaExecutableName() {
    
    // Only do this once
    if (javaExecutableName == null) {

      // If no launcher file is found under java.home/bin, this bare name is kept and the OS
      // resolves it through PATH.
      javaExecutableName = isWin32 ? "java.exe" : "java";
      boolean bestGuess = false;

      File temp = new File(JAVAHOME + "/bin");

      if (temp.exists()) {

        try {
          // Resolve any symbolic links
          temp = new File(temp.getCanonicalPath() + "/" + javaExecutableName);
          if (temp.exists()) {
            javaExecutableName = temp.toString();
            bestGuess = true;
          }
        } catch (IOException ioe) {
          fLog.error("Caught exception", ioe);
        }
      }

      if (bestGuess == false) {
        fLog.warn("Couldn't resolve path to java executable -- using PATH");
      }
    }

    return javaExecutableName;
  }
  /**
   * Static, so the first resolved name is shared by every task and never recomputed.
   */
  private static String javaExecutableName = null;

  
  /**
   * Returns java options currently set for this task.
   */
  public String[] getJavaOptions() {
    return fJavaOptions;
  }
  
  /**
   * Returns any system properties set for this task.
   */
  public Properties getSystemProperties() {
    return fSystemProperties;
  }
  
  /**
   * Returns the working directory of this task.
   */
  public File getWorkingDirectory() {
    return fWorkingDirectory;
  }
  
  /**
   * Returns true if this is a jar file.
   */
  public boolean isJarFile()
  {
    return fJarFile;
   }
  
  /**
   * Sets the arguments to pass into this task.
   */
  public void setArgv(String[] argv) {
    fArgv = argv;
  }
  
  /**
   * Set the name of the java class with a main to run.
   */
  public void setClassName(String fileName) {
    fExecutable = fileName;
    fJarFile = false;
  }
  
  /**
   * Set the name of the jar file to run.
   */
  public void setJarFile(String fileName) {
    fExecutable = fileName;
    fJarFile = true;
  }
  
  /**
   * Sets the java options to use when running this task.
   */
  public void setJavaOptions(String[] options) {
    // null becomes an empty array so getCmdArray can copy it without a check.
    fJavaOptions = options != null ? options : new String[]{};
  }
  
  /**
   * Sets the system properties to use when running this task.
   */
  public void setSystemProperties(Properties properties) {
    fSystemProperties = properties;
  }
  
  /**
   * Sets the working directory.
   */
  public void setWorkingDirectory(File workingDir) {
    
    // An invalid directory is still stored; exec will then fail when start is called.
    if ((workingDir != null) && !workingDir.isDirectory()) {
      fLog.warn("Task working directory set to invalid file: " + workingDir.toString());
    }
    
    fWorkingDirectory = workingDir;
  }
  
  /**
   * Start this task.  This method creates a new process to run this 
   * this task.
   */
  public Process start() { 
    
    String[] cmdArray = getCmdArray();
    // A null environment makes the child inherit this process's environment.
    String[] environment = null;
    Process task = null;

    try {
      // Without a working directory the child starts in this process's current directory.
      if (fWorkingDirectory != null) {
        task = Runtime.getRuntime().exec(cmdArray, environment, fWorkingDirectory);
      } else {
        task = Runtime.getRuntime().exec(cmdArray, environment);
      }
    } catch (IOException ioe) {
      // The failure is only logged; callers get null and must check for it.
      fLog.error("Task start failed: " + fExecutable, ioe);
    }
    
    return task;
  }
}
