package com.zalroto.foundation;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Used to capture an exception in a new error. The printed stack trace and
 * the string form include those of the cause.
 */
public class QVError extends Error {

    /**
     * The cause is kept here instead of being passed to Error, so Throwable.getCause() returns
     * null. The overrides below add the cause to the output by hand.
     */
    private Throwable fCause = null;

    /**
     * Creates an error from the given exception. Generates a message from
     * <code>cause.toString()</code>.
     *
     * @param cause what caused the error
     */
    public QVError(Throwable cause) {
        // cause must not be null; its toString() becomes the message.
        super(cause.toString());
        fCause = cause;
    }

    /**
     * Creates an error with the given message with an unknown cause.
     *
     * @param mesg error message string
     */
    public QVError(String mesg) {
        super(mesg);
    }

    /**
     * Creates an error from the given exception, but with a different message.
     *
     * @param mesg error message string
     * @param cause what caused the error
     */
    public QVError(String mesg, Throwable cause) {
        super(mesg);
        fCause = cause;
    }

    /**
     * Dumps the error and its cause's StackTrace to standard out.
     * Overrides the parent class method to dump both the QVError and its
     * causes.
     *
     * @see java.lang.Throwable#printStackTrace()
     */
    public void printStackTrace() {
        // Goes to System.out, whereas Throwable's own version prints to System.err.
        this.printStackTrace(System.out);
    }

    /**
     * Dumps the error and its cause's StackTrace to PrintStream ps.
     * Overrides the parent class method to dump both the QVError and its
     * 	 causes.
     *
     * @see java.lang.Throwable#printStackTrace(java.io.PrintStream)
     */
    public void printStackTrace(PrintStream ps) {
        // This error's trace comes first, then the cause's full trace.
        super.printStackTrace(ps);
        if (fCause != null) {
            fCause.printStackTrace(ps);
        }
    }

    /**
     * Dumps the error and its cause's StackTrace to PrintWriter pw.
     * Overrides the parent class method to dump both the QVError and its
     * causes.
     *
     * @see java.lang.Throwable#printStackTrace(java.io.PrintWriter)
     */
    public void printStackTrace(PrintWriter pw) {
        super.printStackTrace(pw);
        if (fCause != null) {
            fCause.printStackTrace(pw);
        }
    }

    /**
     * Overrides the parent class method to dump both the QVError and its
     * causes as Strings. It does not print out the stackTrace like the
     * overridden printStackTrace methods of this class.
     *
     * @see java.lang.Throwable#toString()
     */
    public String toString() {
        if (fCause == null) {
            return super.toString();
        }
        // The cause's string follows on its own line.
        return super.toString() + "\n" + fCause.toString();
    }

}
