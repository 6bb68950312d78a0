/*
 * Checked exception that carries only a message string passed to Exception.
 */
package com.zalroto.Util;

public class IllegalBase64Exception extends Exception
{
  public IllegalBase64Exception(String s)
  {
    super(s);
  }
}
