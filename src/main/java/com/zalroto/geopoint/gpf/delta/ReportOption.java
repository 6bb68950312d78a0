package com.zalroto.geopoint.gpf.delta;

import com.zalroto.Net.Types.IPAddress;
import com.zalroto.geopoint.gpf.NetBlock;

import java.io.PrintStream;
import java.util.BitSet;

/**
 * Tally up changes in GPF04 files.
 *
 */
public class ReportOption implements DeltaListener
{

   /**
    * Keep track of the addresses in /8 networks that have added coverage.
    */

   private BitSet fAddedSet = new BitSet(0x1000001);

   /**
    * Keep track of the addresses in /8 networks that have lost coverage.
    */
   
   private BitSet fDeletedSet = new BitSet(0x1000001);

   private long fNet8 = 0;

   /**
    * Stays System.out until printReport is called, so lost-coverage lines flushed during tallying
    * go there.
    */
   private PrintStream fOut = System.out;

   public void addNetBlock(DeltaEvent ev)
   {
      NetBlock b = (NetBlock) ev.getObject();
      tallyNetBlock(b, fAddedSet);
   }

   public void deleteNetBlock(DeltaEvent ev)
   {
      NetBlock b = (NetBlock) ev.getObject();
      tallyNetBlock(b, fDeletedSet);
   }

   public void printReport(PrintStream s)
   {
      fOut = s;
      // A /8 base is never negative, so -1 always forces the pending /8 to be flushed. Afterwards
      // the sets are empty, and a second call prints nothing.
      syncNet8(-1);
   }

   public void replaceFileHeader(DeltaEvent ev)
   {
   }

   public void replaceNetBlock(DeltaEvent ev)
   {
   }

   /**
    * Count up any lost coverage, then reset the buffers and the new /8 network.
    */

   private void syncNet8(long net8)
   {
      // Additions only cancel deletions recorded since the last /8 switch. Events for one /8 must
      // arrive together or lost coverage is overstated.
      if (fNet8 != net8)
      {
         // Remove all added IP addresses from deleted set.
         fDeletedSet.andNot(fAddedSet);
         int n = fDeletedSet.cardinality();
         if (n > 0)
         {
            // Shifting by 24 leaves the first octet, so 0x0A000000 prints as "10.*".
            fOut.println("Warning -- Lost coverage in " + (fNet8 >> 24) + ".* networks: " + n + " IP(s)...");
            long ipRight;
            // Print each run of lost addresses, then continue after the end of that run.
            for (long b = fDeletedSet.nextSetBit(0); b >= 0; b = fDeletedSet.nextSetBit((int) (ipRight + 1)))
            {
               IPAddress ipLeft = new IPAddress(fNet8 + b);
               // This is the first clear bit after the run, an exclusive end. Hence the -1 below,
               // and the scan resumes past it.
               ipRight = fDeletedSet.nextClearBit((int) b);
               fOut.println("\t" + ipLeft + " - " + new IPAddress(fNet8 + ipRight - 1));
            }
         }

         fAddedSet.clear();
         fDeletedSet.clear();
         fNet8 = net8;
      }
   }

   /**
    * Add coverage to an address set.
    */

   private void tallyNetBlock(NetBlock b, BitSet addrSet)
   {
      // Pick off the starting IP address and its /8 network.

      long ipLeft = b.getStartIP().toLong();
      long ipRight = b.getEndIP().toLong();

      long net8Left = ipLeft & ~0xFFFFFFL;
      long net8Right = ipRight & ~0xFFFFFFL;
      if (net8Left == net8Right)
      {
         // Flush before setting bits, so offsets from a different /8 never mix with this one.
         syncNet8(net8Left);
         // BitSet.set takes an exclusive end, hence the +1.
         addrSet.set((int) (ipLeft - net8Left), (int) (ipRight - net8Right) + 1);
      }
      else
      {
         // TODO: Should we handle this condition?
         String desc = addrSet == fAddedSet ? "An added" : "A deleted";
         // Such blocks go into neither set and do not switch fNet8.
         System.out.println("Warning -- " + desc + " NetBlock spans /8 networks: " + b);
      }
   }

}
