/*
 * Serializable type with no fields or methods, so its instances carry no data.
 */
package com.lordedex.hwas.entity;

import java.io.Serializable;

public class UserFollows implements Serializable {
}
