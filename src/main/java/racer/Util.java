/*
 * Loads classpath resources as text through a single lazily created instance returned by
 * current(). resourceToString finds the resource with the class loader, reads it line by line
 * through inputStreamToString and closes the stream afterwards. resourceToReader instead returns
 * an open reader that the caller owns. Both throw Error when the resource cannot be found.
 */
package racer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.net.URL;

/**
 * Util provides utility methods useful throughout Racer.
 * Util is a singleton and should be accessed via the
 * "current()" method.
 *<p>
 */

public class Util{

    private static Util current = null;

    private Util(){
    }

    public static Util current(){
        if(current == null){
            current = new Util();
        }
        return current;
    }

    /**
     * Decodes with the platform default charset and leaves the stream open, so closing it is up to
     * the caller.
     */
    public String inputStreamToString(InputStream is) throws IOException{
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader reader = new BufferedReader(isr);
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // Each line is written back with println, so every line ends with the platform separator,
        // including the last one; empty input gives an empty string.
        String line = reader.readLine();
        while(line != null){
            pw.println(line);
            line = reader.readLine();
        }
        return sw.getBuffer().toString();
    }

    public String resourceToString(String resource) throws Error, IOException{  
        URL url = getClass().getClassLoader().getResource(resource);
        if(url == null){
            throw new Error("Could not load " + resource);
        }
        InputStream is = url.openStream();
        try{
            return inputStreamToString(is); 
        }
        finally{
            // Closing in finally releases the stream even when reading throws.
            if(is != null){
                is.close();
            }
        }
    }

    public Reader resourceToReader(String resource) throws Error, IOException{
        URL url = getClass().getClassLoader().getResource(resource);
        if(url == null){
            throw new Error("Could not load " + resource);
        }
        // The reader wraps a live stream; the caller must close it.
        InputStream is = url.openStream();
        return new InputStreamReader(is);
    }
}
