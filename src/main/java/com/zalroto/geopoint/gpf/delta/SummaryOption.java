/*
 * Counts delta events by kind: each added, deleted or replaced net block increments its own
 * counter, header replacements are not counted, and printSummary writes the three totals on one
 * line.
 */
package com.zalroto.geopoint.gpf.delta;

import java.io.PrintStream;

/**
 * Tally up changes in GPF04 database.
 *
 */

public class SummaryOption implements DeltaListener
{

   private int fAddCount = 0;
   private int fDeleteCount = 0;
   private int fReplaceCount = 0;
   
   public void addNetBlock(DeltaEvent ev)
   {
      fAddCount++;
   }

   public void deleteNetBlock(DeltaEvent ev)
   {
      fDeleteCount++;
   }

   public void printSummary(PrintStream s)
   {
      s.println("summary: " + fAddCount + " added, " + fDeleteCount + " deleted, " +
                fReplaceCount + " replaced");
   }

   public void replaceFileHeader(DeltaEvent ev)
   {
      // For the moment do nothing 
   }

   public void replaceNetBlock(DeltaEvent ev)
   {
      fReplaceCount++;
   }

}
