// Stand-in for the ZKC Bluetooth printer SDK: the print settings the printer's replies set.
package com.zkc.helper.printer;

public class PrintService {
    public static boolean isFUll = false;
    public static int imageWidth = 48;
}
