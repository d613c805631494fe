package com.elnoro.autoanswer.utils;

public class util_string {

    //This function will return a string, add'..' to the end of string if it's big.
    public static String SetTextEllipsize(String sInput,int size){
        // The result has at most size characters. With size 14, a 20-character input gives 12
        // characters plus "..".
        String sResult = sInput;
        if(sInput.length() > size){
            sResult = sInput.substring(0,size-2);
            sResult+="..";
        }

        return sResult;
    }

}
