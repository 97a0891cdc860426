/*
 * Holds a duration as separate parts plus totals, and renders only the day, hour, minute and
 * second parts as [days.]HH:MM:SS.
 */
package pl.cysavo.tools.date;

import java.io.Serializable;

public class TimeSpan implements Serializable {
   private static final long serialVersionUID = 1L;
   public int Days;
   public int Hours;
   public int Milliseconds;
   public int Minutes;
   public int Seconds;
   public long Ticks;
   public double TotalDays;
   public double TotalHours;
   public double TotalMilliseconds;
   public double TotalMinutes;
   public double TotalSeconds;

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("");
      // The day prefix appears only for positive Days. For example, Days=1, Hours=2, Minutes=5 and
      // Seconds=0 gives "1.02:05:00". A zero or negative part prints "00", while Milliseconds,
      // Ticks and the totals never appear in the output.
      builder.append(this.Days > 0 ? this.Days + "." : "");
      String result = builder.toString();

      builder = new StringBuilder();
      builder.append(result);
      builder.append(this.Hours > 0 ? String.format("%02d", this.Hours) : "00");
      builder.append(":");
      result = builder.toString();

      builder = new StringBuilder();
      builder.append(result);
      builder.append(this.Minutes > 0 ? String.format("%02d", this.Minutes) : "00");
      builder.append(":");
      result = builder.toString();

      builder = new StringBuilder();
      builder.append(result);
      builder.append(this.Seconds > 0 ? String.format("%02d", this.Seconds) : "00");
      return builder.toString();
   }
}
