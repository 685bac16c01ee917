/*
 * Returns a connector for the requested mode: WEAK and FOREGROUND each get their own connector
 * built with the given context.
 */
package com.pelnerix.push.connectors;

import android.content.Context;

/**
 * @see ConnectorModeEnum
 * **/
public abstract class ConnectorFactory {
    public static ConnectorContract create(Context context, ConnectorModeEnum cme){
        if(cme == ConnectorModeEnum.WEAK)
            return new WeakConnector(context);
        // Any other mode, including a null argument, fails both checks and throws
        // IllegalArgumentException.
        if (cme == ConnectorModeEnum.FOREGROUND)
            return new ForegroundConnector(context);
        else throw new IllegalArgumentException();
    }
}
