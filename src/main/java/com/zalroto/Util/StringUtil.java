/*
 * Joins an array with a delimiter between its elements; main checks that splitting "1|a|b|c|2" and
 * rejoining it gives the same string.
 */
package com.zalroto.Util;

public class StringUtil
{
    public static String join(String[] v, String delim)
    {
        StringBuffer rval = new StringBuffer();
        int i;
        // The loop stops one element short so no delimiter trails: {"a","b"} gives "a|" then "b".
        // An empty array gives "".
        for(i = 0; i < v.length - 1; i++)
        {
            rval.append(v[i]);
            rval.append(delim);
        }
        if(v.length > 0)
            rval.append(v[i]);
        return(rval.toString());
    }
    
    public static void main(String[] args)
    {
        String orig = "1|a|b|c|2";
        String[] v = orig.split("\\|");
        String neww = join(v, "|");
        if(!neww.equals(orig))
        {
            System.out.println("join'd string is different from original");
            System.out.println("o:'" + orig + "' n:'" + neww + "'");
            System.exit(1);
        }
        System.out.println("ok");
    }
}
