/*
 * An empty serializable type with no fields or behaviour of its own.
 */
package com.dravibex.iwop.general;

import java.io.Serializable;

public class UserSetting implements Serializable {
}
