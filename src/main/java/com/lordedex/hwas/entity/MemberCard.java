/*
 * Empty Serializable type with no state or behaviour of its own.
 */
package com.lordedex.hwas.entity;

import java.io.Serializable;

public class MemberCard implements Serializable {
}
