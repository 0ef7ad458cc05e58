/*
 * Formats epoch-millisecond timestamps as strings in the JVM's default time zone, either split
 * into six zero-padded fields or as one "yyyy-MM-dd HH:mm:ss" string, and reads today's day of
 * week from the system clock.
 */
package com.mopub.mobileads;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

   public static final String[] convertDate (long dateInSys) {

        Date dt = new Date(dateInSys) ;
        
        SimpleDateFormat Y = new SimpleDateFormat("yyyy");
        SimpleDateFormat M = new SimpleDateFormat("MM");
        SimpleDateFormat D = new SimpleDateFormat("dd");
        SimpleDateFormat H = new SimpleDateFormat("HH");
        SimpleDateFormat m = new SimpleDateFormat("mm");
        SimpleDateFormat S = new SimpleDateFormat("ss");
        String nian = Y.format(dt);
        String yue = M.format(dt);
        String ri = D.format(dt);
        String shi = H.format(dt);
        String fen = m.format(dt);
        String miao = S.format(dt);
        
        // The order is year, month, day, hour (00 to 23), minute and second, each taken from its
        // own formatter.
        final String[] myDate = {nian, yue, ri, shi, fen,  miao}; 
        
        return myDate;
        
    }
   
    public static final String FormatDateForBackup(long date) {
        Date dt = new Date(date);
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format1.format(dt);
    }
    
    public static int getWeek(){
        Calendar calendar  = Calendar.getInstance();
        Date nowdate = calendar.getTime();
        calendar.setTime(nowdate);
        // Calendar numbers the days from SUNDAY = 1 to SATURDAY = 7, so any value outside that
        // range is returned as 0.
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        if (week < Calendar.SUNDAY || week > Calendar.SATURDAY) {
            return 0;
        }
        return week;
     }
  }
