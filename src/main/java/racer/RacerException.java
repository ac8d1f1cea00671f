package racer;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * RacerException is a custom exception, used in racer
 * applications.  It saves the original Throwable
 * object so that the stack trace printed will be that
 * of the original and not simply the extension found
 * here.
 *<p>
 */

public class RacerException extends Exception{

    /**
     * Not serialized, so a deserialized instance prints only its own trace.
     */
    private transient Throwable original = null;

    /**
     * Each print method writes the wrapped throwable's trace first, then this exception's own.
     */
    public void printStackTrace(){
        if(original != null){
            original.printStackTrace();
        }
        super.printStackTrace();
    }

    public void printStackTrace(PrintStream ps){
        if(original != null){
            original.printStackTrace(ps);
        }
        super.printStackTrace(ps);
    }

    public void printStackTrace(PrintWriter pw){
        if(original != null){
            original.printStackTrace(pw);
        }
        super.printStackTrace(pw);
    }

    public RacerException(){
        super();
    }

    /**
     * The message is t.toString(). A null t throws NullPointerException here.
     */
    public RacerException(Throwable t){
        super(t.toString());
        original = t;
    }

}
