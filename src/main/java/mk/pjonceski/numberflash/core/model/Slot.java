/*
 * Mutable board cell shared by the game helpers: a symbol value, its on-board position, and flags
 * for shown, answered, and missing (an empty position).
 */
package mk.pjonceski.numberflash.core.model;

public class Slot {

   public String value;
   public boolean shown;
   public boolean answered;
   public boolean missing;
   public int position;

   /**
    * Defaults: null value, shown, unanswered, not missing, position -1 until placed.
    */
   public Slot(){

      //defaults
      this.value = null;
      this.shown = true;
      this.answered = false;
      this.missing = false;
      this.position = -1;

   }

   public Slot(String value, boolean shown){

      this();

      //assign
      this.value = value;
      this.shown = shown;

   }

   @Override
   public String toString() {

      // Empty and missing slots render as "".
      if(this.value == null){

         return "";

      }

      return String.valueOf(this.value);

   }

}
