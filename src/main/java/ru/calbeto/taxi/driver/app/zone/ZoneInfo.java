/*
 * Pairs a zone number with its name in mutable public fields.
 */
package ru.calbeto.taxi.driver.app.zone;

public class ZoneInfo
{
   public int number;
   public String name;
   public ZoneInfo(int number, String name)
   {
   this.number=number;
   this.name=name;
    }
}
