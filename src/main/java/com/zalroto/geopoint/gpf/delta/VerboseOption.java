/*
 * Prints one line per delta event to standard output: a marker (+ added, - deleted, r replaced
 * block or header), the event index and the event object's string form.
 */
package com.zalroto.geopoint.gpf.delta;

/**
 * Report verbose information about all changes.
 *
 */
   
public class VerboseOption implements DeltaListener
{

   public void addNetBlock(DeltaEvent ev)
   {
      System.out.println("+ " + ev.getIndex() + " " + ev.getObject());
   }

   public void deleteNetBlock(DeltaEvent ev)
   {
      System.out.println("- " + ev.getIndex() + " " + ev.getObject());
   }

   public void replaceFileHeader(DeltaEvent ev)
   {
      System.out.println("r " + ev.getIndex() + " " + ev.getObject());
   }
   
   public void replaceNetBlock(DeltaEvent ev)
   {
      System.out.println("r " + ev.getIndex() + " " + ev.getObject());
   }

}
