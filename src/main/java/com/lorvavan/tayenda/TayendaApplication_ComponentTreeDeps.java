/*
 * Empty final class that declares no members, fields or methods.
 */
package com.lorvavan.tayenda;

public final class TayendaApplication_ComponentTreeDeps {
}
