/*
 * Splits text into lines that fit maxWidth for a font, ending lines at separator characters or
 * before the first character that would overflow.
 */
package com.cylazo.game;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class TextWrapper
{
    public TextWrapper()
    {
    }

    /**
     * Separators are dropped, and a separator at the start of a line produces an empty line. Each
     * other line gets at least one character even if it is wider than maxWidth. A trailing
     * separator adds no empty line: "ab\n" gives ["ab"].
     */
    public static String[] wrapText(String text, int maxWidth, Font font, char separator)
    {
        Vector lines = new Vector();
        int len = text.length();
        for(int start = 0; start < len;)
        {
            if(text.charAt(start) == separator)
            {
                lines.addElement("");
                start++;
            } else
            {
                boolean onNewLine = false;
                // Number of characters already accepted into the line starting at start.
                int lineEnd = 1;
                do
                {
                    if(start + lineEnd >= len)
                        break;
                    if(text.charAt(start + lineEnd) == separator)
                    {
                        lines.addElement(text.substring(start, start + lineEnd));
                        start += lineEnd + 1;
                        onNewLine = true;
                        break;
                    }
                    // Measures lineEnd + 1 characters from start. Example: 8-pixel characters with
                    // maxWidth 20 on "abcd" accept 2 characters (16) and reject 3 (24), giving
                    // "ab"; the rest, "cd", then fits.
                    if(font.charsWidth(text.toCharArray(), start, lineEnd + 1) > maxWidth)
                    {
                        lines.addElement(text.substring(start, start + lineEnd));
                        start += lineEnd;
                        onNewLine = true;
                        break;
                    }
                    lineEnd++;
                } while(true);
                // The loop reached the end of the text, so the tail becomes the last line and
                // wrapping stops.
                if(!onNewLine)
                {
                    lines.addElement(text.substring(start));
                    break;
                }
            }
        }

        String result[] = new String[lines.size()];
        for(int i = 0; i < result.length; i++)
            result[i] = (String)lines.elementAt(i);

        return result;
    }
}
