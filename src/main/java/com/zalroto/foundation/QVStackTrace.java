package com.zalroto.foundation;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Vector;

/**
A class to access stack trace information. Essentially this is the stack trace
caught at the point of object instantiation into a truncated String form.
*/
public final class QVStackTrace {

    private static final String MARKER = "\tat ";

    private String[] fClassNames;
    private final String fTrace;

    /**
     * Captures the stack trace starting at the caller of this constructor.
     */
    public QVStackTrace() {
        Exception e = new Exception();
        StringWriter s = new StringWriter();
        PrintWriter pw = new PrintWriter(s);
        e.printStackTrace(pw);
        pw.flush();
        String wholeTrace = s.toString();
        // printStackTrace writes a header line, then one "\tat " line per frame. The first frame
        // is this constructor, so the kept trace starts at its caller's frame.
        int me = wholeTrace.indexOf(MARKER);
        int next = wholeTrace.indexOf(MARKER, me + MARKER.length());
        fTrace = wholeTrace.substring(next);
    }

    /**
     * This method returns an array of class names determined by the what is
     * reported on the stack trace's "at" lines.
     * 
     * @return An array of stack trace class names
     */
    public String[] getClassNames() {
        if (fClassNames == null) {
            String[] names = new String[1];
            Vector nameV = new Vector();

            String classDesc;
            int index = 0;
            do {
                // A line such as "\tat a.B.m(B.java:7)" gives the text between the marker and the
                // last dot before '(', here "a.B".
                int openParen = fTrace.indexOf('(', index);
                int lastDot = fTrace.lastIndexOf('.', openParen);
                classDesc = fTrace.substring(index + MARKER.length(), lastDot);

                // Duplicates are dropped and first-appearance order is kept, so index 0 is the
                // class that constructed this object.
                if (!nameV.contains(classDesc)) {
                    nameV.add(classDesc);
                }
                int nextIndex = fTrace.indexOf(MARKER, index + MARKER.length());
                index = nextIndex;
            } while (index > -1);

            fClassNames = (String[]) nameV.toArray(names);
        }
        return fClassNames;
    }

    /**
     * Provides a unique set a package names in the stack trace.
     * 
     * @return An array of unique package names
     */
    public String[] getPackageNames() {
        String[] classNames = getClassNames();
        String[] names = new String[1];
        Vector nameV = new Vector();
        for (int i = 0; i < classNames.length; i++) {
            String className = classNames[i];
            int lastDot = className.lastIndexOf('.');

            // Classes in the default package add no package name.
            if (lastDot > 0) {
                String pkgName = className.substring(0, lastDot);
                if (!nameV.contains(pkgName)) {
                    nameV.add(pkgName);
                }
            }
        }
        return (String[]) nameV.toArray(names);
    }

    /**
     * The truncated trace.
     * 
     * @return A <tt>String</tt> representation of this stack trace.
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return fTrace;
    }
}
