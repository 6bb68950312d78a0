package com.zalroto.geopoint.gpf.generator;

/**
 * Information about a column (or placeholder) within the LPT40 table.
 *
 */
class Field
{

   /**
    * For real columns this is the dump column name. The generator also matches on it to pick
    * special handling.
    */
   String name;

   /**
    * Does this field correspond to an actual column, or is it
    * just structural.
    */

   boolean placeholder;

   /**
    * Size of this field.
    */

   int size;

   /**
    * Position of this field within an AssignmentDump row.
    */

   int position;

   Field(String name, boolean placeholder, int size)
   {
      this.name = name;
      this.placeholder = placeholder;
      this.size = size;
      // -1 means no dump column. Placeholders keep it, since only non-placeholders get a position
      // assigned.
      this.position = -1;
   }

}
