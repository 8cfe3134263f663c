/*
 * A Swing text field for editing a duration as hours, minutes and seconds through a
 * two-digit-per-part mask with '_' placeholders. A second count goes in through setValue(long),
 * which splits it into zero-padded "hh:mm:ss" text, and comes back out through getTotalSeconds,
 * which parses the field's value. The inner verifier checks the text when focus leaves the field:
 * an empty mask passes and clears the value, and other text must match a time pattern once its
 * underscores are removed. A new mask formatter is installed at construction, on every focus gain
 * and after clearing.
 */
package com.dormelio.gui.component;

import com.dormelio.gui.FontUtils;

import java.awt.Font;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.text.MaskFormatter;

public class TimerFormattedTextField extends JFormattedTextField
{
   public static final int TIMER_EDIT_FIELD_EXTRA_WIDTH = 12;

   /**
    * Each '#' accepts one digit, and unfilled positions show '_', so an empty field reads
    * "__:__:__"; getValue and verify both test for that text.
    */
   private String mask = "##:##:##";

   protected static final String datePattern = "HH:mm:ss";

   public DateVerifier objDateVerifier;

   private int fontSize;
   private int fontStyle;

   public TimerFormattedTextField()
   {
      getMaskFormatter();
      // PERSIST keeps the typed text when focus is lost instead of reverting it, so the verifier
      // judges what the user entered.
      setFocusLostBehavior(JFormattedTextField.PERSIST);
      //Add validator to the Field.
      objDateVerifier = new DateVerifier();
      setInputVerifier(objDateVerifier);
      addFocusListener(new FocusAdapter()
      {
         @Override
         public void focusGained(FocusEvent e)
         {
            // Installing a fresh formatter on each focus gain applies the mask and placeholders
            // again to the field's current value.
            getMaskFormatter();
         }
      });
   }

   public TimerFormattedTextField(Font font, int fontSize, int fontStyle)
         throws ParseException
   {
      // Chaining first sets up the mask and verifier before the font is changed.
      this();
      this.fontSize = fontSize;
      this.fontStyle = fontStyle;
      setFont(FontUtils.setFontStyleAndSize(font, fontStyle, fontSize));
   }

   /**
    * The value may be raw text from getValue. A null value makes split throw NullPointerException,
    * and a non-numeric part throws NumberFormatException.
    */
   public long getTotalSeconds() throws Exception
   {
      String currText = (String)this.getValue();

      String[] timeValues = currText.split(":");

      if (timeValues.length != 3)
      {
         throw new Exception("Invalid Time Value in found");
      }
      int hours = Integer.parseInt(timeValues[0]);
      int minutes = Integer.parseInt(timeValues[1]);
      int seconds = Integer.parseInt(timeValues[2]);

      // For "01:30:05": 1*3600 + 30*60 + 5 = 5405.
      return (hours * 60 * 60) + (minutes * 60) + seconds;
   }

   public void setFontSize(int fontSize)
   {
      this.fontSize = fontSize;
      // fontStyle is 0 unless the three-argument constructor set it.
      setFont(FontUtils.setFontStyleAndSize(getFont(), fontStyle, fontSize));
   }

   public void setValue(long totalNumberOfSeconds)
   {
      int hr = 0;
      int min = 0;
      int sec = 0;
      long hourDivisor = 60 * 60;

      // For 5405: hr = 1, the remainder is 1805, min = 30 and sec = 5, giving "01:30:05".
      hr = (int)(totalNumberOfSeconds / hourDivisor);
      totalNumberOfSeconds = totalNumberOfSeconds % hourDivisor;
      min = (int)(totalNumberOfSeconds / 60);
      sec = (int)(totalNumberOfSeconds % 60);

      setValue(hr, min, sec);
   }

   private void setValue(int hr, int min, int sec)
   {
      setValue(zeroPadNumberString(hr, 2) + ":"
               + zeroPadNumberString(min, 2) + ":"
               + zeroPadNumberString(sec, 2));
   }

   /**
    * Returns a string a least strLen long with a zero padded string
    * representation of num.
    * @param num
    * @param strLen
    * @return String
    */
   private String zeroPadNumberString(int num, int strLen)
   {
      String result = String.valueOf(num);
      // Only single-digit values get padded, with strLen - 1 zeros, so 7 becomes "07" and 12 stays
      // "12".
      if (num < 10)
      {
         for (int i = 1; i < strLen; i++)
         {
            result = "0" + result;
         }
      }
      return result;
   }

   public boolean getDateVerifier(boolean p_isPopupErrorEnable)
   {
      return objDateVerifier.verify(this, p_isPopupErrorEnable);
   }

