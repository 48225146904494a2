// Stand-in for the framework's DateTime: dates formatted with Oracle-style letters (YYYY MM DD HH24 MI SS).
package jex.util.date;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTime {

    private static DateTime _instance = new DateTime();

    public static DateTime getInstance() {
        return _instance;
    }

    private DateTime() {}

    public String getDate(String format) {
        return this.getDate(System.currentTimeMillis(), format);
    }

    public String getDate(long millis, String format) {
        String pattern = format.toUpperCase().replace("HH24", "HH").replace("YYYY", "yyyy")
                .replace("DD", "dd").replace("MI", "mm").replace("SS", "ss");
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }
}
