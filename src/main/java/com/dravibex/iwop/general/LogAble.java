/*
 * Lets a type build a LogCreator log entry from any number of strings.
 */
package com.dravibex.iwop.general;

import com.dravibex.iwop.handler.LogCreator;

public interface LogAble {
    LogCreator.LogHolder LogGo(String... args);
}