   /**
    * Allows this field to potentially return an invalid value.
    * @return the user's input, which may not conform to the mask.
    */
   @Override
   public Object getValue()
   {
      // The committed value wins. Otherwise raw text is returned unless it is the empty mask,
      // which yields null.
      if (super.getValue() != null)
      {
         return super.getValue();
      }
      else if (!super.getText().equals("__:__:__"))
      {
         return super.getText();
      }
      else
      {
         return null;
      }
   }

   /**
    * DateVerifier class used for making the sure a valid string is entered in format "HH:mm:ss".
    * Made it non-static because of popping-up the error messages which needs a correct panel (parent) so
    * as to make it appear on a correct location.
    */
   class DateVerifier extends InputVerifier
   {
      /** Error flag to disable/enale the popup error msg. */
      private boolean isPopupErrorEnable = true;

      /**
       * Checks the supplied date is valid or not.
       *
       * @param p_Date Date string to be verified.
       * @return true/false.
       */
      private boolean isDateValid(String p_Date)
      {
         try
         {
            // Each part takes one or two digits. Hours go up to 99, and minutes and seconds run
            // from 0 to 59 with an optional leading zero, so "1:5:9" matches.
            Pattern p = Pattern.compile("(0?[0-9]|[1-9][0-9])[:](0?[0-9]|[1-5][0-9])[:](0?[0-9]|[1-5][0-9])");
            Matcher m = p.matcher(sanitizeTime(p_Date));
            return m.matches();

         }
         catch (Exception dfe)
         {
            System.out.println("Invalid time");
         }
         return false;
      }

      private String sanitizeTime(String time)
      {
         // Removing placeholders lets partly filled input pass, for example "_1:05:_9" becomes
         // "1:05:9". Input like "1_:3_:__" becomes "1:3:" and fails.
         return time.replaceAll("_", "");
      }

      public boolean verify(JComponent input, boolean p_isPopupErrorEnable)
      {
         // The popup setting holds only for this call and is reset to true, so ordinary focus
         // verification still shows errors.
         isPopupErrorEnable = p_isPopupErrorEnable;
         boolean result = verify(input);
         isPopupErrorEnable = true;
         return result;
      }

      /**
       * Verifies the suppled dateField string.
       *
       * @param input Field to be verified.
       * @return true/false.
       */
      @Override
      public boolean verify(JComponent input)
      {
         try
         {
            // Components other than formatted text fields are accepted without a check.
            if (!(input instanceof JFormattedTextField))
            {
               return true;
            }
            JFormattedTextField jtf = (JFormattedTextField)input;
            if (jtf.getText() == null || jtf.getText().equalsIgnoreCase("__:__:__") || jtf.getText().equalsIgnoreCase("")
                  || jtf.getText().length() == 0)
            {
               // An empty field clears the value and reinstalls the mask, so it displays
               // placeholders again.
               jtf.setValue(null);
               jtf.commitEdit();
               ((TimerFormattedTextField)jtf).getMaskFormatter();
               return true;
            }
            else
            {
               boolean result = isDateValid(jtf.getText());
               if (!result)
               {
                  if (isPopupErrorEnable)
                  {
                     // The dialog is parented to the field's container so it appears near the
                     // field.
                     JOptionPane.showMessageDialog(input.getParent(),
                           "Invalid Time, Please Try with HH:mm:ss Format",
                           "Date Error..", JOptionPane.ERROR_MESSAGE);
                  }
                  // Selecting the text leaves the bad input highlighted. Returning false keeps
                  // focus in the field.
                  jtf.selectAll();
                  return false;
               }
               else
               {
                  try
                  {
                     // The underscore-free text is stored as the value and then committed.
                     jtf.setValue(sanitizeTime(jtf.getText()));
                     jtf.commitEdit();
                  }
                  catch (ParseException e)
                  {
                     if (isPopupErrorEnable)
                     {
                        JOptionPane.showMessageDialog(jtf.getParent(),
                              "Invalid Time, Please Try with HH:mm:ss Format",
                              "Date Error..", JOptionPane.ERROR_MESSAGE);
                     }
                     jtf.commitEdit();
                     jtf.selectAll();
                     return false;
                  }
               }
            }
         }
         catch (Exception ex)
         {
            // Any other exception is printed and the input is rejected.
            ex.printStackTrace();
            return false;
         }
         return true;
      }
   }

   public MaskFormatter getMaskFormatter()
   {
      // Each call builds a new formatter. install binds it to this field and formats the current
      // value into the text.
      MaskFormatter objMask = new MaskFormatter();

      try
      {
         objMask.setMask(mask);
         objMask.setPlaceholderCharacter('_');
         objMask.install(this);
      }
      catch (ParseException pe)
      {
         // If setMask fails, the error is printed and the formatter is returned without the mask.
         System.out.println("Exception " + pe);
      }
      return objMask;
   }

}
