/*
 * Static helpers for tagged-payload parsing, string shortening and recursive directory deletion.
 */
package com.rensadex.xybridcommonlibrary.util;

import java.io.File;

public class StringUtil 
{

    /**
     * Splits on tag as a regular expression and takes the second piece from after its first '>' to
     * its last '</'; e.g. "<a><loc>12</loc></a>" with tag "loc" splits into "<a><", ">12</",
     * "></a>" and yields "12". Returns "" when no such span exists.
     */
    public static String getElement(String payload, String tag )
    {
        String locElement = "";
        String[] payloadStrings = payload.split(tag );
        if (payloadStrings.length>1 && payloadStrings[1] != null)
        {
            String payloadStr = payloadStrings[1];
            int startIndex = payloadStr.indexOf(">")+1;
            int endIndex = payloadStr.lastIndexOf("</");
            if(startIndex > 0 && endIndex > 0 && endIndex > startIndex)
                locElement = payloadStr.substring(startIndex, endIndex);
        }
        return locElement;
    }

    /**
     * The result can be maxWidth + 3 long: "abcdef" with 3 gives "abc...". Null passes through.
     */
    public static String StringAbbreviate(String text, int maxWidth)
    {
        String returnString = text;
        if (text == null)
        {
            returnString = null;
        }
        else if (text.length() > maxWidth)
        {
            returnString = text.substring(0, maxWidth) + "...";
        }

        return returnString;
    }

    //Be very careful with that recursive method!!!
    public static boolean deleteDir(File dir)
    {
        // Depth-first: children go before their parent, and the first failure stops the walk,
        // leaving a partial delete.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children == null) {
                return false;
            }
            for (int i=0; i<children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // The directory is now empty so delete it
        return dir.delete();
    }



}
