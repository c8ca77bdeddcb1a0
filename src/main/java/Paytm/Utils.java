package Paytm;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressWarnings("ucd")
class Utils
{
    //Current time in milliseconds - Used for request ids and timeouts
    static long DateTimeNow()
    {
        return System.currentTimeMillis();
    }

    //Current time formatted with a SimpleDateFormat pattern - Used by the log lines
    static String DateTimeNowToString(String pattern)
    {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    //Stack trace of an exception as text - Used by the log lines
    static String getStackTraceString(Exception ex)
    {
        StringWriter sw = new StringWriter();
        ex.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
