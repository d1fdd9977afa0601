/*
 * Reads classpath resources as text and caches them by filename for the life of the process; the
 * synchronized method serialises all access. Cache hits and misses are both timed and logged.
 * Missing or unreadable files return null and are not cached, so they are retried on the next
 * call.
 */
package com.lansavia.xperia.particle.util;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class ResourceReader
{
    private static HashMap<String, String> cache = new HashMap<String, String>(9);

    public static synchronized String readText(String filename)
    {
        long time = System.currentTimeMillis();
        // A null lookup means not cached, since null texts are never stored.
        String text = cache.get(filename);
        if (text != null)
        {
            Log.i("orin", "readStringFromfile from cache: " + filename + " cost " + (System.currentTimeMillis() - time));
        }
        else
        {
            ClassLoader loader = ResourceReader.class.getClassLoader();
            InputStream is = loader.getResourceAsStream(filename);
            if (is != null)
            {
                try
                {
                    // The buffer is sized by available(); the loop reads until that many bytes
                    // arrive or the stream ends.
                    int size = is.available();
                    byte[] buffer = new byte[size];
                    for (int offset = 0; offset < size; )
                    {
                        int read = is.read(buffer, offset, size - offset);
                        if (read == -1)
                        {
                            break;
                        }
                        offset += read;
                    }

                    // Decodes with the platform default charset.
                    text = new String(buffer);

                }
                catch (IOException e)
                {
                    Log.w("ExperienceFlow2", "Couldn't find " + filename, e);
                    text = null;
                }
                finally
                {
                    try
                    {
                        is.close();
                    }
                    catch (IOException e)
                    {
                        Log.w("ExperienceFlow2", "Couldn't close  " + filename, e);
                        // Returning from this catch skips the code after finally, so it caches the
                        // text itself.
                        if (text != null)
                        {
                            cache.put(filename, text);
                        }
                        return text;
                    }
                }
                Log.i("orin", "readStringFromfile: " + filename + " cost " + (System.currentTimeMillis() - time));
                if (text != null)
                {
                    cache.put(filename, text);
                }
            }
        }
        return text;
    }
}
