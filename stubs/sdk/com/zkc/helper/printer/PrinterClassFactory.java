// Stand-in for the ZKC Bluetooth printer SDK: builds the printer object (type 0 = Bluetooth).
package com.zkc.helper.printer;

import android.content.Context;
import android.os.Handler;

public class PrinterClassFactory {
    public static PrinterClass create(int type, Context context, Handler stateHandler, Handler scanHandler) {
        return new PrinterClass(stateHandler, scanHandler);
    }
}
